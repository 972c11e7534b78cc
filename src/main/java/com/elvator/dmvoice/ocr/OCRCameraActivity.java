/*
 * Camera capture screen that keeps a preview running and takes a photo on tap or Enter, passing
 * the result string to the content editor. A CameraController, created once when the preview
 * surface first exists and reused afterwards, does the camera work; this activity releases it in
 * onPause and restarts it through the surface callback on resume. Gestures and keys both map to
 * taking a photo, switching camera, toggling flash and leaving, and the volume keys zoom. The
 * capturing flag keeps only one capture pending while the spoken warning plays.
 */
package com.elvator.dmvoice.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.ConfigManager;
import com.elvator.common.DMLog;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ModeManager;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.dmvoice.IdRes;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.LayoutRes;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.shortcut.bean.STFuntions;

@SuppressLint("NewApi")
public class OCRCameraActivity extends ListTouchFormActivity implements SurfaceHolder.Callback, CameraController.ResultListener {
	/**
	 * Read once when the class loads; switchCamera refuses only when the count is exactly 1.
	 */
	private static final int cameraCount;
	static {
		cameraCount = Camera.getNumberOfCameras();
	}
	
	private SurfaceView previewView;
	private CameraController cameraController;
	private boolean paused = false;
	
	private STFuntions function;
	private boolean capturing = false;
	/**
	 * Shared by every instance and read through getZoomStep; updateZoomStep may lower it below the
	 * default 100.
	 */
	private static int zoomStep = 100;
	
	/**
	 * The function travels as its constant name in the "type" extra, which onCreate turns back
	 * with valueOf; the flags start a fresh task and clear any existing one.
	 */
	public static void start(Context context, STFuntions function) {
			Intent intent = new Intent(context, OCRCameraActivity.class);
			intent.putExtra("type", function.name());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			LaunchHelper.launchWithIntent(context, intent);
	}
	
	/**
	 * Later taps are ignored while capturing is true; focusing starts at once, and the photo is
	 * taken only after the warning has been spoken, when the flag is also cleared.
	 */
	private synchronized void takePhoto() {
		if (capturing) return;
		
		if (cameraController != null) {
			cameraController.autoFocus();
		}
		
		capturing = true;
		ConfigManager.getInstance().speakThenRun("正在拍照,请勿移动手机!",new Runnable() {

			@Override
			public void run() {
				if (cameraController != null) cameraController.takePhoto();
				capturing = false;
			}
		});
	}
	
	private void bindSurface() {
		SurfaceHolder holder = previewView.getHolder();
		holder.setKeepScreenOn(true);
		previewView.setFocusable(true);
		previewView.setBackgroundColor(40);
		// Added on every resume and removed in onPause, so surfaceCreated restarts the camera
		// after each return, or it is restarted here when the surface was kept.
		holder.addCallback(this);
		if (holder.getSurface() != null && holder.getSurface().isValid()) surfaceCreated(holder);
	}
	
	public static int getZoomStep() {
		return zoomStep;
	}
	
	// Derives the zoom step from the real screen width; keeps the default if out of range
	private void updateZoomStep() {
		DisplayManager dm = (DisplayManager)getSystemService(DISPLAY_SERVICE);
		Display d = dm.getDisplay(0);
		Point p = new Point();
		d.getRealSize(p);
		// Example: a 1080-pixel width gives 36000 / 1080 = 33, which is kept; a 360-pixel width
		// gives 100, which is not below 100, so the default stays.
		int zoomStep = 36000 / p.x;
		if (zoomStep > 0 && zoomStep < 100) OCRCameraActivity.zoomStep = zoomStep;
	}
	
	private void switchCamera() {
		if (cameraCount == 1) {
			ConfigManager.getInstance().speak("您的手机没有前置摄像头，无法切换！");
			return;
		}
		
		if (cameraController != null) cameraController.switchCamera();
	}
	
	@Override
	public void onCaptureFinished() {
	}
	
	/**
	 * Opens the content editor on the result string with an empty second text.
	 */
	@Override
	public void onResult(String result) {
		ContentDetailEditor.startFromContent(OCRCameraActivity.this, result, "");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ModeManager.getInstance().setEnabled(false);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(LayoutRes.capture);
		
		updateZoomStep();
		
		ifPlayEnterStringOnResume = false;
		
		// The extra must hold a valid constant name: valueOf throws when it is missing or unknown,
		// so this activity is meant to be launched through start.
		function = STFuntions.valueOf(getIntent().getStringExtra("type"));
		
		// The instructions are set on the view but it is hidden, so they are not shown.
		TextView intro = (TextView)findViewById(IdRes.capture_textview);
		intro.setVisibility(View.GONE);
		intro.setText("此界面为图像拍摄界面，请把摄像头对准要识别的对象，单指上划切换前后摄像头，单指下划打开关闭闪光灯，单击开始拍照，音量键放大或缩小拍摄倍数。");
		previewView = (SurfaceView)findViewById(IdRes.preview_view);
		
		GestureHost host = new GestureHost(this, previewView);
		
		host.registerOnTouchActionListener(20, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
				takePhoto();
			}});
		
		host.registerOnTouchActionListener(1, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
				switchCamera();
			}});
		
		host.registerOnTouchActionListener(2, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
				if (cameraController != null) cameraController.toggleFlash();
			}});
		
		// Registered with an empty handler, so this action does nothing on this screen.
		host.registerOnTouchActionListener(4, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
			}});
		
		host.registerOnTouchActionListener(3, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
				onBackPressed();
			}});
	
		// Longer prompt only on the first visit
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.getBoolean("Pre_OCRCameraActivity_First_Enter", true)) {
			ConfigManager.getInstance().speak("拍照界面，单击屏幕开始拍照。");
			// commit writes the flag at once, so the long prompt is spoken only until the first
			// visit completes this line.
			settings.edit().putBoolean("Pre_OCRCameraActivity_First_Enter", false).commit();
		} else {
			ConfigManager.getInstance().speak("拍照界面。");
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Key equivalents of the gestures; returning true consumes the event, so the volume keys zoom
	 * instead of changing volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			takePhoto();
			return true;
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			switchCamera();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (cameraController != null) cameraController.toggleFlash();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (cameraController != null) cameraController.changeZoom(true);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (cameraController != null) cameraController.changeZoom(false);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		// Marks that the screen was left, so the next onResume speaks the return prompt.
		paused = true;
		if (cameraController != null) cameraController.releaseCamera();
		// Undoes the addCallback from bindSurface, so each resume registers exactly one callback.
		previewView.getHolder().removeCallback(this);
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// paused stays false until the first onPause, so the first resume skips this prompt, since
		// onCreate already spoke.
		if(paused) {
			ConfigManager.getInstance().speak("图像拍摄界面");
		}
		bindSurface();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		DMLog.e("SensorControler", "Enter into this surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The controller is created on the first surface only and restarted on each later one.
		if (cameraController == null) cameraController = new CameraController(this, this, function);
		cameraController.startCamera(previewView);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DMLog.e("SensorControler", "Enter into this surfaceDestroyed");
	}
}
