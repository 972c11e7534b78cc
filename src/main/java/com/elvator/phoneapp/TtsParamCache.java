/*
 * Builds and caches the parameter string for a speech engine, one for each pair of key set and
 * language index 0 to 2. The key sets are defaultKeys, qqKeys, tiktokKeys and ocrKeys, in allKeys
 * order. Each set holds nine Config keys per language, which buildParamString reads with defaults
 * and formats into bracketed tokens. getParam fills a cache cell lazily, loadForKey rebuilds one
 * cell when one of its keys changes, and clearCache empties all twelve.
 */
package com.elvator.phoneapp;

import java.util.Locale;

/**
 * TTS参数构建缓存。
 */
public class TtsParamCache {

    // 缓存数组：[keyIndex][langIndex] → 参数字符串（null 表示未命中）
    private static String[][] valueCache = new String[4][3];
    /**
     * Guards the writes in clearCache and loadForKey. getParam reads and fills cells without
     * taking it.
     */
    private static Object cacheLock = new Object();

    /**
     * Every key array shares one column layout, as read by buildParamString: 0 role, 1 speed, 2
     * volume, 4 pitch, 5 digits, 6 repeat, 7 style, 8 ve. Column 3 is not read there.
     */
    public static final String[][] defaultKeys = {
        { "IvTTSROLEValue", "IvTTSSPEEDValue", "IvTTSVOLUMEValue", "phoneoffhook_volume", "IvTTSPITCHValue", "IvTTSREADDIGIT", "IvTTSREADWORD", "IvTTSSPEAKSTYLE", "IvTTSVEMODE" },
        { "CNIvTTSROLEValue", "CNIvTTSSPEEDValue", "CNIvTTSVOLUMEValue", "CNphoneoffhook_volume", "CNIvTTSPITCHValue", "CNIvTTSREADDIGIT", "CNIvTTSREADWORD", "CNIvTTSSPEAKSTYLE", "CNIvTTSVEMODE" },
        { "ENIvTTSROLEValue", "ENIvTTSSPEEDValue", "ENIvTTSVOLUMEValue", "ENphoneoffhook_volume", "ENIvTTSPITCHValue", "ENIvTTSREADDIGIT", "ENIvTTSREADWORD", "ENIvTTSSPEAKSTYLE", "ENIvTTSVEMODE" },
    };
    static final String[][] qqKeys = {
        { "QQIvTTSROLEValue", "QQIvTTSSPEEDValue", "QQIvTTSVOLUMEValue", "QQphoneoffhook_volume", "QQIvTTSPITCHValue", "QQIvTTSREADDIGIT", "QQIvTTSREADWORD", "QQIvTTSSPEAKSTYLE", "QQIvTTSVEMODE" },
        { "QQCNIvTTSROLEValue", "QQCNIvTTSSPEEDValue", "QQCNIvTTSVOLUMEValue", "QQCNphoneoffhook_volume", "QQCNIvTTSPITCHValue", "QQCNIvTTSREADDIGIT", "QQCNIvTTSREADWORD", "QQCNIvTTSSPEAKSTYLE", "QQCNIvTTSVEMODE" },
        { "QQENIvTTSROLEValue", "QQENIvTTSSPEEDValue", "QQENIvTTSVOLUMEValue", "QQENphoneoffhook_volume", "QQENIvTTSPITCHValue", "QQENIvTTSREADDIGIT", "QQENIvTTSREADWORD", "QQENIvTTSSPEAKSTYLE", "QQENIvTTSVEMODE" },
    };
    static final String[][] tiktokKeys = {
        { "TIKTOKIvTTSROLEValue", "TIKTOKIvTTSSPEEDValue", "TIKTOKIvTTSVOLUMEValue", "TIKTOKphoneoffhook_volume", "TIKTOKIvTTSPITCHValue", "TIKTOKIvTTSREADDIGIT", "TIKTOKIvTTSREADWORD", "TIKTOKIvTTSSPEAKSTYLE", "TIKTOKIvTTSVEMODE" },
        { "TIKTOKCNIvTTSROLEValue", "TIKTOKCNIvTTSSPEEDValue", "TIKTOKCNIvTTSVOLUMEValue", "TIKTOKCNphoneoffhook_volume", "TIKTOKCNIvTTSPITCHValue", "TIKTOKCNIvTTSREADDIGIT", "TIKTOKCNIvTTSREADWORD", "TIKTOKCNIvTTSSPEAKSTYLE", "TIKTOKCNIvTTSVEMODE" },
        { "TIKTOKENIvTTSROLEValue", "TIKTOKENIvTTSSPEEDValue", "TIKTOKENIvTTSVOLUMEValue", "TIKTOKENphoneoffhook_volume", "TIKTOKENIvTTSPITCHValue", "TIKTOKENIvTTSREADDIGIT", "TIKTOKENIvTTSREADWORD", "TIKTOKENIvTTSSPEAKSTYLE", "TIKTOKENIvTTSVEMODE" },
    };
    static final String[][] ocrKeys = {
        { "OCRIvTTSROLEValue", "OCRIvTTSSPEEDValue", "OCRIvTTSVOLUMEValue", "OCRphoneoffhook_volume", "OCRIvTTSPITCHValue", "OCRIvTTSREADDIGIT", "OCRIvTTSREADWORD", "OCRIvTTSSPEAKSTYLE", "OCRIvTTSVEMODE" },
        { "OCRCNIvTTSROLEValue", "OCRCNIvTTSSPEEDValue", "OCRCNIvTTSVOLUMEValue", "OCRCNphoneoffhook_volume", "OCRCNIvTTSPITCHValue", "OCRCNIvTTSREADDIGIT", "OCRCNIvTTSREADWORD", "OCRCNIvTTSSPEAKSTYLE", "OCRCNIvTTSVEMODE" },
        { "OCRENIvTTSROLEValue", "OCRENIvTTSSPEEDValue", "OCRENIvTTSVOLUMEValue", "OCRENphoneoffhook_volume", "OCRENIvTTSPITCHValue", "OCRENIvTTSREADDIGIT", "OCRENIvTTSREADWORD", "OCRENIvTTSSPEAKSTYLE", "OCRENIvTTSVEMODE" },
    };
    // 4个 keyIndex 顺序：0=default, 1=qq, 2=tiktok, 3=ocr
    static final String[][][] allKeys = { defaultKeys, qqKeys, tiktokKeys, ocrKeys };

    /**
     * 获取语音参数字符串。
     * 缓存命中时直接返回；未命中时构建并缓存。
     */
    public static String getParam(int keyIndex, int langIndex) {
        // keyIndex must be 0 to 3 and langIndex 0 to 2, or the array access throws.
        if (valueCache[keyIndex][langIndex] == null) {
            valueCache[keyIndex][langIndex] = buildParamString(keyIndex, langIndex);
        }
        return valueCache[keyIndex][langIndex];
    }

    /**
     * 清除所有缓存。
     */
    public static void clearCache() {
        synchronized (cacheLock) {
            for (int k = 0; k < 4; k++) {
                for (int l = 0; l < 3; l++) {
                    valueCache[k][l] = null;
                }
            }
        }
    }

    /**
     * 根据 key 前缀定位 (keyIndex, langIndex)，在同步块内重建该项缓存。
     */
    public static void loadForKey(String key) {
        if (key == null) return;
        int ki = -1, li = -1;
        // startsWith anchors at the start, so "CNIvTTS..." never matches "IvTTS". Example:
        // "QQENIvTTSSPEEDValue" fails every test before "QQENIvTTS" and maps to (1, 2). Column-3
        // keys lack the "IvTTS" stem. Only the two default-set ones are matched explicitly; the
        // others return here, and buildParamString never reads that column anyway.
        if (key.startsWith("IvTTS") || key.equals(allKeys[0][0][3])) { ki = 0; li = 0; }
        else if (key.startsWith("CNIvTTS") || key.equals(allKeys[0][1][3])) { ki = 0; li = 1; }
        else if (key.startsWith("ENIvTTS")) { ki = 0; li = 2; }
        else if (key.startsWith("QQIvTTS")) { ki = 1; li = 0; }
        else if (key.startsWith("QQCNIvTTS")) { ki = 1; li = 1; }
        else if (key.startsWith("QQENIvTTS")) { ki = 1; li = 2; }
        else if (key.startsWith("OCRIvTTS")) { ki = 3; li = 0; }
        else if (key.startsWith("OCRCNIvTTS")) { ki = 3; li = 1; }
        else if (key.startsWith("OCRENIvTTS")) { ki = 3; li = 2; }
        else if (key.startsWith("TIKTOKIvTTS")) { ki = 2; li = 0; }
        else if (key.startsWith("TIKTOKCNIvTTS")) { ki = 2; li = 1; }
        else if (key.startsWith("TIKTOKENIvTTS")) { ki = 2; li = 2; }
        // A key outside every set leaves the cache unchanged.
        if (ki < 0) return;
        synchronized (cacheLock) {
            valueCache[ki][li] = buildParamString(ki, li);
        }
    }

    private static String buildParamString(int keyIndex, int langIndex) {
        String[] keys = allKeys[keyIndex][langIndex];
        int speed = Config.getInstance().GInt(keys[1], 4);
        // A speed above 25 is replaced with 6, not capped at 25. Pitch is capped at 10, and
        // neither has a lower bound. The role default is 20 for langIndex 2 and 3 otherwise.
        if (speed > 25) speed = 6;
        int volume = Config.getInstance().GInt(keys[2], 8);
        int pitch = Config.getInstance().GInt(keys[4], 5);
        if (pitch > 10) pitch = 10;
        int ve = Config.getInstance().GInt(keys[8], 0);
        int style = Config.getInstance().GInt(keys[7], 1);
        int repeat = Config.getInstance().GInt(keys[6], 0);
        int role = Config.getInstance().GInt(keys[0], langIndex == 2 ? 20 : 3);
        int digits = Config.getInstance().GInt(keys[5], 0);

        // When Config returns every default, language 0 gives
        // "[s4][v8][t5][n0][e0][m3][f1][h0][g1]". Language 1 drops the [h] token, and language 2
        // drops [n] and [g1], giving "[s4][v8][t5][e0][m20][f1][h0]".
        if (langIndex == 0) {
            return String.format(Locale.ENGLISH, "[s%d][v%d][t%d][n%d][e%d][m%d][f%d][h%d][g1]",
                    speed, volume, pitch, digits, ve, role, style, repeat);
        } else if (langIndex == 1) {
            return String.format(Locale.ENGLISH, "[s%d][v%d][t%d][n%d][e%d][m%d][f%d][g1]",
                    speed, volume, pitch, digits, ve, role, style);
        } else if (langIndex == 2) {
            return String.format(Locale.ENGLISH, "[s%d][v%d][t%d][e%d][m%d][f%d][h%d]",
                    speed, volume, pitch, ve, role, style, repeat);
        }
        return null;
    }
}
