/*
 * Creates a schedule entry for alarm_clock and reminder commands by starting an external phone-app
 * service with the parsed time and optional content. Without a datetime it falls back to
 * BaseAction.perform. That switch has no case for these actions, so it returns without posting a
 * reply.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.dmvoice.VoiceService;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AlarmClockAction extends BaseAction {

  private String content;

  private String datetime;

  @Override
  public void perform() {

    if (!Fusion.isEmpty(datetime)) {
      Context context = VoiceService.getContext();
      long time = TextUtil.parseDateTime(datetime);
      Intent intent = new Intent("com.elvator.dmvoice.schedulecreate");
      intent.setPackage("com.elvator.phoneapp.kc");
      intent.putExtra("scheduleTime", time);
      // Null or empty content is sent as an empty string, so the extra is never null.
      intent.putExtra("scheduleEvent", !TextUtils.isEmpty(content) ? content : "");
      VoiceService.getInstance().startServiceWithAuth(context, intent);
    } else {
      super.perform();
    }
  }
}
