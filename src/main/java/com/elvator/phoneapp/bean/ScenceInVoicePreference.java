/*
 * Holds the speech settings for one scene as a single semicolon-separated string in Config, not in
 * SharedPreferences. The constructor parses that string into fields where -1 means unset. The
 * generic getInt, getString, putInt and putString map a key to the field of the same name by
 * reflection. Every setter changes a field and then calls save, which rebuilds the whole string,
 * stores it and notifies the handler.
 */
package com.elvator.phoneapp.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvator.phoneapp.Config;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoiceHelper;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.tts.NaverTTSChecker;
import com.elvator.support.ui.CommonListFragment;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScenceInVoicePreference extends InVoicePreference {

    /**
     * -1 means no engine is stored, and getInVoiceEngine then defers to the superclass.
     */
    private int InVoice_Ordinal = -1;
    private String tts_engine_package;//TTS package name

    /**
     * These defaults are used when no third-party prefix is stored. A stored prefix that lacks a
     * tag sets the field to -1.
     */
    private int thirdTtsSpeed = 4;
    private int thirdTtsPitch = 5;
    private int thirdTtsVolume = 8;
    private String thirdTtsVoice;

    /**
     * Field names act as the keys for the reflective getInt and putInt, so renaming a field
     * changes which key it answers. -1 means unset.
     */
    private int role = -1;

    private int speed = -1;

    private int volume = -1;

    private int pitch = -1;

    private int number = -1;

    private int word = -1;

    private int style = -1;

    private int effect = -1;

    private int cn_role = -1;

    private int cn_speed = -1;

    private int cn_volume = -1;

    private int cn_pitch = -1;

    private int cn_number = -1;

    private int cn_word = -1;

    private int cn_style = -1;

    private int cn_effect = -1;

    private int en_role = -1;

    private int en_speed = -1;

    private int en_volume = -1;

    private int en_pitch = -1;

    private int en_number = -1;

    private int en_word = -1;

    private int en_style = -1;

    private int en_effect = -1;

    private int n_engine_speed = -1;

    private int n_engine_volume = -1;

    private int n_engine_pitch = -1;

    private int n_engine_emotion = -1;

    private int n_engine_emotionstrength = -1;

    private String n_engine_role;

    /**
     * Config key under which the whole string is stored.
     */
    private final String preKey;

    private CommonListFragment.RefreshRequestHandler handler;

    /**
     * Builds slots 0 to 6: engine ordinal, package:third-party prefix, default, Chinese and
     * English prefixes, a "-" placeholder, then the Naver prefix. The constructor reads these same
     * indices. The InVoiceHelper prefixes are read only after reloadPrefix has been given this
     * object.
     */
    private String getReadConf() {
        InVoiceHelper.reloadPrefix(ScenceInVoicePreference.this);
        StringBuilder readConf = new StringBuilder();
        readConf.append(getInVoiceEngine().ordinal()).append(";");
        String ttsPrefix = getThirdTtsPrefix();
        // With no package, slot 1 stays empty and the constructor skips its parsing.
        if (!TextUtils.isEmpty(tts_engine_package)) {
            // ttsName
            readConf.append(tts_engine_package).append(":").append(ttsPrefix);
        }
        readConf.append(";"); // TTS
        readConf.append(InVoiceHelper.getPrefix()).append(";");
        readConf.append(InVoiceHelper.getCNPrefix()).append(";"); // 中文
        readConf.append(InVoiceHelper.getENPrefix()).append(";"); // 英文
        // This placeholder keeps the Naver prefix at index 6.
        readConf.append("-;");
        readConf.append(getNaverClovaTtsPrefix()).append(";");
        return readConf.toString();
    }

    private String getStringValue(String readconf, String reg) {
        // Takes the first bracketed tag, non-greedy, so "[rvoiceA][s4]" with reg "r" gives
        // "voiceA". reg is used as a regex, and the method returns null when there is no match.
        Pattern pattern = Pattern.compile("\\[" + reg + "(.+?)\\]");
        Matcher match = pattern.matcher(readconf);
        if (match.find()) {
            return match.group(1);
        }
        return null;
    }

    private int getValue(String readconf, String reg) {
        // Only digits match: "[s5]" gives 5, while a missing tag or "[s-1]" gives -1. A digit run
        // beyond int range makes Integer.valueOf throw.
        Pattern pattern = Pattern.compile("\\[" + reg + "(\\d+)\\]");
        Matcher match = pattern.matcher(readconf);
        if (match.find()) {
            return Integer.valueOf(match.group(1));
        }
        return -1;
    }

    public ScenceInVoicePreference(Context context, String na) {
        this(context, na, null);
    }

    public ScenceInVoicePreference(Context context, String na, CommonListFragment.RefreshRequestHandler handler) {
        // No SharedPreferences is passed; values are kept in Config under preKey instead.
        super((SharedPreferences) null, true);
        preKey = na;
        this.handler = handler;
        String readconf = Config.getInstance().GString(preKey, null);
        // A missing or empty stored string leaves every field at its default.
        if (TextUtils.isEmpty(readconf)) {
            return;
        }
        String[] splits = readconf.split(";");
        if (splits.length < 5) {
            // error
            return;
        }
        // A non-numeric first slot or an ordinal past the enum's end throws from the constructor.
        int engineIndex = Integer.valueOf(splits[0]);
        InVoiceEngine inVoiceEngine = InVoiceEngine.values()[engineIndex];
        String ttsPrex = splits[1];
        String ttsName = null;
        if (!TextUtils.isEmpty(ttsPrex)) {
            // ttsPrex不为空
            String[] ss = ttsPrex.split(":");
            ttsName = ss[0];
            thirdTtsSpeed = getValue(ttsPrex, "s");
            thirdTtsVolume = getValue(ttsPrex, "v");
            thirdTtsPitch = getValue(ttsPrex, "t");
            thirdTtsVoice = getStringValue(ttsPrex, "r");
        }

        InVoice_Ordinal = inVoiceEngine.ordinal();
        // An empty name is stored as null so that getThirdTtsName falls back to the superclass.
        tts_engine_package = TextUtils.isEmpty(ttsName) ? null : ttsName;
        String defPreX = splits[2];
        // Tag letters: m role, s speed, v volume, t pitch, n number, h word, f style, e effect.
        // The Chinese and English slots use the same letters.
        role = getValue(defPreX, "m");
        speed = getValue(defPreX, "s");
        volume = getValue(defPreX, "v");
        pitch = getValue(defPreX, "t");
        number = getValue(defPreX, "n");
        word = getValue(defPreX, "h");
        style = getValue(defPreX, "f");
        effect = getValue(defPreX, "e");
        // 中文
        String cnPreX = splits[3];
        cn_role = getValue(cnPreX, "m");
        cn_speed = getValue(cnPreX, "s");
        cn_volume = getValue(cnPreX, "v");
        cn_pitch = getValue(cnPreX, "t");
        cn_number = getValue(cnPreX, "n");
        cn_word = getValue(cnPreX, "h");
        cn_style = getValue(cnPreX, "f");
        cn_effect = getValue(cnPreX, "e");
        // 英文
        String enPreX = splits[4];
        en_role = getValue(enPreX, "m");
        en_speed = getValue(enPreX, "s");
        en_volume = getValue(enPreX, "v");
        en_pitch = getValue(enPreX, "t");
        en_number = getValue(enPreX, "n");
        en_word = getValue(enPreX, "h");
        en_style = getValue(enPreX, "f");
        en_effect = getValue(enPreX, "e");
        int len = splits.length;
        // String.split drops trailing empty strings, so an empty Naver prefix leaves 6 slots and
        // this block is skipped.
        if(splits.length > 6){
            String n_engine_preX = splits[6];
            String reg = "\\[r(.+?)\\]";
            Pattern pattern = Pattern.compile(reg);
            Matcher match = pattern.matcher(n_engine_preX);
            if (match.find()) {
                n_engine_role = match.group(1);
            }
            n_engine_speed = getValue(n_engine_preX, "s");
            n_engine_volume = getValue(n_engine_preX, "v");
            n_engine_pitch = getValue(n_engine_preX, "t");
            n_engine_emotion = getValue(n_engine_preX, "e");
            // Because digits must follow the tag, "[es3]" fills only the strength and is not read
            // as "e".
            n_engine_emotionstrength = getValue(n_engine_preX, "es");
        }
    }

    /**
     * Each change rewrites the full string, then asks the handler, if any, to refresh.
     */
    private void save() {
        String readconf = getReadConf();
        Config.getInstance().PString(preKey, readconf);
        if (handler != null) {
            handler.onRefreshRequest(ScenceInVoicePreference.this);
        }
    }

    @Override
    public void setInVoiceEngine(InVoiceEngine inVoiceEngine, String ttsName) {
        int px = inVoiceEngine.ordinal();
        InVoice_Ordinal = px;
        tts_engine_package = ttsName;
        // save
        save();
    }

    @Override
    public String getString(String key, String defaultValue) {
        try {
            Field field = getClass().getDeclaredField(key);
            String ret = (String) field.get(ScenceInVoicePreference.this);
            if (ret != null) {
                return ret;
            }
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        try {
            Field field = getClass().getDeclaredField(key);
            // A stored -1 is read as unset and returns defaultValue, as does a lookup failure.
            int ret = field.getInt(ScenceInVoicePreference.this);
            if (ret != -1) {
                return ret;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    @Override
    public void putInt(String key, int value) {
        try {
            // save runs even when the key names no field, so the same string is rewritten and the
            // handler is still notified.
            Field field = getClass().getDeclaredField(key);
            field.setAccessible(true);
            field.setInt(ScenceInVoicePreference.this, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        save();
    }

    @Override
    public void putString(String key, String value) {
        try {
            Field field = getClass().getDeclaredField(key);
            field.setAccessible(true);
            field.set(ScenceInVoicePreference.this, value);
        } catch (Throwable e) {
        }
        save();
    }

    @Override
    public InVoiceEngine getInVoiceEngine() {
        if (InVoice_Ordinal != -1) {
            InVoiceEngine ret = InVoiceEngine.values()[InVoice_Ordinal];
            // An Iflytek engine, or a Naver engine whose checker reports invalid, is switched to
            // ThirdVoice with the Google TTS package and saved. So this getter can write to Config
            // and trigger a refresh. The ordinal changes before save calls back here, so the
            // nested call takes the plain path.
            if (ret == InVoiceEngine.IflytekVoice || (ret == InVoiceEngine.NaverClovaVoice && !NaverTTSChecker.getInstance().isValid())) {
                setInVoiceEngine(InVoiceEngine.ThirdVoice, "com.google.android.tts");
                ret = InVoiceEngine.ThirdVoice;
            }
            return ret;
        }
        return super.getInVoiceEngine();
    }

    @Override
    public String getThirdTtsName() {
        if (!TextUtils.isEmpty(tts_engine_package)) {
            return tts_engine_package;
        }
        return super.getThirdTtsName();
    }

    @Override
    public int getThirdTtsPitch() {
        // Returns the parsed value as is, which is -1 if the stored prefix lacked the tag.
        return thirdTtsPitch;
    }

    @Override
    public int getThirdTtsSpeed() {
        return thirdTtsSpeed;
    }

    @Override
    public String getThirdTtsVoice() {
        return thirdTtsVoice;
    }

    @Override
    public int getThirdTtsVolume() {
        return thirdTtsVolume;
    }

    @Override
    public void setThirdTtsPitch(int thirdTtsPitch) {
        // Each of these setters saves at once.
        this.thirdTtsPitch = thirdTtsPitch;
        save();
    }

    @Override
    public void setThirdTtsSpeed(int thirdTtsSpeed) {
        this.thirdTtsSpeed = thirdTtsSpeed;
        save();
    }

    @Override
    public void setThirdTtsVoice(String thirdTtsVoice) {
        this.thirdTtsVoice = thirdTtsVoice;
        save();
    }

    @Override
    public void setThirdTtsVolume(int thirdTtsVolume) {
        this.thirdTtsVolume = thirdTtsVolume;
        save();
    }

    /**
     * A null handler stops refresh notifications.
     */
    public void setHandler(CommonListFragment.RefreshRequestHandler handler) {
        this.handler = handler;
    }
}
