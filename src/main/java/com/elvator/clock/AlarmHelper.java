/*
 * Schedules clock alarms with AlarmManager, cancels them, and speaks clock text through the app's
 * speech manager using voice settings held in static fields. setAlarm stores the alarm in
 * AlarmStore and builds a broadcast PendingIntent for OneShotAlarm that carries the alarm as JSON.
 * It passes that intent to scheduleAlarmIntent, which tries setAlarmClock through reflection and
 * falls back to setExact or set. On API level 19 and later, setAlarm also handles a pre-alarm ten
 * minutes earlier, either scheduling it as a service or starting it at once. cancelAlarm matches
 * both the broadcast and the service PendingIntent by component, MIME type and request code 0. The
 * speak methods call initVoiceConfig first; it builds the InVoicePreference once and then
 * refreshes the engine, third-party name and Naver Clova prefix fields on every call.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.elvator.settings.SelectorWidget;
import com.elvator.common.CommonUtils;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.speakmanager.FinalSpeakManager;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;

public class AlarmHelper {
    /**
     * Null until the first initVoiceConfig call; once it is non-null, later calls only reload from
     * it instead of rebuilding.
     */
    public static InVoicePreference inVoicePreference;
    /**
     * Set by reloadVoiceConfig; speakWithMode2 and speakWithMode3 switch on it to choose a speech
     * path.
     */
    public static InVoiceEngine inVoiceEngine;
    public static String thirdTtsName;
    /**
     * Key names handed to InVoicePreference in initVoiceConfig; these fields are public and
     * non-final, but a change only takes effect if it is made before the first initVoiceConfig
     * call, because later calls never set the keys again.
     */
    public static String inVoiceOrdinalKey = "clock_InVoice_Ordinal";
    public static String ttsPackageKey = "clock_tts_engine_package";
    public static String ivTtsRoleKey = "clock_IvTTSROLEValue_b";
    public static String ivTtsSpeedKey = "clock_IvTTSSPEEDValue_b";
    public static String ivTtsVolumeKey = "clock_IvTTSVOLUMEValue_b";
    public static String ivTtsPitchKey = "clock_IvTTSPITCHValue_b";
    public static String ivTtsReadDigitKey = "clock_IvTTSREADDIGIT_b";
    public static String ivTtsReadWordKey = "clock_IvTTSREADWORD_b";
    public static String ivTtsSpeakStyleKey = "clock_IvTTSSPEAKSTYLE_b";
    public static String ivTtsVeModeKey = "clock_IvTTSVEMODE_b";

    /**
     * Keys passed to setDoubleCNVoiceKeys, in the same role, speed, volume, pitch, number, word,
     * style, effect order as the single-voice keys above.
     */
    public static String cnRoleKey = "clock_cn_role";
    public static String cnSpeedKey = "clock_cn_speed";
    public static String cnVolumeKey = "clock_cn_volume";
    public static String cnPitchKey = "clock_cn_pitch";
    public static String cnNumberKey = "clock_cn_number";
    public static String cnWordKey = "clock_cn_word";
    public static String cnStyleKey = "clock_cn_style";
    public static String cnEffectKey = "clock_cn_effect";

    /**
     * Keys passed to setDoubleENVoiceKeys, in the same order as the CN set.
     */
    public static String enRoleKey = "clock_en_role";
    public static String enSpeedKey = "clock_en_speed";
    public static String enVolumeKey = "clock_en_volume";
    public static String enPitchKey = "clock_en_pitch";
    public static String enNumberKey = "clock_en_number";
    public static String enWordKey = "clock_en_word";
    public static String enStyleKey = "clock_en_style";
    public static String enEffectKey = "clock_en_effect";

    /**
     * Keys passed to setNaverClovaVoiceKeys; this set has emotion and emotion strength in place of
     * the number, word, style and effect entries.
     */
    public static String nvEngineRole = "clock_nv_engine_role";
    public static String nvEngineSpeed= "clock_nv_engine_speed";
    public static String nvEngineVolume = "clock_nv_engine_volume";
    public static String nvEnginePitch = "clock_nv_engine_pitch";
    public static String nvEngineEmotion = "clock_nv_engine_emotion";
    public static String nvEngineEmotionStrength = "clock_nv_engine_emotionstrength";
    /**
     * Filled by reloadVoiceConfig and passed as the first argument of speakIndependentN.
     */
    public static String naverClovaPrefix;



    /**
     * Resolves the output stream from the stored "dmclock_voice_streamtype", where -1 means not
     * set. If it is unset, the accessibility stream is used when the accessibility service's
     * volume is enabled, and music otherwise. A stored accessibility value falls back to music
     * while the service is inactive. Any other stored value is returned unchanged. For example, if
     * nothing is stored and the service volume is disabled, the method returns STREAM_MUSIC.
     */
    public static int getVoiceStreamType() {
        int i = Config.getInstance().GInt("dmclock_voice_streamtype", -1);
        if(i == -1){
            if(MyAccessibilityService.isServiceVolumeEnabled()) {
                return AudioManager.STREAM_ACCESSIBILITY;
            }
            i = AudioManager.STREAM_MUSIC;
        } else if(i == AudioManager.STREAM_ACCESSIBILITY){
            if(!MyAccessibilityService.isServiceActive()){
                i = AudioManager.STREAM_MUSIC;
            }
        }
        return i;
    }

    /**
     * The alarm type is set as the intent's MIME type, which takes part in intent matching while
     * extras do not. Alarms of different types therefore get separate PendingIntents, while a
     * second alarm of the same type replaces the JSON extra through FLAG_UPDATE_CURRENT.
     * cancelAlarm rebuilds this intent to find it.
     */
    public static PendingIntent createAlarmPendingIntent(Context context, AlarmInfo alarmInfo) {
        Intent intent = new Intent(context, OneShotAlarm.class);
        intent.setType(alarmInfo.getType());
        intent.putExtra("alarmInfo", JSON.toJSONString(alarmInfo));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Splits a millisecond duration into hours, minutes and seconds, and chooses the coarsest
     * non-zero format. For example, 3,725,000 ms gives sec 3725, hour 1, min 125/60 = 2 and sec
     * 3725 % 60 = 5, so the hours string is used with 1, 2, 5. An input of 59,000 ms uses the
     * seconds-only string with 59.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long d) {
        int sec = (int) (d / 1000), hour = sec / 3600, min = (sec % 3600) / 60;
        sec %= 60;

        Context context = PhoneApp.instance;
        if (hour>0) {
            return String.format(context.getString(R.string.d_hours_d_minute), hour, min, sec);
        } else if(min>0){
            return String.format(context.getString(R.string.d_minutes_d_seco), min, sec);
        }
        else {
            return String.format(context.getString(R.string.d_seconds), sec);
        }
    }

    /**
     * Opens SelectorWidget with three selectors for year (2000–2050), month (1–12) and day (1–31),
     * each preset to today. The result returns to the activity's onActivityResult under request
     * code c. The day range stays at 31 for every month.
     */
    public static void startDatePicker(Activity context, int c) {
        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(context, SelectorWidget.class);
        intent.putExtra("SpecialForDate", true);
        intent.putExtra("Selectors", 3);

        intent.putExtra("StartValue1", 2000);
        intent.putExtra("EndValue1", 2050);
        intent.putExtra("CurrentValue1", calendar.get(Calendar.YEAR));
        intent.putExtra("CounterPrompt1", context.getString(R.string.please_set_the_year));

        intent.putExtra("StartValue2", 1);
        intent.putExtra("EndValue2", 12);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1–12 range.
        intent.putExtra("CurrentValue2", calendar.get(Calendar.MONTH) + 1);
        intent.putExtra("CounterPrompt2", context.getString(R.string.please_set_the_mont));

        intent.putExtra("StartValue3", 1);
        intent.putExtra("EndValue3", 31);
        intent.putExtra("CurrentValue3", calendar.get(Calendar.DATE));
        intent.putExtra("CounterPrompt3", context.getString(R.string.please_set_the_day));

        context.startActivityForResult(intent, c);
    }

    /**
     * Schedules exactly one wake-up at triggerTime. On API 21+ it first tries setAlarmClock
     * through reflection, using the same PendingIntent as both the operation and the show intent.
     * If anything there throws, the flag stays false and it falls back to setExact (API 19+) or
     * set, both with RTC_WAKEUP.
     */
    @SuppressLint("NewApi")
    public static void scheduleAlarmIntent(Context context, long triggerTime, PendingIntent intent) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean setAlarmClockSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> cAlarmClockInfo = Class.forName("android.app.AlarmManager$AlarmClockInfo");
                Constructor<?> cc = cAlarmClockInfo.getConstructor(long.class, PendingIntent.class);
                Object instance = cc.newInstance(triggerTime, intent);

                Method method = AlarmManager.class.getDeclaredMethod("setAlarmClock", cAlarmClockInfo, PendingIntent.class);
                method.invoke(alarmMgr, instance, intent);

                setAlarmClockSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The 0, 0 arguments fill the hour and minute slots only; this line records which
        // scheduling path was taken.
        logAlarmTime("====setAlarmClockSuccess:"+setAlarmClockSuccess, 0,0);
        if (!setAlarmClockSuccess) {
            if (isKitKatOrLater()) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerTime, intent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, intent);
            }
        }
    }

    /**
     * Schedules the AlarmService start at triggerTime. On a restricted ROM without background
     * permission it returns without scheduling anything, and setAlarm is not told. cancelAlarm can
     * only remove this PendingIntent if the intent from AlarmService.createAlarmIntent matches one
     * aimed at AlarmService with the same type.
     */
    public static void scheduleAlarmService(Context context, long triggerTime, AlarmInfo alarmInfo) {
        if(CommonUtils.isRestrictedRom() && !CommonUtils.hasBackgroundPermission()) return;
        PendingIntent pi = PendingIntent.getService(context, 0, AlarmService.createAlarmIntent(context, triggerTime, alarmInfo), PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarmIntent(context, triggerTime, pi);
   }

    /**
     * Rebuilds the broadcast and service intents with the same component, type and request code 0
     * that were used when scheduling. AlarmManager.cancel can then match them, since extras are
     * ignored in that match. After both cancels, every stored alarm of that type is removed from
     * AlarmStore.
     */
    public static void cancelAlarm(Context context, String type) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, OneShotAlarm.class);
        intent.setType(type);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);

        Intent intent2 = new Intent(context, AlarmService.class);
        intent2.setType(type);
        PendingIntent pi2 = PendingIntent.getService(context, 0,
                intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi2);
        
        AlarmStore.getInstance(context).removeAlarmsOfType(type);
    }
    
    /**
     * Appends a line only when clocklog.txt already exists at the root of external storage; the
     * file is never created here, so logging stays off until the file is present. For example, the
     * prefix "pre alarm at:X" with 7 and 50 writes "pre alarm at:X:hour=7,:minute=50".
     * IOExceptions are printed and ignored.
     */
    public static void logAlarmTime(String prefix, int hour, int minute){
        File file = new File(Environment.getExternalStorageDirectory(), "clocklog.txt");
        if(file.exists()){
            try {
                FileWriter writer = new FileWriter(file, true);
                writer.append(prefix);
                writer.append(":hour="+String.valueOf(hour));
                writer.append(",");
                writer.append(":minute="+String.valueOf(minute));
                writer.append("\n");

                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Flips the boolean stored under key, where the default applies if it is unset. The item's
     * description and the spoken prompt describe the new state: if the old value was true, the
     * description becomes "close" and the switch-off prompt is spoken. refreshModel then redraws
     * the list with the updated cmdDes.
     */
    public static void toggleSwitchOption(String key, boolean defValue, CommonListFragment commonListFragment, CommandItem cmdItem) {
        Context context = commonListFragment.getActivity();
        boolean b = ConfigManager.getInstance().getBoolean(key, defValue);
        ConfigManager.getInstance().putBoolean(key, !b);
        cmdItem.cmdDes = context.getString(b ? com.elvator.support.R.string.close : com.elvator.support.R.string.open);
        ConfigManager.getInstance().speakPrompt(context.getString(b ? com.elvator.support.R.string.value_switch_off
                : com.elvator.support.R.string.value_switch_on));
        commonListFragment.refreshModel();
    }

    /**
     * Returns a partial wake lock, which keeps the CPU running while the screen may turn off. It
     * is not acquired here, so the caller must acquire it and release it.
     */
    public static PowerManager.WakeLock newWakeLock2(Context ctx, String tag) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }
    /**
     * On the first call it creates the preference with the clock_* key sets and then loads it.
     * Every later call skips construction and only reloads, so the key fields are read just once.
     */
    public static void initVoiceConfig(){
        if (inVoicePreference !=null){
            reloadVoiceConfig();
            return;
        }

        inVoicePreference = new InVoicePreference((SharedPreferences) null, true);
        inVoicePreference.setPRE_INVOICE_ORDINAL(inVoiceOrdinalKey);
        inVoicePreference.setPRE_PACKAGE(ttsPackageKey);
        inVoicePreference.setSingleVoiceKeys(ivTtsRoleKey, ivTtsSpeedKey, ivTtsVolumeKey, ivTtsPitchKey, ivTtsReadDigitKey, ivTtsReadWordKey, ivTtsSpeakStyleKey, ivTtsVeModeKey);
        inVoicePreference.setDoubleCNVoiceKeys(cnRoleKey, cnSpeedKey, cnVolumeKey, cnPitchKey, cnNumberKey, cnWordKey, cnStyleKey, cnEffectKey);
        inVoicePreference.setDoubleENVoiceKeys(enRoleKey, enSpeedKey, enVolumeKey, enPitchKey, enNumberKey, enWordKey, enStyleKey, enEffectKey);
        inVoicePreference.setNaverClovaVoiceKeys(nvEngineRole,nvEngineSpeed,nvEngineVolume,nvEnginePitch,nvEngineEmotion, nvEngineEmotionStrength);
        reloadVoiceConfig();
    }


    /**
     * triggerTime is treated as epoch milliseconds, for both Calendar and RTC_WAKEUP. On API 19+ a
     * pre-alarm ten minutes earlier is scheduled through AlarmService if that moment is still
     * ahead and the device is not marked; otherwise AlarmService starts at once with that time.
     * For example, with a target of 08:00 at 07:55, the pre-alarm time 07:50 has passed, so
     * startAlarm runs now. The main OneShotAlarm broadcast is then always scheduled at the exact
     * target.
     */
    public static void setAlarm(Context context, AlarmInfo alarmInfo) {
        final long triggerTime = alarmInfo.getTargetTime();
        
        if(isKitKatOrLater()) {
            // Pre-alarm ten minutes before the target time
            Calendar currentCal = Calendar.getInstance();
            Calendar alarmCal = Calendar.getInstance();
            alarmCal.setTimeInMillis(triggerTime);
            alarmCal.add(Calendar.MINUTE, -10);
            logAlarmTime("pre alarm at:"+alarmCal.getTimeInMillis(), alarmCal.get(Calendar.HOUR_OF_DAY),
                    alarmCal.get(Calendar.MINUTE));
            
            if (alarmCal.after(currentCal) && !isSpecialDeviceMarked()) {
                scheduleAlarmService(context, alarmCal.getTimeInMillis(), alarmInfo);
            } else {
                AlarmService.startAlarm(context, alarmCal.getTimeInMillis(), alarmInfo);
            }
        }

        AlarmStore.getInstance(context).addAlarm(context, alarmInfo);
        PendingIntent pi = createAlarmPendingIntent(context, alarmInfo);
        scheduleAlarmIntent(context, triggerTime, pi);
    }

    /**
     * Returns silently when no speech manager exists. The stream is resolved before the voice
     * config is refreshed. The third-party path prepends that engine's prefix to the text, and
     * Naver Clova uses the cached prefix. Any other engine goes to speakNow, which receives no
     * stream. This method differs from speakWithMode3 only in passing 2 where that one passes 3,
     * and in using speakNow instead of speakNowToEnd.
     */
    public static void speakWithMode2(final Context context, String text) {
        FinalSpeakManager speakManager = SpeakServiceForApp.speakManager;
        if (speakManager == null) {
            return;
        }

        int stream = getVoiceStreamType();
        initVoiceConfig();
        switch (inVoiceEngine) {
            case ThirdVoice:
                speakManager.speakWithThirdTts(
                        thirdTtsName,
                        inVoicePreference.getThirdTtsPrefix()
                        + text,
                        2,
                        null, stream);
                break;
            case FollowDMVoice:
                speakManager
                        .speakIndependent(
                                null,
                                null,
                                text,
                                2,
                                null, stream);
                break;
            case NaverClovaVoice:
                speakManager.speakIndependentN(naverClovaPrefix, text, 2, null,stream);
                break;
            default:
                SpeakServiceForApp.speakNow(text);
                break;
        }
    }

    /**
     * SDK_INT > 18 means API 19 and later. This gates setExact, which AlarmManager provides from
     * API 19 on, and the pre-alarm in setAlarm.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT > 18;
    }
    /**
     * Same dispatch as speakWithMode2, but passes 3 to each speech manager call and uses
     * speakNowToEnd in the default case.
     */
    public static void speakWithMode3(final Context context, String text) {
        FinalSpeakManager speakManager = SpeakServiceForApp.speakManager;
        if (speakManager == null) {
            return;
        }


        int stream = getVoiceStreamType();
        initVoiceConfig();
        switch (inVoiceEngine) {
            case ThirdVoice:
                speakManager.speakWithThirdTts(
                        thirdTtsName,
                        inVoicePreference.getThirdTtsPrefix()
                        + text,
                        3,
                        null, stream);
                break;
            case FollowDMVoice:
                speakManager
                        .speakIndependent(
                                null,
                                null,
                                text,
                                3,
                                null, stream);
                break;
            case NaverClovaVoice:
                speakManager.speakIndependentN(naverClovaPrefix, text, 3, null,stream);
                break;
            default:
                SpeakServiceForApp.speakNowToEnd(text);
                break;
        }
    }
    
    /**
     * Returns true when the flag is already stored, or when the device model equals the fixed key
     * string. In the second case it also stores the flag, so later calls skip the model check. A
     * marked device never schedules the pre-alarm service in setAlarm; it starts it immediately
     * instead.
     */
    public static boolean isSpecialDeviceMarked() {
        ClockPrefs pm = ClockPrefs.getInstance();
        final String key = "GiONEE_W909_W909";
        boolean out = pm.getBoolean(key, false);
        if(out) return true;
        if(key.equals(CommonUtils.getDeviceModel())){
            out = true;
            markSpecialDevice();
        }
        return out;
    }

    public static void markSpecialDevice() {
        ClockPrefs pm = ClockPrefs.getInstance();
        // Must stay identical to the key in isSpecialDeviceMarked, or the stored flag is never
        // read.
        final String key = "GiONEE_W909_W909";
        pm.putBoolean(key, true);
    }  

    /**
     * Dereferences inVoicePreference without a check, so it may only run after initVoiceConfig has
     * created it. The prefix is reloaded first so the getters that follow read current values.
     */
    public static void reloadVoiceConfig(){
        inVoicePreference.reloadPrefix();
        inVoiceEngine = inVoicePreference.getInVoiceEngine();
        thirdTtsName = inVoicePreference.getThirdTtsName();
        inVoicePreference.getPrefix();
        inVoicePreference.getCNPrefix();
        inVoicePreference.getENPrefix();
        naverClovaPrefix = inVoicePreference.getNaverClovaTtsPrefix();
    }

}
