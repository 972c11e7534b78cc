/*
 * Turns text into a prompt string one character at a time and hands it to SpeakServiceForApp, and
 * holds the window width and height that GestureDispatcher reads through the shared instance.
 * getPromptForChar loads the native Prompt table once, then tries CommonUtils.getPromptOrNull,
 * then the native lookup, and finally falls back to the character itself. speak joins those
 * results with commas. getInstance creates the instance lazily and fills a static map of
 * DeviceConfig entries on that first call.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.elvator.common.CommonUtils;

import java.util.HashMap;

public class PromptSpeaker {
    /** 窗口高度 */
    private int mHeight;
    /** 窗口宽度 */
    private int mWidth;

    private static boolean promptLoaded = false;

    public static String getPromptForChar(final char c) {
        final Context context = PhoneApp.instance;
        // The flag is set before loading, so the asset path is handed to Prompt.JniInit at most
        // once per process even if a later step throws; the file at that path is deleted right
        // after the JniInit call.
        if (!promptLoaded) {
            promptLoaded = true;
            final String filename = "prompts.dat";
            final String path = CommonUtils.readAsset(context, filename);
            Prompt.JniInit(path);
            AppUtils.deleteFile(path);
        }

        // The Java lookup takes precedence, and the native table is consulted only when it returns
        // null.
        final String sJavaPrompt = CommonUtils.getPromptOrNull(context, c, true, false,
                true);
        if (sJavaPrompt != null) {
            return sJavaPrompt;
        } else {
            final String sString = "" + c;
            final String sKCPrompt = Prompt.JniGetPrompt(sString, sString //
                    .length());
            // Falls back to the one-character string itself, so the result is never null.
            return sKCPrompt != null ? sKCPrompt : sString;
        }
    }

    static class DeviceConfig {
        DeviceConfig(final int width, final int height,
                final boolean verify_white_list, final int abs_px,
                final int abs_py) {
        }
    }

    private static HashMap<String, DeviceConfig> deviceConfigs = null;

    private static PromptSpeaker _instance = null;

    /**
     * Once _instance is set, calls return it at once, so the device map is built only while
     * _instance is still null.
     */
    public static PromptSpeaker getInstance() {
        if (_instance != null) {
            return _instance;
        }
        deviceConfigs = new HashMap<String, DeviceConfig>();
        deviceConfigs.put("HTC_Desire HD_htc_ace", new DeviceConfig(323, 391,
                false, 0, 0));
        deviceConfigs.put("HTC_Inspire 4G_htc_ace", new DeviceConfig(174, 247,
                false, 0, 0));
        deviceConfigs.put("HTC_HTC Incredible S_htc_vivo", new DeviceConfig(
                336, 408, false, 0, 0));
        deviceConfigs.put("ZTE_ZTE-U V880_P729CU_UNICOM", new DeviceConfig(540,
                640, true, 440, 500));
        deviceConfigs.put("ZTE_ZTE-T U880_U880", new DeviceConfig(150, 246,
                true, 446, 510));
        deviceConfigs.put("Lenovo_Lenovo A520_lenovo73_gb", new DeviceConfig(
                535, 640, true, 448, 514));
        deviceConfigs.put("HUAWEI_C8650_C8650", new DeviceConfig(298, 364,
                true, 286, 326));
        deviceConfigs.put("motorola_XT800+_cg_tita2", new DeviceConfig(514,
                612, true, 496, 558));
        deviceConfigs.put("HTC_HTC Wildfire S A510e_htc_marvel",
                new DeviceConfig(186, 238, false, 0, 0));
        deviceConfigs.put("ZTE_ZTE-C N760_N760_CHINATELECOM", new DeviceConfig(
                296, 360, true, 287, 327));
        deviceConfigs.put("Bird_HTC Inspire 4G_bird73_gb", new DeviceConfig(
                441, 537, false, 0, 0));
        deviceConfigs.put("Yusun_W708&W706_huaqin73cu_gb", new DeviceConfig(
                507, 600, true, 465, 528));
        deviceConfigs.put("HUAWEI_HUAWEI U8661_U8661", new DeviceConfig(262,
                326, false, 0, 0));
        deviceConfigs.put("Lenovo_Lenovo A65_a65cu", new DeviceConfig(330, 390,
                true, 0, 0));
        deviceConfigs.put("HTC_ZTE V889D_P772A10D", new DeviceConfig(486, 583,
                true, 468, 535));
        deviceConfigs.put("ZTE_ZTE N880E_N880E", new DeviceConfig(655, 750,
                true, 468, 535));
        deviceConfigs.put("samsung_GT-S5360_GT-S5360", new DeviceConfig(228,
                275, true, 190, 225));

        deviceConfigs.put("HTC_PC36100_htc_supersonic", new DeviceConfig(319,
                391, false, 0, 0));
        deviceConfigs.put("HTC_HTC Desire HD A9191_htc_ace", new DeviceConfig(
                323, 391, false, 0, 0));
        deviceConfigs.put("ZTE_ZTE-C N780_N780_CHINATELECOM", new DeviceConfig(
                332, 397, true, 271, 311));
        deviceConfigs.put("Bird_HTC Desire HD_bird73_gb", new DeviceConfig(431,
                530, false, 0, 0));
        deviceConfigs.put("HTC_HTC Wildfire_htc_buzz", new DeviceConfig(49, 97,
                true, 172, 202));
        deviceConfigs.put("samsung_GT-N7000_GT-N7000", new DeviceConfig(822,
                951, true, 700, 800));
        deviceConfigs.put("motorola_MB865_EDISONSEARET", new DeviceConfig(620,
                727, false, 0, 0));
        deviceConfigs.put("samsung_GT-I9000_GT-I9000", new DeviceConfig(602,
                702, false, 0, 0));
        deviceConfigs.put("ZTE_ZTE U880E_U880E", new DeviceConfig(166, 264,
                true, 466, 528));

        _instance = new PromptSpeaker();
        return _instance;
    }

    public int getHeight() {
        return this.mHeight;
    }

    /**
     * Both sizes are 0 until this is called, and GestureDispatcher.swipeDown derives its swipe
     * coordinates from them.
     */
    public void setSize(final int width, final int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public int getWidth() {
        return this.mWidth;
    }
    
    private AccessibilityManager accessibilityManager = null;

    /**
     * Looks up the accessibility system service by its name string. Creating a
     * TouchExplorationProbe runs that class's static block the first time, and the probe object
     * itself is not kept.
     */
    public void initAccessibility(final Context c) {
        this.accessibilityManager = (AccessibilityManager) c
                .getSystemService("accessibility");

        new TouchExplorationProbe(accessibilityManager);
    }
    
    public static class TouchExplorationProbe {

        static {
            c.g.a.a.a_2.a(AccessibilityManager.class,
                    "isTouchExplorationEnabled");
        }

        public TouchExplorationProbe(final AccessibilityManager accessibilityManager) {
        }
    }    

    /**
     * Each character's prompt is followed by a comma, including the last. With s = "a,b" and
     * replaceChar0x2C true, the comma is skipped and the result is prompt(a) + "," + prompt(b) +
     * ","; with false, the comma gets its own prompt. An empty s sends an empty string.
     */
    public void speak(final String sceneInVoiceType, final String s,
            final boolean replaceChar0x2C) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (!replaceChar0x2C || char1 != ',') {
                sb.append(getPromptForChar(char1)).append(',');
            }
        }
        // An empty or null scene name speaks immediately; otherwise the name must match a
        // ScenceInVoiceType constant exactly or valueOf throws IllegalArgumentException.
        if (android.text.TextUtils.isEmpty(sceneInVoiceType)) {
            SpeakServiceForApp.speakNow(sb.toString());
        } else {
            SpeakServiceForApp.speakSceneOnly(
                    com.elvator.common.ScenceInVoiceType
                            .valueOf(sceneInVoiceType), sb.toString());
        }
    }
}
