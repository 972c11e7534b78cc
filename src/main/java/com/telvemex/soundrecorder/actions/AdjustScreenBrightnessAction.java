/*
 * Saves a spoken screen brightness level from 1 to 10 in ConfigManager, applies it according to
 * the Android version, and posts a reply. On Android 10 and later the level is sent to an external
 * lock-screen service. On older versions CommonUtils.restoreBrightness is called instead.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common2.CommonSender;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.skill.DeviceUtil2;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AdjustScreenBrightnessAction extends BaseAction {

  /**
   * Requested level. Values outside 1 to 10, including 0, produce the range-error reply and change
   * nothing.
   */
  private int level;

  @Override
  public void perform() {
    int level = this.level;
    Context context = VoiceService.getContext();
    if (level >= 1 && level <= 10) {
      // The level is stored before any attempt to apply it, so it stays saved even when the
      // market-search path returns early.
      String key = CommonSender.getKey();
      ConfigManager.getInstance().setInt(key, level);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Intent intent = new Intent("com.elvator.lockscreen.action.adjustbrightness");
        intent.setPackage("com.elvator.lockscreen.kc");
        intent.putExtra("brightnessLevel", level);
        // startService returns null when no service matched. Only if the package is also not
        // installed does the user get a market search, and then no done event is posted.
        if (context.startService(intent) == null) {
          if (!CommonUtils.isPackageInstalled(context, "com.elvator.lockscreen.kc")) {
            DeviceUtil2.searchAppInMarket(context.getString(StringRes.dm_lockscreen));
            return;
          }
        }
      } else {
        CommonUtils.restoreBrightness(context);
      }

      // Any level above 1 clears PowerModeEnabled, while level 1 leaves that flag as it was.
      if (level != 1) {
        ConfigManager.getInstance().setBoolean("PowerModeEnabled", false);
      }
      postDoneEvent(context.getString(StringRes.brightness_set_to, level));
    } else {
      postDoneEvent(context.getString(StringRes.brightness_range_error));
    }
  }
}
