/*
 * Each getter reads one stored value through getString or getInt and falls back to a fixed
 * default; the prefix builders combine these reads into bracketed parameter strings. Key names are
 * fields that the owner may replace, and replacing them before the first read keeps reads and
 * writes on the same keys. The text-to-speech engine keys hang off PRE_PACKAGE and the Iflytek
 * keys off PRE_INVOICE_ORDINAL. Every int write also refreshes TtsParamCache, while the three
 * built-in prefixes are cached and rebuilt only by reloadPrefix.
 */
package com.elvator.support.tts;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.TtsParamCache;

import java.util.Locale;

/**
 * The voice one part of the app speaks with: the engine and, for each engine, its speaker,
 * speed, volume and pitch. The values live under keys the owner sets (set...Keys, setPRE_...);
 * without them the keys are the plain names "InVoice_Ordinal", "tts_engine_package", "role",
 * "speed", ..., "cn_role", ..., "en_role", ..., "n_engine_role", ... . Subclasses may keep the
 * values elsewhere by overriding getString, getInt, putString and putInt.
 * <p/>
 * The getters also build the parameter prefixes the speech items read from the front of a text:
 * the built-in voice's "[s..][v..][t..]..." (one per language: default, Chinese, English), the
 * Naver Clova voice's "[r..][s..][v..][t..][e..][es..]" and a text-to-speech engine's
 * "[s..][v..][t..]" with "[r..]" for a chosen voice.
 */
public class InVoicePreference {

    /**
     * The fastest speed offered for a text-to-speech engine. Speeds above 25 are played faster
     * than the engine speaks.
     */
    private static final int MAX_THIRD_TTS_SPEED = 35;

    /**
     * The text-to-speech engine used until another is chosen.
     */
    private static final String DEFAULT_THIRD_TTS = "com.google.android.tts";

    /**
     * Default Naver Clova speakers, by the phone's language; a speaker name is its language code,
     * "_" and the name the service takes.
     */
    private static final String[][] NAVER_CLOVA_DEFAULT_ROLES = {
            {"ko", "ko_nara"}, {"en", "en_clara"}, {"zh", "zh_meimei"}, {"ja", "ja_shinji"}, {"es", "es_carmen"},
    };

    /**
     * null: the values are kept by ConfigManager.
     */
    private final SharedPreferences preferences;

    /**
     * Returned whenever the stored ordinal is missing or out of range.
     */
    private final InVoiceEngine defaultEngine;

    /**
     * Also the base of the Iflytek keys, such as "InVoice_Ordinal_iflytek_speed", so replacing it
     * moves those values as well.
     */
    private String PRE_INVOICE_ORDINAL = "InVoice_Ordinal";
    /**
     * Also the base of the text-to-speech engine keys, such as "tts_engine_package_speed". Those
     * keys do not include the chosen package name, so all engines of one preference share one
     * speed, pitch, volume and voice.
     */
    private String PRE_PACKAGE = "tts_engine_package";

    /** role, speed, volume, pitch, number, word, style, effect */
    private String[] singleVoiceKeys = {"role", "speed", "volume", "pitch", "number", "word", "style", "effect"};
    /**
     * The position of each key must match the index that buildPrefix reads: 0 role, 1 speed, 2
     * volume, 3 pitch, 4 number, 5 word, 6 style and 7 effect.
     */
    private String[] doubleCNVoiceKeys = {"cn_role", "cn_speed", "cn_volume", "cn_pitch", "cn_number", "cn_word", "cn_style", "cn_effect"};
    private String[] doubleENVoiceKeys = {"en_role", "en_speed", "en_volume", "en_pitch", "en_number", "en_word", "en_style", "en_effect"};

    /** role, speed, volume, pitch, emotion, emotion strength */
    private String[] naverClovaVoiceKeys = {"n_engine_role", "n_engine_speed", "n_engine_volume", "n_engine_pitch",
            "n_engine_emotion", "n_engine_emotionstrength"};

    /**
     * null until first read or reloadPrefix. Later writes through putInt leave these values
     * unchanged until reloadPrefix runs again.
     */
    private String prefix;
    private String cnPrefix;
    private String enPrefix;

    public InVoicePreference(SharedPreferences preferences) {
        // Without the flag the voice follows the screen reader's built-in voice until an engine is
        // chosen.
        this(preferences, false);
    }

    /**
     * preferences null keeps the values with ConfigManager, in the app's shared settings.
     * offByDefault is for a voice of one use (a scene, the teleprompter, the clock): until an
     * engine is chosen it is Off and the screen reader's voice speaks. Other voices follow the
     * screen reader's built-in voice until then.
     */
    public InVoicePreference(SharedPreferences preferences, boolean offByDefault) {
        this.preferences = preferences;
        this.defaultEngine = offByDefault ? InVoiceEngine.Off : InVoiceEngine.FollowDMVoice;
    }

    // ---------------------------------------------------------------- keys

    public void setPRE_INVOICE_ORDINAL(String key) {
        PRE_INVOICE_ORDINAL = key;
    }

    public void setPRE_PACKAGE(String key) {
        PRE_PACKAGE = key;
    }

    public void setSingleVoiceKeys(String role, String speed, String volume, String pitch, String number,
            String word, String style, String effect) {
        // Replaces the whole array, so every key must be given and in the stated order.
        singleVoiceKeys = new String[]{role, speed, volume, pitch, number, word, style, effect};
    }

    /**
     * offhookVolume, the volume during a call, is not part of the voice's prefix.
     */
    public void setSingleVoiceKeys(String role, String speed, String volume, String offhookVolume, String pitch,
            String number, String word, String style, String effect) {
        setSingleVoiceKeys(role, speed, volume, pitch, number, word, style, effect);
    }

    public void setDoubleCNVoiceKeys(String role, String speed, String volume, String pitch, String number,
            String word, String style, String effect) {
        doubleCNVoiceKeys = new String[]{role, speed, volume, pitch, number, word, style, effect};
    }

    public void setDoubleCNVoiceKeys(String role, String speed, String volume, String offhookVolume, String pitch,
            String number, String word, String style, String effect) {
        setDoubleCNVoiceKeys(role, speed, volume, pitch, number, word, style, effect);
    }

    public void setDoubleENVoiceKeys(String role, String speed, String volume, String pitch, String number,
            String word, String style, String effect) {
        doubleENVoiceKeys = new String[]{role, speed, volume, pitch, number, word, style, effect};
    }

    public void setDoubleENVoiceKeys(String role, String speed, String volume, String offhookVolume, String pitch,
            String number, String word, String style, String effect) {
        setDoubleENVoiceKeys(role, speed, volume, pitch, number, word, style, effect);
    }

    public void setNaverClovaVoiceKeys(String role, String speed, String volume, String pitch, String emotion,
            String emotionStrength) {
        naverClovaVoiceKeys = new String[]{role, speed, volume, pitch, emotion, emotionStrength};
    }

    // ---------------------------------------------------------------- storage

    public String getString(String key, String defaultValue) {
        // A value stored under the key with another type gives the default instead of throwing.
        try {
            return preferences != null ? preferences.getString(key, defaultValue)
                    : ConfigManager.getInstance().getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return preferences != null ? preferences.getInt(key, defaultValue)
                    : ConfigManager.getInstance().getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void putString(String key, String value) {
        if (preferences != null) {
            // apply updates the in-memory values at once and writes them to disk in the
            // background, so the next read already sees the new value.
            preferences.edit().putString(key, value).apply();
        } else {
            ConfigManager.getInstance().putString(key, value);
        }
    }

    /**
     * A change of the built-in voice's settings also renews the speak service's cached
     * parameters.
     */
    public void putInt(String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        } else {
            ConfigManager.getInstance().putInt(key, value);
        }
        // Runs after the write, so the cache reads the new value; it runs for every int key,
        // including the engine ordinal.
        TtsParamCache.loadForKey(key);
    }

    // ---------------------------------------------------------------- engine

    /**
     * True for a voice of one use, which is Off until an engine is chosen.
     */
    boolean canBeOff() {
        return defaultEngine == InVoiceEngine.Off;
    }

    public InVoiceEngine getInVoiceEngine() {
        // -1 marks an absent key; together with the range check, an absent key or a stored 7 both
        // give defaultEngine.
        int ordinal = getInt(PRE_INVOICE_ORDINAL, -1);
        InVoiceEngine[] engines = InVoiceEngine.values();
        if (ordinal < 0 || ordinal >= engines.length) {
            return defaultEngine;
        }
        return engines[ordinal];
    }

    /**
     * Keeps the text-to-speech engine chosen before.
     */
    public void setInVoiceEngine(InVoiceEngine inVoiceEngine) {
        // Re-stores the current package. On a first call this writes the default package under
        // PRE_PACKAGE.
        setInVoiceEngine(inVoiceEngine, getThirdTtsName());
    }

    /**
     * ttsName is the package of the text-to-speech engine, for ThirdVoice.
     */
    public void setInVoiceEngine(InVoiceEngine inVoiceEngine, String ttsName) {
        // An empty or null name leaves the stored package unchanged.
        if (!TextUtils.isEmpty(ttsName)) {
            putString(PRE_PACKAGE, ttsName);
        }
        // The ordinal is written after the package, so the cache refresh that putInt triggers sees
        // both.
        putInt(PRE_INVOICE_ORDINAL, inVoiceEngine.ordinal());
    }

    // ---------------------------------------------------------------- text-to-speech engine

    public String getThirdTtsName() {
        String name = getString(PRE_PACKAGE, null);
        // Both an absent key and an empty stored name give the default package.
        return TextUtils.isEmpty(name) ? DEFAULT_THIRD_TTS : name;
    }

    public int getThirdTtsSpeed() {
        // Default 4; the speed, pitch and volume defaults here (4, 5 and 8) give "[s4][v8][t5]".
        return getInt(PRE_PACKAGE + "_speed", 4);
    }

    public void setThirdTtsSpeed(int thirdTtsSpeed) {
        putInt(PRE_PACKAGE + "_speed", thirdTtsSpeed);
    }

    public int getThirdTtsPitch() {
        return getInt(PRE_PACKAGE + "_pitch", 5);
    }

    public void setThirdTtsPitch(int thirdTtsPitch) {
        putInt(PRE_PACKAGE + "_pitch", thirdTtsPitch);
    }

    public int getThirdTtsVolume() {
        return getInt(PRE_PACKAGE + "_volume", 8);
    }

    public void setThirdTtsVolume(int thirdTtsVolume) {
        putInt(PRE_PACKAGE + "_volume", thirdTtsVolume);
    }

    /**
     * The name of the engine's voice, null for the engine's default voice.
     */
    public String getThirdTtsVoice() {
        return getString(PRE_PACKAGE + "_voice", null);
    }

    public void setThirdTtsVoice(String thirdTtsVoice) {
        putString(PRE_PACKAGE + "_voice", thirdTtsVoice);
    }

    public int getMaxThirdTtsSpeed() {
        return MAX_THIRD_TTS_SPEED;
    }

    /**
     * "[s4][v8][t5]", followed by "[r<voice>]" when a voice is chosen.
     */
    public String getThirdTtsPrefix() {
        String voice = getThirdTtsVoice();
        // Locale.ENGLISH keeps the digits ASCII whatever the phone's locale is. With a chosen
        // voice "x" the result is "[s4][v8][t5][rx]".
        return String.format(Locale.ENGLISH, "[s%d][v%d][t%d]", getThirdTtsSpeed(), getThirdTtsVolume(), getThirdTtsPitch())
                + (TextUtils.isEmpty(voice) ? "" : "[r" + voice + "]");
    }

    // ---------------------------------------------------------------- Naver Clova voice

    /**
     * role when it is a speaker of language (the phone's language code), else the default speaker
     * of that language.
     */
    public static String getNaverClovaRole(String role, String language) {
        // The first entry, "ko_nara", is the fallback for a language that has no entry.
        String defaultRole = NAVER_CLOVA_DEFAULT_ROLES[0][1];
        for (String[] entry : NAVER_CLOVA_DEFAULT_ROLES) {
            if (TextUtils.equals(entry[0], language)) {
                defaultRole = entry[1];
                break;
            }
        }
        // A stored role is kept only if it is longer than three characters and starts with the
        // same three characters as the default. For example, with language "en", a stored
        // "en_matt" is kept, while "ko_nara", "en_" and null all give "en_clara".
        if (role == null || role.length() <= 3 || !role.startsWith(defaultRole.substring(0, 3))) {
            return defaultRole;
        }
        return role;
    }

    public String getNaverClovaRole() {
        // Reading through the phone's language means a stored speaker of another language is
        // replaced when read, although the stored value itself is not overwritten.
        return getNaverClovaRole(getString(naverClovaVoiceKeys[0], null), PhoneApp.language);
    }

    public void setNaverClovaRole(String role) {
        putString(naverClovaVoiceKeys[0], role);
    }

    public int getNaverClovaSpeed() {
        return getInt(naverClovaVoiceKeys[1], 5);
    }

    public void setNaverClovaSpeed(int speed) {
        putInt(naverClovaVoiceKeys[1], speed);
    }

    public int getNaverClovaVolume() {
        return getInt(naverClovaVoiceKeys[2], 8);
    }

    public void setNaverClovaVolume(int volume) {
        putInt(naverClovaVoiceKeys[2], volume);
    }

    public int getNaverClovaPitch() {
        return getInt(naverClovaVoiceKeys[3], 5);
    }

    public void setNaverClovaPitch(int pitch) {
        putInt(naverClovaVoiceKeys[3], pitch);
    }

    /**
     * "[rko_nara][s5][v8][t5][e0][es1]": speaker, speed, volume, pitch, emotion and its strength.
     */
    public String getNaverClovaTtsPrefix() {
        // Emotion and its strength are read with defaults 0 and 1; this class has no setters for
        // them.
        return String.format(Locale.ENGLISH, "[r%s][s%d][v%d][t%d][e%d][es%d]", getNaverClovaRole(),
                getNaverClovaSpeed(), getNaverClovaVolume(), getNaverClovaPitch(),
                getInt(naverClovaVoiceKeys[4], 0), getInt(naverClovaVoiceKeys[5], 1));
    }

    // ---------------------------------------------------------------- Iflytek voice

    public String getIflytekRole() {
        // Default speaker "kim"; there is no setter for it here.
        return getString(PRE_INVOICE_ORDINAL + "_iflytek_role", "kim");
    }

    public int getIflytekSpeed() {
        return getInt(PRE_INVOICE_ORDINAL + "_iflytek_speed", 4);
    }

    public void setIflytekSpeed(int speed) {
        putInt(PRE_INVOICE_ORDINAL + "_iflytek_speed", speed);
    }

    public int getIflytekVolume() {
        return getInt(PRE_INVOICE_ORDINAL + "_iflytek_volume", 8);
    }

    public void setIflytekVolume(int volume) {
        putInt(PRE_INVOICE_ORDINAL + "_iflytek_volume", volume);
    }

    public int getIflytekPitch() {
        return getInt(PRE_INVOICE_ORDINAL + "_iflytek_pitch", 5);
    }

    public void setIflytekPitch(int pitch) {
        putInt(PRE_INVOICE_ORDINAL + "_iflytek_pitch", pitch);
    }

    // ---------------------------------------------------------------- the engine in use

    /**
     * The speed of the engine in use. The built-in voice speaks with the Naver Clova settings.
     */
    public int getCurSpeed() {
        // Off and FollowDMVoice also fall to the default branch, so they read and write the Naver
        // Clova values.
        switch (getInVoiceEngine()) {
            case ThirdVoice:
                return getThirdTtsSpeed();
            case IflytekVoice:
                return getIflytekSpeed();
            default:
                return getNaverClovaSpeed();
        }
    }

    public void setCurSpeed(int speed) {
        switch (getInVoiceEngine()) {
            case ThirdVoice:
                setThirdTtsSpeed(speed);
                break;
            case IflytekVoice:
                setIflytekSpeed(speed);
                break;
            default:
                setNaverClovaSpeed(speed);
                break;
        }
    }

    /**
     * ThirdVoice allows 0 to 35, every other engine 1 to 25, matching the speed picker in the
     * Naver Clova settings.
     */
    public int getMinSpeed() {
        return getInVoiceEngine() == InVoiceEngine.ThirdVoice ? 0 : 1;
    }

    public int getMaxSpeed() {
        return getInVoiceEngine() == InVoiceEngine.ThirdVoice ? getMaxThirdTtsSpeed() : 25;
    }

    public int getCurVolume() {
        switch (getInVoiceEngine()) {
            case ThirdVoice:
                return getThirdTtsVolume();
            case IflytekVoice:
                return getIflytekVolume();
            default:
                return getNaverClovaVolume();
        }
    }

    public void setCurVolume(int volume) {
        switch (getInVoiceEngine()) {
            case ThirdVoice:
                setThirdTtsVolume(volume);
                break;
            case IflytekVoice:
                setIflytekVolume(volume);
                break;
            default:
                setNaverClovaVolume(volume);
                break;
        }
    }

    // ---------------------------------------------------------------- built-in voice prefixes

    /**
     * Builds the built-in voice's three prefixes from the stored values; getPrefix, getCNPrefix
     * and getENPrefix return them.
     */
    public void reloadPrefix() {
        // Language codes 0, 1 and 2 select which of the three forms buildPrefix writes.
        prefix = buildPrefix(singleVoiceKeys, 0);
        cnPrefix = buildPrefix(doubleCNVoiceKeys, 1);
        enPrefix = buildPrefix(doubleENVoiceKeys, 2);
    }

    public String getPrefix() {
        // Built on the first read; a later change to the stored values needs an explicit
        // reloadPrefix.
        if (prefix == null) {
            reloadPrefix();
        }
        return prefix;
    }

    public String getCNPrefix() {
        if (cnPrefix == null) {
            reloadPrefix();
        }
        return cnPrefix;
    }

    public String getENPrefix() {
        if (enPrefix == null) {
            reloadPrefix();
        }
        return enPrefix;
    }

    /**
     * language 0 is the default voice, 1 Chinese and 2 English; the same forms as the speak
     * service's own parameters.
     */
    private String buildPrefix(String[] keys, int language) {
        // A stored speed above 25 is replaced by 6, so a stored 30 gives "[s6]"; a speed of 25 or
        // less, including negatives, passes through as it is.
        int speed = getInt(keys[1], 4);
        if (speed > 25) {
            speed = 6;
        }
        int volume = getInt(keys[2], 8);
        // Pitch is capped at 10, so a stored 12 gives "[t10]"; volume is not capped.
        int pitch = Math.min(10, getInt(keys[3], 5));
        int digits = getInt(keys[4], 0);
        int word = getInt(keys[5], 0);
        int style = getInt(keys[6], 1);
        int effect = getInt(keys[7], 0);
        // With no stored value the role is 20 for English and 3 otherwise.
        int role = getInt(keys[0], language == 2 ? 20 : 3);
        if (language == 0) {
            // With every value at its default this gives "[s4][v8][t5][n0][e0][m3][f1][h0][g1]".
            return String.format(Locale.ENGLISH, "[s%d][v%d][t%d][n%d][e%d][m%d][f%d][h%d][g1]",
                    speed, volume, pitch, digits, effect, role, style, word);
        } else if (language == 1) {
            // The Chinese form drops the [h] word value.
            return String.format(Locale.ENGLISH, "[s%d][v%d][t%d][n%d][e%d][m%d][f%d][g1]",
                    speed, volume, pitch, digits, effect, role, style);
        }
        // The English form drops [n] and [g1]; with defaults it gives
        // "[s4][v8][t5][e0][m20][f1][h0]".
        return String.format(Locale.ENGLISH, "[s%d][v%d][t%d][e%d][m%d][f%d][h%d]",
                speed, volume, pitch, effect, role, style, word);
    }
}
