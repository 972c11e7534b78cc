/*
 * Shows a confirm/cancel prompt whose text comes from the "PromptString" intent extra, speaking it
 * and putting it in the text view. A GestureHost on the root layout maps gesture code 4 and the
 * center or enter key to RESULT_OK, code 3 to RESULT_CANCELED, and code 20 to repeating the
 * prompt. Each choice speaks its cue, sets the result and finishes the activity, so the caller
 * receives the user's decision.
 */
package com.elvator.settings;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.ConfigManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.gesture.GestureAction;
import com.elvator.phoneapp.kc.R;

/**
 * 与系统原先的对话窗口相同
 * 功能提示过程中需要用户选择“确定”或“取消”操作的时候用对话框提供用户操作选择
 */
@TargetApi(15)
public class DialogActivity extends TouchFormActivity {

	@Override
	public void onBackPressed() {
		// No setResult is called on this path, so the default back handling finishes with the
		// default RESULT_CANCELED; the spoken back cue comes after it.
		super.onBackPressed();
		ConfigManager.getInstance().speak(getString(R.string.back));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.elvator.support.R.layout.dialog_activity);
		final String promptString = this.getIntent().getStringExtra("PromptString");
		View v = findViewById(com.elvator.support.R.id.linearlayout);
		TextView textview = (TextView) findViewById(com.elvator.support.R.id.text);
		ConfigManager.getInstance().speak(promptString);
		textview.setText(promptString);
		// Context help is the dialog-title string and the prompt joined by a comma, for example
		// "<title>,Delete this entry?".
		mContextHelpString = getString(com.elvator.support.R.string.confirmdialog_w) + "," + promptString;
		GestureHost gestureHost = new GestureHost(this, v);
		gestureHost.setAdjustTouchActionListenerByCursorMovementMode(false);
		gestureHost.registerOnTouchActionListener(4,
				new GestureHost.TouchActionListener() {
					@Override
					public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction touchAction) {
						ConfigManager.getInstance().speak(getString(R.string.ok));
						setResult(RESULT_OK);
						DialogActivity.this.finish();
					}
				});
		gestureHost.registerOnTouchActionListener(3,
				new GestureHost.TouchActionListener() {
					@Override
					public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction touchAction) {
						ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.cancel_return));
						setResult(RESULT_CANCELED);
						DialogActivity.this.finish();
					}
				});
		gestureHost.registerOnTouchActionListener(20,
				new GestureHost.TouchActionListener() {
					@Override
					public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction touchAction) {
						// The extra is null when the launching intent omits it, so in that case
						// this gesture speaks nothing.
						if (promptString != null) {
							ConfigManager.getInstance().speak("[n1]" + promptString);
						}
					}
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key confirmation mirrors gesture 4: the same spoken cue, RESULT_OK and finish. Every
		// other key goes to the base class.
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			ConfigManager.getInstance().speak(getString(R.string.ok));
			setResult(RESULT_OK);
			finish();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}
}
