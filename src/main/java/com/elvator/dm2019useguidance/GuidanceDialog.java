/*
 * Base full-screen dialog for the guidance screens that shows the subclass's optPromptText in a
 * title view and supplies no OK or cancel text. A left fling or any single tap stops current
 * speech, speaks a return announcement through ConfigManager and dismisses the dialog.
 */
package com.elvator.dm2019useguidance;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.FullScreenDialog;

public abstract class GuidanceDialog extends FullScreenDialog {

	TextView titleView;

	public GuidanceDialog(Activity activity) {
		super(activity);
	}

	@Override
	public String optOkText() {
		return null;
	}

	@Override
	public String optCancelText() {
		return null;
	}

	public void refreshPrompt() {
		setPromptText(optPromptText());
	}
	
	public void setPromptText(String content) {
		// A null prompt leaves the current title text unchanged.
		if(content == null) {
			return;
		}
		// strip pause/number markup tags such as [p500] or [n1]
		content = content.replaceAll("\\[(p|n)\\d+\\]", "");
		titleView.setText(content);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_dialog);
		// titleView is only assigned here, so refreshPrompt or setPromptText with non-null text
		// must not run before onCreate.
		titleView = (TextView) findViewById(android.support.v4.R.id.title);
		setPromptText(optPromptText());
	}

	@Override
	public void onFlingRight() {
	}

	@Override
	public void onFlingLeft() {
		ConfigManager.getInstance().stopSpeaking();
		ConfigManager.getInstance().speak("返回，引导界面");
		dismiss();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap behaves exactly like a left fling.
		onFlingLeft();
		return false;
	}

}
