/*
 * Turns a finished schedule result into an Intent for a separate package and passes it to
 * VoiceService.startServiceWithAuth. prepare throws VoiceException with PROMPT while the result is
 * unfinished. @SneakyThrows lets that exception escape without a throws clause.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.VoiceState;
import com.elvator.util.TextUtil;

import lombok.SneakyThrows;

// 设置闹铃或提醒
public class ScheduleSkill extends BaseIntent {

	@Override
	public String describe(Context context) {
		String scheduleClass = result.getParam("name");
		String content = result.getParam("content");
		// Parsed before the name check, so it is computed even when the name is then rejected.
		long datetime = TextUtil.parseDateTime(result.getParam("datetime"));
		// Only "clock" or "reminder" continue. Any other name, or null, sends the raw text to
		// dispatchKeyword instead.
		if(scheduleClass == null || (!scheduleClass.equals("clock") && !scheduleClass.equals("reminder"))) {
			dispatchKeyword(result.getText());
			return null;
		}
		Intent intent = new Intent("com.elvator.dmvoice.schedulecreate");
		intent.setPackage("com.elvator.phoneapp.kc");
		intent.putExtra("scheduleTime", datetime);
		// Missing or empty content is sent as an empty string, so the scheduleEvent extra is
		// present in every intent this method builds.
		if(!TextUtils.isEmpty(content)) {
			intent.putExtra("scheduleEvent", content);
		} else {
			intent.putExtra("scheduleEvent", "");
		}
		VoiceService.getInstance().startServiceWithAuth(context, intent);
		return "";
	}

	@Override
	@SneakyThrows
	public void prepare(SemanticResult result) {
		super.prepare(result);
		if(!result.isState_finish()) {
			throw new VoiceException(VoiceState.PROMPT);
		}
	}
	
} // end of ScheduleSkill
