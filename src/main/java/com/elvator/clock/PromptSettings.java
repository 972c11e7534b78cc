/*
 * Builds the settings screen and the summary text for how each clock mode prompts: vibration,
 * sound effect, spoken content and spoken prefix. Everything is stored in ClockPrefs under
 * per-mode keys. Modes 0 to 4 each map to their own keys through the get*Key switches, and modes 1
 * to 3 also have a human-voice theme key and a time-mode name. showPromptSettings lists toggle
 * rows whose clicks flip a stored boolean and speak the new status. The summary methods read the
 * same keys and join localized labels. For modes 1 to 3 the speak key holds an int, where 2 means
 * off; for modes 0 and 4 it holds a boolean.
 */
package com.elvator.clock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.clock.bean.ClockAlarm;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class PromptSettings {

    /**
     * Each label has two string variants, chosen by whether it starts the summary (sb empty) or
     * follows earlier labels. For types other than 0 and 4, the prefix label is added when prefix
     * is on, then "+" and the speak status unless the stored int is 2 (default 1). For types 0 and
     * 4 the prefix flag is ignored and the voice label depends on a boolean (default true). For
     * example, type 1 with only the effect on and speak 1 gives the first sound label, "+", then
     * getSpeakStatus(1).
     */
    private static String buildPromptSummary(int type, boolean vibrate,
                                             boolean effect, boolean prefix) {
        Context context = PhoneApp.instance;
        StringBuilder sb = new StringBuilder();
        if (vibrate) {
            sb.append(context.getString(R.string.vibration));
        }
        if (effect) {
            sb.append(context.getString(sb.length() == 0 ? R.string.sound_1
                    : R.string.sound));
        }
        if (type != 0 && type != 4) {
            if (prefix) {
                sb.append(context.getString(sb.length() == 0 ? R.string.prefix
                        : R.string.prefix_1));
            }
            if (ClockPrefs.getInstance().getInt(getSpeakKey(type), 1) != 2) {
                if (sb.length() != 0) {
                    sb.append("+");
                }
                sb.append(getSpeakStatus(type));
            }
        } else {
            if (ClockPrefs.getInstance().getBoolean(getSpeakKey(type), true)) {
                sb.append(context.getString(sb.length() == 0 ? R.string.voice
                        : R.string.voice_1));
            }
        }
        // With nothing selected, the no-prompt string is returned instead of an empty string.
        return sb.length() > 0 ? sb.toString() : context.getString(R.string.no_prompt);
    }

    /**
     * Uses the same label joining as buildPromptSummary, but takes the flags from the alarm object
     * instead of ClockPrefs and has no prefix or "+" part.
     */
    public static String getAlarmPromptSummary(ClockAlarm alarm) {
        boolean vibrate = alarm.vibrate;
        boolean effect = alarm.effect;
        boolean speak = alarm.speak;

        Context context = PhoneApp.instance;
        StringBuilder sb = new StringBuilder();
        if (vibrate) {
            sb.append(context.getString(R.string.vibration));
        }
        if (effect) {
            sb.append(context.getString(sb.length() == 0 ? R.string.sound_1
                    : R.string.sound));
        }
        if (speak) {
            sb.append(context.getString(sb.length() == 0 ? R.string.voice
                    : R.string.voice_1));
        }
        return sb.length() > 0 ? sb.toString() : context.getString(R.string.no_prompt);
    }

    /**
     * Opens a list fragment for one mode. It always shows the vibrate and effect rows. The fourth
     * row is the prefix toggle, labelled with the time-mode name, for modes 1 to 3, and the speak
     * toggle for modes 0 and 4, where getTimeModeName returns null.
     */
    public static void showPromptSettings(final CommonListActivity activity, final int mode) {
        activity.enter(new CommonListFragment(activity) {
            @Override
            public void fillListView(List<ListItem> lvModel) {
                lvModel.add(new CommandItem(R.string.prompt_mode_set1, mActivity.getString(R.string.prompt_mode_set1), getPromptValue(mode,R.string.prompt_mode_set1)));
                lvModel.add(new CommandItem(R.string.prompt_mode_set2, mActivity.getString(R.string.prompt_mode_set2), getPromptValue(mode,R.string.prompt_mode_set2)));
                String timeModeName = getTimeModeName(mode);
                if (!TextUtils.isEmpty(timeModeName)){
                    lvModel.add(new CommandItem(R.string.prompt_mode_set4, mActivity.getString(R.string.prompt_mode_set4,timeModeName), getPromptValue(mode,R.string.prompt_mode_set4)));
                }else {
                    lvModel.add(new CommandItem(R.string.prompt_mode_set3, mActivity.getString(R.string.prompt_mode_set3), getPromptValue(mode,R.string.prompt_mode_set3)));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.prompt_mode_set);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Request code 0 with result -1 (Activity.RESULT_OK) is the only case handled;
                // other results leave the settings unchanged.
                if ((requestCode == 0) && (resultCode == -1)) {
                    String selectorResult = data
                            .getStringExtra("selection");

                    // The confirmation is spoken before anything is stored, whichever option was
                    // picked.
                    Fusion.syncForceTTS(activity.getString(R.string.set_successfully_1));
                    if (TextUtils.equals(selectorResult, activity.getString(com.elvator.support.R.string.close))) {
                        // 2 is the value buildPromptSummary treats as off; 0 selects
                        // screen-reading voice; any other selection is kept as the theme name and
                        // sets the speak value to 1.
                        ClockPrefs.getInstance().putInt(getSpeakKey(mode), 2);
                    }else if (TextUtils.equals(selectorResult, activity.getString(R.string.screen_reading_voic))){
                        ClockPrefs.getInstance().putInt(getSpeakKey(mode), 0);
                    } else {
                        ClockPrefs.getInstance().putString(getThemeKey(mode), selectorResult);
                        ClockPrefs.getInstance().putInt(getSpeakKey(mode), 1);
                    }
                    mActivity.back();
                }
            }

            // Each branch reads its flag with default true and stores the inverse. The spoken
            // status is read back after the write, so it announces the new state. The list is then
            // refreshed so the row values follow.
            @Override
            public void onCmdItemClicked(CommandItem clickedItem) {
                int cmdStrId = clickedItem.cmdStrId;
                if (cmdStrId == R.string.prompt_mode_set1) {
                    boolean vibrate = ClockPrefs.getInstance().getBoolean(getVibrateKey(mode),true);
                    ClockPrefs.getInstance().putBoolean(getVibrateKey(mode),!vibrate);
                    ConfigManager.getInstance().speak(getVibrateStatus(mode));
                } else if (cmdStrId == R.string.prompt_mode_set2) {
                    boolean effect = ClockPrefs.getInstance().getBoolean(getEffectKey(mode),true);
                    ClockPrefs.getInstance().putBoolean(getEffectKey(mode),!effect);
                    ConfigManager.getInstance().speak(getEffectStatus(mode));
                } else if (cmdStrId == R.string.prompt_mode_set3) {
                    boolean speak = ClockPrefs.getInstance().getBoolean(getSpeakKey(mode),true);
                    ClockPrefs.getInstance().putBoolean(getSpeakKey(mode),!speak);
                    ConfigManager.getInstance().speak(getSpeakStatus(mode));
                } else if (cmdStrId == R.string.prompt_mode_set4){
                    boolean prefix = ClockPrefs.getInstance().getBoolean(getPrefixKey(mode),true);
                    ClockPrefs.getInstance().putBoolean(getPrefixKey(mode),!prefix);
                    ConfigManager.getInstance().speak(getPrefixStatus(mode));
                }
                refreshFragment();
            }
        });
    }
    
    /**
     * Maps a row's string id to that row's current status text; any other id gives an empty
     * string.
     */
    private static String getPromptValue(int mode,int cmdStrId){
        if (cmdStrId == R.string.prompt_mode_set1){
            return getVibrateStatus(mode);
        } else if (cmdStrId == R.string.prompt_mode_set2){
            return getEffectStatus(mode);
        } else if (cmdStrId == R.string.prompt_mode_set3){
            return getSpeakStatus(mode);
        } else if (cmdStrId == R.string.prompt_mode_set4){
            return getPrefixStatus(mode);
        }
        return "";
    }

    /**
     * Like the other key switches below, returns null for modes outside 0 to 4.
     */
    private static String getEffectKey(int mode) {
        switch (mode){
            case 0:
                return "clockEffect";
            case 1:
                return "reportEffect";
            case 2:
                return "toEffect";
            case 3:
                return "timeKeeperEffect";
            case 4:
                return "timeScheduleEffect";
        }
        return null;
    }

    private static String getVibrateKey(int mode) {
        switch (mode){
            case 0:
                return "clockVibrate";
            case 1:
                return "reportVibrate";
            case 2:
                return "toVibrate";
            case 3:
                return "timeKeeperVibrate";
            case 4:
                return "timeScheduleVibrate";
        }
        return null;
    }

    private static String getSpeakKey(int mode) {
        switch (mode){
            case 0:
                return "clockSpeakContent";
            case 1:
                return "reportSpeakContent_v1";
            case 2:
                return "toSpeakContent_v1";
            case 3:
                return "timeKeeperSpeakContent_v1";
            case 4:
                return "timeScheduleSpeakContent";
        }
        return null;
    }

    /**
     * Defined only for modes 1 to 3, which are the modes whose selection result may hold a theme
     * name; other modes get null.
     */
    public static String getThemeKey(int mode) {
        switch (mode){
            case 1:
                return "HumanVoiceTheme_ReportTime";
            case 2:
                return "HumanVoiceTheme_RevertCount";
            case 3:
                return "HumanVoiceTheme_TimeKeeper";
        }
        return null;
    }

    private static String getPrefixKey(int mode) {
        switch (mode){
            case 0:
                return "clockPrefixSpeakContent";
            case 1:
                return "reportPrefixSpeakContent";
            case 2:
                return "toPrefixSpeakContent";
            case 3:
                return "timeKeeperPrefixSpeakContent";
            case 4:
                return "timeSchedulePrefixSpeakContent";
        }
        return null;
    }

    /**
     * Non-null only for modes 1 to 3, and that null-or-not result decides which fourth row
     * fillListView adds.
     */
    private static String getTimeModeName(int mode) {
        Context context = PhoneApp.instance;
        switch (mode){
            case 1:
                return context.getString(R.string.timeshare);
            case 2:
                return context.getString(R.string.countdown);
            case 3:
                return context.getString(R.string.positive_timing);
        }
        return null;
    }
    
    /**
     * The default of true makes an unset preference show as on, matching the defaults used by the
     * toggles.
     */
    public static String getPromptSummary(int mode) {
        return buildPromptSummary(
                mode,
                ClockPrefs.getInstance().getBoolean(getVibrateKey(mode),true),
                ClockPrefs.getInstance().getBoolean(getEffectKey(mode),true),
                ClockPrefs.getInstance().getBoolean(getPrefixKey(mode),true));
    }

    /**
     * The default true here must match the toggle in onCmdItemClicked, otherwise the status shown
     * for an unset preference would disagree with the first click.
     */
    private static String getVibrateStatus(int mode){
        String statusNot = PhoneApp.instance.getString(R.string.not_selected);
        String statusSelected = PhoneApp.instance.getString(R.string.selected);
        boolean vibrate = ClockPrefs.getInstance().getBoolean(getVibrateKey(mode),true);
        return vibrate ? statusSelected : statusNot;
    }

    private static String getEffectStatus(int mode){
        String statusNot = PhoneApp.instance.getString(R.string.not_selected);
        String statusSelected = PhoneApp.instance.getString(R.string.selected);
        boolean effect = ClockPrefs.getInstance().getBoolean(getEffectKey(mode),true);
        return effect ? statusSelected : statusNot;
    }

    private static String getPrefixStatus(int mode){
        String statusNot = PhoneApp.instance.getString(R.string.not_selected);
        String statusSelected = PhoneApp.instance.getString(R.string.selected);
        boolean prefix = ClockPrefs.getInstance().getBoolean(getPrefixKey(mode),true);
        return prefix ? statusSelected : statusNot;
    }

    /**
     * Reads the speak key in two encodings: modes 0 and 4 use a boolean shown as selected or not
     * selected. The other modes go through getSpeakStatusCode, which returns 0 for them, so this
     * branch yields the screen-reading voice label.
     */
    private static String getSpeakStatus(int mode) {
        String status;
        Context context = PhoneApp.instance;
        String speakKey = getSpeakKey(mode);
        if (mode == 0 || mode == 4) {
            String statusNot = PhoneApp.instance.getString(R.string.not_selected);
            String statusSelected = PhoneApp.instance.getString(R.string.selected);
            boolean speak = ClockPrefs.getInstance().getBoolean(speakKey,true);
            status = speak ? statusSelected : statusNot;
        }else{
            int num = getSpeakStatusCode(mode);
            String closeStr = context.getString(com.elvator.support.R.string.close);
            if (num==0) {
                status = context.getString(R.string.screen_reading_voic);
            } else {
                status = closeStr;
            }
        }
        
        return status;
    }

    /**
     * Returns -1 for modes 0 and 4, whose speak setting is boolean, and 0 for every other mode.
     */
    public static int getSpeakStatusCode(int mode) {
        return (mode == 0||mode==4 ? -1 : 0);
    }
}
