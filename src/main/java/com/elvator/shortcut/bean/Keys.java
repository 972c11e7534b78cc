/*
 * Lists the key actions a function can be bound to, each with a key code, a key type and a label.
 * getKeys turns a key report from the input method into a constant by matching both numbers. The
 * same code appears under several types, so the pair, not the code alone, identifies an action.
 * getName gives the label shown in the settings list.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import com.elvator.phoneapp.kc.R;

/**
 * The physical key actions of the keyboard phones that can be bound to functions. Each is a key
 * code (KeyEvent.KEYCODE_*, or the volume down+up chord code) and the key type the input method
 * reports with it: 2 double press, 3 long press, 6 pressed while F3 is held, 9 pressed while F2
 * is held (named as the answer key plus a key). Stored bindings are keyed by the constant name, and
 * KeyShortcutSettingsList indexes its search keys by ordinal, so names and order must stay.
 */
public enum Keys {
    /**
     * Codes 7 to 22 are KEYCODE_0 to 9, STAR, POUND and DPAD_UP, DOWN, LEFT and RIGHT; each group
     * below reuses them with its own key type.
     */
    STF2KeyPlus0(7, 9, R.string.answer_key_plus_0),
    STF2KeyPlus1(8, 9, R.string.answer_key_plus_1),
    STF2KeyPlus2(9, 9, R.string.answer_key_plus_2),
    STF2KeyPlus3(10, 9, R.string.answer_key_plus_3),
    STF2KeyPlus4(11, 9, R.string.answer_key_plus_4),
    STF2KeyPlus5(12, 9, R.string.answer_key_plus_5),
    STF2KeyPlus6(13, 9, R.string.answer_key_plus_6),
    STF2KeyPlus7(14, 9, R.string.answer_key_plus_7),
    STF2KeyPlus8(15, 9, R.string.answer_key_plus_8),
    STF2KeyPlus9(16, 9, R.string.answer_key_plus_9),
    STF2KeyPlusStar(17, 9, R.string.answer_key_plus_star),
    STF2KeyPlusPound(18, 9, R.string.answer_key_plus_pound),
    STF2KeyPlusUp(19, 9, R.string.answer_key_plus_up),
    STF2KeyPlusDown(20, 9, R.string.answer_key_plus_down),
    STF2KeyPlusLeft(21, 9, R.string.answer_key_plus_left),
    STF2KeyPlusRight(22, 9, R.string.answer_key_plus_right),
    /**
     * Type 3 covers every long press here: the answer key (KEYCODE_CALL, 5), F2 (132), the digits
     * and, further down, the volume keys and the chord.
     */
    STPhoneAnswerKeyLongPress(5, 3, R.string.answer_key_long_press),
    STLongPressKeyF2(132, 3, R.string.press_and_hold_wech),
    STLongPressKey0(7, 3, R.string.long_press_key_0),
    STLongPressKey1(8, 3, R.string.long_press_key_1),
    STLongPressKey2(9, 3, R.string.long_press_key_2),
    STLongPressKey3(10, 3, R.string.long_press_key_3),
    STLongPressKey4(11, 3, R.string.long_press_key_4),
    STLongPressKey5(12, 3, R.string.long_press_key_5),
    STLongPressKey6(13, 3, R.string.long_press_key_6),
    STLongPressKey7(14, 3, R.string.long_press_key_7),
    STLongPressKey8(15, 3, R.string.long_press_key_8),
    STLongPressKey9(16, 3, R.string.long_press_key_9),
    STLongPressKeyStar(17, 3, R.string.long_press_key_star),
    STLongPressKeyPound(18, 3, R.string.long_press_key_pound),
    /**
     * F3 (133) appears with two types, 2 and 3, so a double press and a long press on it are
     * separate bindings.
     */
    STDoubleClicKeyF3(133, 2, R.string.doubleclick_f3),
    STLongPressKeyF3(133, 3, R.string.longpress_f3),
    STF3KeyPlus0(7, 6, R.string.f3_key_plus_0),
    STF3KeyPlus1(8, 6, R.string.f3_key_plus_1),
    STF3KeyPlus2(9, 6, R.string.f3_key_plus_2),
    STF3KeyPlus3(10, 6, R.string.f3_key_plus_3),
    STF3KeyPlus4(11, 6, R.string.f3_key_plus_4),
    STF3KeyPlus5(12, 6, R.string.f3_key_plus_5),
    STF3KeyPlus6(13, 6, R.string.f3_key_plus_6),
    STF3KeyPlus7(14, 6, R.string.f3_key_plus_7),
    STF3KeyPlus8(15, 6, R.string.f3_key_plus_8),
    STF3KeyPlus9(16, 6, R.string.f3_key_plus_9),
    STF3KeyPlusStar(17, 6, R.string.f3_key_plus_star),
    STF3KeyPlusPound(18, 6, R.string.f3_key_plus_pound),
    STF3KeyPlusUp(19, 6, R.string.f3_key_plus_up),
    STF3KeyPlusDown(20, 6, R.string.f3_key_plus_down),
    STF3KeyPlusLeft(21, 6, R.string.f3_key_plus_left),
    STF3KeyPlusRight(22, 6, R.string.f3_key_plus_right),
    STLongPressVolumeUp(24, 3, R.string.longpress_volume_up),
    STLongPressVolumeDown(25, 3, R.string.longpress_volume_down),
    STDoubleClickVolumeUp(24, 2, R.string.doubleclick_volume_up),
    STDoubleClickVolumeDown(25, 2, R.string.doubleclick_volume_down),
    /**
     * getKeys(419430400, 3) yields this constant; type 3 is the only type listed for this code, so
     * a report with any other type returns null.
     */
    STPressVolumeDownUpAtTheSameTime(419430400, 3, R.string.press_volume_down_up_at_the_same_time);

    private final int keyCode;
    private final int keyType;
    private final int nameResId;

    Keys(int keyCode, int keyType, int nameResId) {
        this.keyCode = keyCode;
        this.keyType = keyType;
        this.nameResId = nameResId;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getKeyType() {
        return keyType;
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }

    /**
     * The key for an input-method key report, or null when no key matches.
     */
    public static Keys getKeys(int keyCode, int keyType) {
        // Scans values() in declaration order and returns the first match; every code and type
        // pair is distinct, so at most one constant fits. Example: getKeys(7, 9) gives
        // STF2KeyPlus0, getKeys(7, 6) gives STF3KeyPlus0, and getKeys(7, 2) gives null because
        // digit 0 has no double-press entry.
        for (Keys keys : values()) {
            if (keys.keyCode == keyCode && keys.keyType == keyType) {
                return keys;
            }
        }
        return null;
    }
}
