/*
 * Starts a countdown in another app by sending a whole-minute count through VoiceService's
 * authorised service start. Below 60 seconds it only posts a limit notice.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;

import lombok.Data;

/**
 * 启动倒计时动作。
 * countdown_time 为秒数，内部按分钟粒度启动。
 */
@Data
public class StartCountdown extends BaseAction {

	/** 倒计时时间（秒） */
	private int countdown_time;

	@Override
	public void perform() {
		// Integer division drops leftover seconds: 150 becomes 2 minutes, and 59 gives 0, which
		// takes the else branch.
		if (countdown_time / 60 > 0) {
			Context context = VoiceService.getContext();
			int minutes = countdown_time / 60;
			Intent intent = new Intent("com.elvator.dmvoice.countdownwithminutes");
			intent.setPackage("com.elvator.phoneapp.kc");
			intent.putExtra("minutes", minutes);
			VoiceService.getInstance().startServiceWithAuth(context, intent);
		} else {
			// 少于一分钟不支持
			postDoneEvent(VoiceService.getContext().getString(StringRes.countdown_limit_one_minute));
		}
	}

}
