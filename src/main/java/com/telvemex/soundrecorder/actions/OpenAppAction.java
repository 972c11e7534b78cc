/*
 * Opens an app by name for a voice command, with three names redirected to built-in shortcuts.
 * perform first checks app_name against an English key and a localized string for Bluetooth,
 * flashlight and audio recording, and runs the matching ShortcutAction. Otherwise it looks the
 * name up in ApplicationManager and launches either the stored activity or the package. Only the
 * failure paths reach postDoneEvent, each with an error message.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;

import com.telvemex.soundrecorder.app.ApplicationManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.gesturemenu.ShortcutAction;

import lombok.Data;

@Data
public class OpenAppAction extends BaseAction {
  private String app_name;

  @Override
  public void perform() {
    Context context = VoiceService.getContext();
    ShortcutAction shortcutAction = null;
    // app_name must be non-null, since equals is called on it directly; matching is exact, so a
    // lowercase "bluetooth" that differs from the localized string falls through to the app
    // lookup.
    if (app_name.equals("Bluetooth") || app_name.equals(getString(StringRes.bluetooth))) {
      shortcutAction = ShortcutAction.Open_Bluetooth;
    } else if (app_name.equals("Flashlight") || app_name.equals(getString(StringRes.flashlight))) {
      shortcutAction = ShortcutAction.SHORTCUT_TOGGLE_FLASHLIGHT_OPEN;
    } else if (app_name.equals("AudioRecording") || app_name.equals(getString(StringRes.audio_recording))) {
      shortcutAction = ShortcutAction.SHORTCUT_STARTSTOP_RECORD_OPEN;
    }

    if (shortcutAction != null) {
      ShortcutAction.execute(context, shortcutAction.name());
      return;
    }
    String error = null;
    ApplicationManager.App app = ApplicationManager.getInstance().getApp(app_name);
    if (app == null) {
      error = getString(StringRes.app_not_found, app_name);
    } else {
      String packageName = app.packageName, activityName = app.activityName;
      // With a stored activity, the intent targets it directly and clears any existing task for
      // it.
      if (activityName != null) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClassName(packageName, activityName);
        LaunchHelper.launchWithIntent(context, intent);
        return;
      } else {
        // The launch intent is fetched only to check that the package has a launchable entry;
        // LaunchHelper.launchPackage then launches by package name.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
          LaunchHelper.launchPackage(context, packageName);
          return;
        } else {
          error = getString(StringRes.cannot_open_app);
        }
      }
    }
    postDoneEvent(error);
  }
}
