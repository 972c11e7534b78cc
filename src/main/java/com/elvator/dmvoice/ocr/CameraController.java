/*
 * Opens an Android camera onto a SurfaceView, takes a photo and passes the decoded bitmap to
 * RecognizeDialog, then reports the recognized text or the end of the capture through
 * ResultListener. The previewing flag records whether preview is running. takePhoto and autoFocus
 * do nothing while it is false, and every path that restarts preview sets it back to true. The
 * shared MotionDetector calls onRestart to ask for focusing, and the controller locks the
 * detector's focus while focusing or capturing. startCamera or switchCamera must run before the
 * capture, zoom and flash calls, and releaseCamera closes the camera.
 */
package com.elvator.dmvoice.ocr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;

import java.io.IOException;
import java.util.List;

/**
 * 拍照处理控制器，管控<code>{@link Camera.PictureCallback}</code>拍照和<code>{@link Camera.AutoFocusCallback}</code>自动
 * 触发图片处理，执行OCR操作等
 */
@SuppressLint("NewApi")
public class CameraController implements MotionDetector.Callback, OcrCallback {
    /**
     * The open camera. It is null before startCamera and after releaseCamera, and switchCamera
     * replaces it.
     */
    private Camera camera;
    private Activity activity;
    private ResultListener listener;
    /**
     * The shared MotionDetector. Its focus lock is set before capture and focusing, and it is
     * cleared when preview starts and by the auto-focus callback.
     */
    private MotionDetector ocr;
    private STFuntions function;
    private SurfaceView surfaceView;
    private boolean previewing = false;
    /**
     * Selects the camera that Camera.open uses. switchCamera flips it, and photos from the front
     * camera are rotated 180 degrees before recognition.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Bound to the constructing thread, so both delayed focus runnables run on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * 拍照结束后的回调
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Decoding starts at full size; decodeSampled raises the sample size until the bitmap
            // is small enough.
            Bitmap bitmap = decodeSampled(1, data);
            if (bitmap != null) {
                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    bitmap = rotateBitmap(bitmap, 180);
                }
                recognizeBitmap(bitmap);
            }
            // Preview stays stopped while the dialog works. onCancel and the failure path of
            // onRecognized restart it, but a successful result leaves it stopped.
            CameraController.this.camera.stopPreview();
            previewing = false;
        }
    };

    /**
     * 图片识别回调
     */
    public interface ResultListener {
        /**
         * Called only when the result code is 200 and the text is non-empty.
         */
        void onResult(String result);

        /**
         * Called after preview has been restarted when a capture ends without a result.
         */
        void onCaptureFinished();
    }

    /**
     * Registers itself as the detector's callback, so the detector's onRestart calls drive
     * focusing here.
     */
    public CameraController(Activity context, ResultListener listener, STFuntions function) {
        this.activity = context;
        this.function = function;
        ocr = MotionDetector.getInstance(context);
        this.listener = listener;
        ocr.setCallback(this);
    }

    /**
     * Decodes the JPEG at 1/sample size in RGB_565, which uses 2 bytes per pixel. If the result is
     * over 2,000,000 bytes, it decodes again with sample + 1. For example, a 1600x1200 photo takes
     * 3,840,000 bytes at sample 1, so it is decoded again at sample 2 as 800x600, which is 960,000
     * bytes and is returned.
     */
    private Bitmap decodeSampled(int sample, byte[] source) {
        if (source == null) {
            return null;
        }
        Bitmap result;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = sample;
        result = BitmapFactory.decodeByteArray(source, 0, source.length, options);
        // Stops the recursion: a bitmap decoded at sample 4 is returned whatever its size.
        if (sample == 4) return result;
        if (result.getByteCount() > 2000000) {
            result = decodeSampled(sample + 1, source);
        }
        return result;
    }

    /**
     * A null bitmap restarts preview and reports that the capture finished. Otherwise the dialog
     * gets this controller as its OcrCallback, so the outcome comes back to onRecognized or
     * onCancel.
     */
    private void recognizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            previewing = true;
            camera.startPreview();
            if (listener != null) {
                listener.onCaptureFinished();
            }
            return;
        }
        RecognizeDialog.start(activity, bitmap, function, this);
    }

    /**
     * Uses the camera field for display orientation, so it must be called only after the camera is
     * opened.
     */
    private void configureParameters(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.set("jpeg-quality", 90);
        // The picture size follows the preview size only when the device lists that size.
        // Otherwise the current picture size is kept.
        if (parameters.getSupportedPictureSizes().contains(parameters.getPreviewSize()))
            parameters.setPictureSize(parameters.getPreviewSize().width,
                    parameters.getPreviewSize().height);
        int orientation = activity.getResources().getConfiguration().orientation;
        // In landscape neither the display orientation nor the JPEG rotation is set, so the camera
        // defaults apply.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            } else {
                // When CommonUtils reports a reversed front camera, the display is turned 270
                // degrees and the JPEG 90 degrees. Otherwise the two values are swapped.
                if (CommonUtils.isFrontCameraReversed()) {
                    camera.setDisplayOrientation(270);
                    parameters.setRotation(90);
                } else {
                    camera.setDisplayOrientation(90);
                    parameters.setRotation(270);
                }
            }
        }
    }

    /**
     * Returns a new rotated bitmap and does not recycle the input.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degree) {

        Matrix matrix = new Matrix();

        matrix.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Called after the user confirms cancelling in RecognizeDialog; restarting preview allows
     * another capture.
     */
    @Override
    public void onCancel() {
        previewing = true;
        camera.startPreview();
    }

    @Override
    public void onRecognized(int result, String resultText) {
        // -1 is the task's failure code and is spoken as a network hint. A 200 with empty text is
        // spoken as an empty result. Both cases restart preview and report the end of the capture.
        if (result == -1 || TextUtils.isEmpty(resultText)) {
            ConfigManager.getInstance().speak(result == -1 ? "识别失败，请检查网络！" : "识别结果为空");
            previewing = true;
            camera.startPreview();
            if (listener != null) {
                listener.onCaptureFinished();
            }
            return;
        }
        // The task produces only 200 or -1, so this branch receives every successful non-empty
        // result.
        if(result == 200){
            if (listener != null) {
                listener.onResult(resultText);
            }
        }
    }

    /**
     * Keeps the surface for initCamera and reuses a camera that is already open. A
     * RuntimeException from opening or setup finishes the activity and speaks a permission hint.
     */
    public void startCamera(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        try {
            if (camera == null) {
                camera = Camera.open(facing);
            }
            initCamera();
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (activity != null) {
                activity.finish();
            }
            Fusion.syncForceTTS("摄像头打开失败，请检查手机拍照权限！");
        }
    }

    /**
     * Moves the zoom about one tenth of its range and rounds the step up. For example, with
     * maxZoom 99 the step is 9 + 1 = 10, so zooming in from 0 sets 10 and announces 10/10 = 1, and
     * zooming in from 90 is capped at 99 and announces 9. With maxZoom 5 the step becomes 1.
     */
    public void changeZoom(boolean up) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();
            int step = maxZoom / 10;
            if ((maxZoom % 10) != 0) step++;
            int currentZoom = parameters.getZoom();
            if (up) {
                if (currentZoom == maxZoom) {
                    Fusion.syncTTS("已经是最大倍数了！");
                    return;
                }
                currentZoom += step;
                if (currentZoom > maxZoom) currentZoom = maxZoom;
                Fusion.syncTTS("放大" + (currentZoom / step) + "倍！");
            } else {
                if (currentZoom == 0) {
                    Fusion.syncTTS("已经是最小倍数了！");
                    return;
                }
                currentZoom -= step;
                if (currentZoom < 0) currentZoom = 0;
                Fusion.syncTTS("缩小" + (currentZoom / step) + "倍！");
            }
            parameters.setZoom(currentZoom);
            // A rejected setParameters is ignored here, and the level has already been announced
            // by then.
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
            }
        } else {
            Fusion.syncForceTTS("此手机不支持缩放功能！");
        }
    }

    /**
     * Called by the detector. After 300 ms it starts auto-focus only if focus is not locked, and
     * locks focus only if autoFocus started. The auto-focus callback clears the lock later.
     */
    @Override
    public void onRestart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ocr.isFocusLocked()) {
                    if (autoFocus()) {
                        ocr.lockFocus();
                    }
                }
            }
        }, 300);
    }

    /**
     * Returns false when preview is off or autoFocus throws, so the caller leaves focus unlocked.
     */
    public boolean autoFocus() {
        if (!previewing) return false;
        try {
            camera.autoFocus(autoFocusCallback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs the surfaceView stored by startCamera. Parameter errors are only logged and preview
     * still starts. cancelAutoFocus drops any pending focus request, and previewing becomes true
     * even after an IOException. The detector is then unlocked, reset and restarted.
     */
    public void initCamera() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            configureParameters(parameters);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
                camera.cancelAutoFocus();
            } catch (IOException e) {
                e.printStackTrace();
            }
            previewing = true;
            if (ocr != null) {
                ocr.unlockFocus();
                ocr.reset();
                ocr.start();
            }
        }
    }

    /**
     * Clears the preview callback before stopping preview and stops the detector. The camera is
     * nulled so that startCamera opens a new one.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            ocr.stop();
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    /**
     * Locks focus so the detector does not start auto-focus during the shot. The JPEG arrives in
     * pictureCallback.
     */
    public void takePhoto() {
        if (!previewing || camera == null) return;
        if (ocr != null) {
            ocr.lockFocus();
        }
        camera.takePicture(null, null, pictureCallback);
    }

    /**
     * Releases the current camera, flips facing and opens the other camera. If opening fails, only
     * a message is spoken: facing keeps its new value and camera stays null.
     */
    public void switchCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        try {
            facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            camera = Camera.open(facing);
            initCamera();
            if (ocr != null) {
                ocr.unlockFocus();
                ocr.reset();
                ocr.start();
            }
            Fusion.syncTTS("已切换为:" + (facing == Camera.CameraInfo.CAMERA_FACING_BACK ? "后置摄像头" : "前置摄像头"));
        } catch (Exception e) {
            Fusion.syncForceTTS("摄像头打开失败，请检查手机拍照权限！");
        }
    }

    /**
     * Off turns to torch when supported, or otherwise to on. Torch or on turns off when off is
     * supported. Any other mode, such as auto, returns without speaking.
     */
    public void toggleFlash() {
        if (camera == null || camera.getParameters() == null
                || camera.getParameters().getSupportedFlashModes() == null) {
            Fusion.syncForceTTS("您的手机不支持闪光灯，或闪光灯未准备好！");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = camera.getParameters().getFlashMode();
        List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
        String msg;
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg = "闪光灯已开启";
        } else if ((Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) ||
                Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg = "闪光灯已关闭";
        } else {
            return;
        }
        Fusion.syncForceTTS(msg);
    }

    /**
     * 自动聚焦回调，1000ms后解除聚焦锁定并取消自动聚焦
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        // The success flag is ignored: focus is always unlocked after the delay, so onRestart can
        // focus again. The null check covers a camera released during the delay.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ocr.unlockFocus();
                    if (CameraController.this.camera != null) {
                        CameraController.this.camera.cancelAutoFocus();
                    }
                }
            }, 1000);
        }
    };

}
