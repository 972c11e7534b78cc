/*
 * A confirm-or-cancel dialog configured by the intent. The intent's MIME type ("Delete" by
 * default, or "Call", "Weiboregister", "Alarm") picks the prompt suffix and the confirm action.
 * Confirming by the listener for code 4 or the center/enter key dials the number for "Call", or
 * else speaks ok and sets RESULT_OK, then finishes. The listener for code 3 and the back key speak
 * a cancel message and return RESULT_CANCELED. The prompt is spoken on each resume, with the
 * speech-only text preferred, and the listener for code 20 repeats the on-screen text.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.phoneapp.kc.R;

@TargetApi(15)
public class DialogActivity extends TouchFormActivity {

	String type = null;
	String phoneNumber = null;
	/**
	 * -1 means no size was passed and the layout's own text size is kept.
	 */
	float textSize = -1;
	private String promptString = null;
	private String promptStringForSpeak = null;
	
	GestureHost gestureHandler = null;
	
	@Override
	public void onBackPressed() {
		ConfigManager.getInstance().speakNow(getString(R.string.cancel_return));
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		System.currentTimeMillis();
		
		Intent intent = getIntent();
		// The int extra is widened to float, so a missing extra leaves the -1 marker in place.
		textSize = intent.getIntExtra("TextSize", -1);
		type = intent.getType();
		if (type == null)
			type = "Delete";
		
		if (type.equals("Alarm")) {
			Window localWindow = getWindow();
			// For alarms the dialog shows over the lock screen, dismisses the keyguard, and turns
			// the screen on and keeps it on.
			localWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			localWindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		promptString = intent.getStringExtra("PromptString");
		promptStringForSpeak = intent.getStringExtra("PromptStringForSpeak");
		
		View linearlayout = findViewById(R.id.linearlayout);
		TextView text = (TextView)findViewById(R.id.text);
		
		if (type.equals("Delete")) {
			// A missing delete prompt becomes a default question; a given one gets the
			// swipe-to-confirm hint appended.
			promptString = (promptString == null ? getString(R.string.are_you_sure_del) : (promptString + getString(R.string.stroke_right_to_con)));
			if (promptStringForSpeak != null)
				promptStringForSpeak = promptStringForSpeak + getString(R.string.stroke_right_to_con);
		} else if (type.equals("Call")) {
			phoneNumber = intent.getStringExtra("PhoneNumber");
			// The on-screen text gets the call hint, while the spoken text gets the generic
			// confirm hint.
			promptString += getString(R.string.right_stroke_call);
			if (promptStringForSpeak != null)
				promptStringForSpeak = promptStringForSpeak + getString(R.string.stroke_right_to_con);
		} else if (type.equals("Weiboregister")) {
			promptString += getString(R.string.stroke_right_to_con);
			if (promptStringForSpeak != null)
				promptStringForSpeak = promptStringForSpeak + getString(R.string.stroke_right_to_con);
		}
			
		text.setText(promptString);
		if (textSize != -1) {
			text.setTextSize(textSize);
		}
		
		// The context help repeats the dialog's title string followed by the visible prompt.
		mContextHelpString = getString(R.string.confirmdialog_w) + "," + promptString;
		
		gestureHandler = new GestureHost(this, linearlayout);
        gestureHandler.setAdjustTouchActionListenerByCursorMovementMode(false);
		gestureHandler.registerOnTouchActionListener(4, new GestureHost.TouchActionListener() {
			
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction touchAction) {
				// For "Call" the number is dialed only when it is non-empty, and no result is set,
				// so the caller gets Activity's default RESULT_CANCELED.
				if (type.equals("Call")) {
					if (phoneNumber.length() > 0)
						CommonUtils.dialNumber(DialogActivity.this, mContext, phoneNumber, -1);
				} else {
					ConfigManager.getInstance().speak(getString(R.string.ok));
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		
		gestureHandler.registerOnTouchActionListener(3, new GestureHost.TouchActionListener() {
			
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction touchAction) {
				ConfigManager.getInstance().speakNow(getString(R.string.cancel_return));
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// This repeats the on-screen prompt, not the speech-only version.
		gestureHandler.registerOnTouchActionListener(20, new GestureHost.TouchActionListener() {
			
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction touchAction) {
				if (promptString != null) {
                    ConfigManager.getInstance().speak("[n1]" + promptString);
                }
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The center and enter keys take the same path as the listener for code 4; other keys go
		// to the parent.
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			if (type.equals("Call")) {
				if (phoneNumber.length() > 0)
					CommonUtils.dialNumber(this, mContext, phoneNumber, -1);
			} else {
				ConfigManager.getInstance().speak(getString(R.string.ok));
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so the prompt is spoken again when the user comes back to the
		// dialog.
		if (promptStringForSpeak != null) {
			ConfigManager.getInstance().speak("[n1]" + promptStringForSpeak);
		} else if (promptString != null) {
			ConfigManager.getInstance().speak("[n1]" + promptString);
		}
	}
}
