/*
 * Handles voice commands that act on other apps: clicks through a service in
 * com.elvator.phoneapp.kc, the notification center, web search, location and nearby search, and
 * editor functions. prepare runs first, fills description and index from the SemanticResult, and
 * throws VoiceException when a click or send needs touch exploration or is issued over an excluded
 * screen. describe then performs the action for the current operation and returns text, null or an
 * empty string, handing unknown operations to SlotIntent.describe. For a send that needs
 * confirmation, prepare opens a confirm conversation and onSlotResult sets confirmed or asks
 * again.
 */
package com.elvator.dmvoice.skill;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.c_2;
import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.util.LocationHelper;
import com.elvator.util.NumberParser;

import lombok.SneakyThrows;

public class AppActionHandler extends SlotIntent {
  /**
   * Set only by onSlotResult once the confirm slot is answered; prepare checks it before asking to
   * confirm a send.
   */
  private boolean confirmed = false;
  private String description;
  /**
   * -1 means no item number; startSpeakService sends it only when above 0, so a parsed 0 is
   * dropped too.
   */
  private int index = -1;
  /**
   * Starts SpeakServiceForApp with a click or long-click command; description and index narrow the
   * target only when prepare filled them.
   */
  private void startSpeakService(Context context, boolean isLongClick) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.elvator.phoneapp.kc",
        "com.elvator.phoneapp.SpeakServiceForApp"));
    intent.putExtra("ExtraCommand", isLongClick ? "perform_longclick" : "perform_click");
    if (!TextUtils.isEmpty(description)) {
      intent.putExtra("desc", description);
    }
    if (index > 0) {
      intent.putExtra("index", index);
    }
    context.startService(intent);
  }

  private static String openNotificationCenter(Context context) {
    int versionCode = AppUtil.getVersionCode(context, "com.elvator.phoneapp.kc");
    // Builds above 5559 get the activity launch; otherwise a market search runs. Always returns an
    // empty string rather than null.
    if (versionCode > 5559) {
      Intent intent = new Intent();
      intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.notificationcenter.NotificationCenterActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      LaunchHelper.launchWithIntent(context, intent);
    } else {
      DeviceUtil2.searchAppInMarket("点明安卓");
    }
    return "";
  }

  /**
   * True for the listed package prefixes; send_qq_mm_message refuses to run when the last screen
   * matches one. Empty or null names give false.
   */
  public static boolean isThirdPartyPackage(String screenName) {
    return !TextUtils.isEmpty(screenName) && (screenName.startsWith("com.elvator.")
        || screenName.startsWith("msyj.com") || screenName.startsWith("com.happydqy.msyj")
        || screenName.startsWith("ddz.com"));
  }

  @SneakyThrows
  @Override
  public void prepare(SemanticResult result) {
    super.prepare(result);

    // Empty branches accept an operation without preparing any state; their work happens in
    // describe.
    if ("unreadDmPush".equals(operation)) {

    } else if ("dmnotificationcenter".equals(operation)) {

    } else if ("dmqMineTopic".equals(operation)) {

    } else if ("dmqTodayTopic".equals(operation)) {

    } else if ("websearch".equals(operation)) {
      description = result.getParam("msg");
    } else if ("Mylocation".equals(operation)) {

    } else if ("DM_EDITOR_NEW".equals(operation) || "DM_VIRTUAL_SCREEN".equals(operation) ||
        "DM_EDITOR_CLIPBOARD".equals(operation) || "DM_EDITOR_FILE".equals(operation) ||
        "DM_EDITOR_SELECTOR".equals(operation)) {

    } else if ("perform_click".equals(operation)) {
      //要求开启主动触发
      if (!isTouchExplorationEnabled()) {
        throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
      }
      // If the text starts with the template, every occurrence of the template is removed and the
      // rest becomes the description, e.g. template "tap " and text "tap OK" give "OK"; a null
      // template makes startsWith throw, which is caught and leaves description unset.
      try {
        String template = result.semantic.getString("template");
        if (result.getText().startsWith(template)) {
          description = result.getText().replace(template, "");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if ("perform_click_with_desc".equals(operation)) {
      if (!isTouchExplorationEnabled()) {
        throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
      }
      description = result.getParam("desc");
      try {
        // A missing or non-numeric num leaves index at -1, so no index extra is sent.
        index = Integer.valueOf(result.getNormValue("num"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if ("perform_longclick".equals(operation)) {
      //要求开启主动触发
      if (!isTouchExplorationEnabled()) {
        throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
      }
      try {
        String template = result.semantic.getString("template");
        if (result.getText().startsWith(template)) {
          description = result.getText().replace(template, "");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if ("perform_longclick_with_desc".equals(operation)) {
      //要求开启主动触发
      if (!isTouchExplorationEnabled()) {
        throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
      }
      description = result.getParam("desc");

      try {
        index = Integer.valueOf(result.getNormValue("num"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if ("send_qq_mm_message".equals(operation)) {
      // With no recorded last screen the touch exploration check decides; otherwise only the
      // package prefix check does.
      String screenName = ConfigManager.getInstance().
          getString("com.elvator.phoneapp.lastscreen.screenname", (String) null);
      if (TextUtils.isEmpty(screenName)) {
        if (!isTouchExplorationEnabled()) {
          throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
        }
      } else {
        if (isThirdPartyPackage(screenName)) {
          throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
        }
      }
      String sendNorm = result.getNormValue("send");
      String send = result.getValue("send");
      boolean needConfirmed = TextUtils.equals(sendNorm, "确认发送");
      StringBuilder temp = new StringBuilder(result.getOriginalText());
      // Removes only the last occurrence of the send phrase, e.g. original "hello send" with send
      // "send" gives "hello "; this local index hides the field of the same name.
      int index = temp.lastIndexOf(send);
      if (index >= 0) {
        temp.delete(index, index + send.length());
      }
      description = temp.toString();
      // Only when the normalized send value is the confirm phrase is the user asked first, and the
      // question shows the stripped message text.
      if (needConfirmed && !confirmed) {
        SemanticDispatcher.getInstance().
            startConversation(this, "confirm", "确定发送 " + this.description + " 吗？");
      }
    } else if ("DM_EDITOR_FULL".equals(operation) || "UNIVERSAL_EDITOR".equals(operation)) {
      if (!isTouchExplorationEnabled()) {
        throw new VoiceException("该功能只能在第三方应用上使用", VoiceState.DONE);
      }
    }
  }

  @Override
  public String describe(Context context) {
    // Launch-only branches fall to the final return null, so text comes back only from the
    // notification center, nearby and fallback branches.
    if ("dmnotificationcenter".equals(operation)) {
      return openNotificationCenter(context);
    } else if ("perform_click".equals(operation) || "perform_click_with_desc".equals(operation)) {
      startSpeakService(context, false);
    } else if ("perform_longclick".equals(operation) || "perform_longclick_with_desc".equals(operation)) {
      startSpeakService(context, true);
    } else if ("Mylocation".equals(operation)) {
      LocationHelper.getInstance(context).start();
    } else if ("websearch".equals(operation)) {
      String keyword = NumberParser.findOriginalText(result, description);
      // Without a launchable browser package the user is sent to a market search instead of the
      // search intent.
      if (context.getPackageManager().getLaunchIntentForPackage("com.elvator.browser") == null) {
        DeviceUtil2.searchAppInMarket("点明浏览器");
      } else {
        Intent intent = new Intent("com.elvator.dmvoice.searchwebsite");
        intent.putExtra("WebAddress", keyword);
        intent.putExtra("searchmode", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchHelper.launchWithIntent(context, intent);
      }
    } else if ("nearby".equals(operation)) {
      final String entity = result.getParam("entity", "others");
      LocationHelper locationHelper = LocationHelper.getInstance(context);
      // The callback runs after describe has returned 正在定位, so it takes a context from
      // VoiceService and tries the navigation app, then a map app at version 3191 or later, then a
      // market search.
      locationHelper.startLocation(new com.baidu.location.c_2() {

        @Override
        public void a(BDLocation location) {
          Context context = VoiceService.getContext();
          if (CommonUtils.isAppInstalled(context, "com.elvator.dmnavigation")) {
            Intent intent = new Intent("com.elvator.dmvoice.nearby");
            intent.putExtra("keyword", entity);
            intent.putExtra("latitude", location.h());
            intent.putExtra("longitude", location.k());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LaunchHelper.launchWithIntent(context, intent);
          } else if (AppUtil.getVersionCode(context, "com.dm.dmmapnavigation") >= 3191) {
            NavigationSkill.startMapApp(context, NavigationSkill.MapMode.NEARBY, entity, null);
          } else {
            DeviceUtil2.searchAppInMarket("点明出行");
          }
        }

      });
      return "正在定位";
    } else if ("DM_EDITOR_NEW".equals(operation) || "DM_VIRTUAL_SCREEN".equals(operation) ||
        "DM_EDITOR_CLIPBOARD".equals(operation) || "DM_EDITOR_FILE".equals(operation) ||
        "DM_EDITOR_FULL".equals(operation) || "UNIVERSAL_EDITOR".equals(operation) ||
        "DM_EDITOR_SELECTOR".equals(operation)) {
      // All editor and screen operations share one service command; the operation name itself
      // travels as funtionName.
      Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
      intent.setPackage("com.elvator.phoneapp.kc");
      intent.putExtra("ExtraCommand", "handleSTFuntions");
      intent.putExtra("funtionName", operation);
      context.startService(intent);
    } else {
      return super.describe(context);
    }
    return null;
  }

  @Override
  public void onSlotResult(SemanticResult slotResult) {
    // An answer that is not a confirm instruction starts the confirm conversation again rather
    // than cancelling.
    if (slotName.equals("confirm")) {
      if (SemanticDispatcher.getInstance().isConfirmInstruction(slotResult)) {
        confirmed = true;
      } else {
        SemanticDispatcher.getInstance().startConversation(this, "confirm");
      }
    }
  }

  @TargetApi(14)
  public boolean isTouchExplorationEnabled() {
    // Reads the secure setting with a default of 0, so a missing setting counts as off; only the
    // value 1 counts as on.
    return Settings.Secure.getInt(VoiceService.getContext().getContentResolver(),
        "touch_exploration_enabled", 0) == 1;
  }
}
