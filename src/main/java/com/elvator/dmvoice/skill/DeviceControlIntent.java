/*
 * Carries out device-level voice commands: pausing or resuming audio, fetching the last spoken
 * text through an accessibility task, opening the input method picker or accessibility settings,
 * and starting the camera activity for picture description or OCR. Music is either controlled
 * through the in-app AudioPlayer or handed to an external music app through switchMusic.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.TaskType;
import com.elvator.common.CommandCallback;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceService;
import app.automation.AccessTask;
import com.elvator.dmvoice.ocr.OCRCameraActivity;
import com.elvator.dmvoice.semantic.AudioPlayer;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.util.NumberParser;

import java.util.List;

public class DeviceControlIntent extends BaseIntent {
    /**
     * Shorthand that always sends through VoiceService's authorized start.
     */
    public static void switchMusic(boolean play) {
        switchMusic(play, true);
    }

    public static void switchMusic(boolean play, boolean isNeededBgAuth) {
        Context context = VoiceService.getContext();
        // Playback counts as on when either the system setting or the stored config flag says so.
        boolean DMMusicPlaying = (Settings.System.getInt(context.getContentResolver(), "DMMusicPlaying", 0) == 1) || ConfigManager.getInstance().getBoolean("DMMusicPlaying", false);
        // The same intent is sent for both play and pause, so it goes out only when the recorded
        // state differs from the requested one; with play true and music already on, nothing is
        // sent.
        if (DMMusicPlaying != play) {
            try {
                Intent intent = new Intent("com.elvator.music.switchplayerstate");
                intent.setPackage("com.elvator.music");
                if (isNeededBgAuth) {
                    VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String describe(Context context) {
        if ("INSTRUCTION".equals(this.operation)) {
            String insType = this.result.getParam("insType");
            if ("music_pause".equals(insType)) {
                // When the in-app player can resume, the pause request goes to the external music
                // app instead and no text is returned.
                if (AudioPlayer.getInstance().canResume()) {
                    switchMusic(false);
                    return null;
                }
                AudioPlayer.getInstance().pause();
                return colorText("\u5df2\u6682\u505c\uff01", "#7FFF00");
            } else if ("music_resume".equals(insType)) {
                // State 2 resumes the in-app player, state 1 only replies, and any other state
                // hands the resume to the external music app.
                int state = AudioPlayer.getInstance().getPlayState();
                if (state == 2) {
                    AudioPlayer.getInstance().resume();
                    return colorText("\u5df2\u7ee7\u7eed\u64ad\u653e\uff01", "#7FFF00");
                } else if (state == 1) {
                    return colorText("\u97f3\u9891\u6b63\u5728\u64ad\u653e\uff01", "#F45736");
                } else {
                    switchMusic(true);
                    return null;
                }
            }

        } else if ("translateLastspeaktext".equals(operation)) {
            AccessTask task = new AccessTask(TaskType.getLastSpeakText);
            // Sends the task as JSON through ConfigManager with no callback and uses the returned
            // string directly; an empty reply returns a fixed message instead.
            String resultText = ConfigManager.getInstance().sendCommand(JSON.toJSONString(task), (CommandCallback) null);
            if (TextUtils.isEmpty(resultText))
                return "\u5185\u5bb9\u4e3a\u7a7a";

            NumberParser.ignore(resultText);
        } else if ("change_inputmethod".equals(operation)) {
            LaunchHelper.showInputMethodPicker2(context);
        } else if ("open_accessibility".equals(operation)) {
            Intent service = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Needed to start an activity from a context that may not be an Activity.
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = context.getPackageManager();
            // If no activity can handle the settings intent, the generic handler from BaseIntent
            // answers instead.
            List<ResolveInfo> intents = pm.queryIntentActivities(service, 0);
            if (intents == null || intents.isEmpty()) {
                return super.describe(context);
            } else {
                LaunchHelper.launchWithIntent(context, service);
            }
        } else if ("photo_describing".equals(operation)
                || "photo_ocr".equals(operation)) {
            STFuntions function;
            if ("photo_describing".equals(operation))
                function = STFuntions.DESCRIBING_PICTURE;
            else
                function = STFuntions.FULL_SCREEN_OCR;
            OCRCameraActivity.start(context, function);
        }
        return "";
    }
}
