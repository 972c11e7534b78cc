/*
 * Names the in-call trigger keys and gives each a localized label, and nothing more: unlike Keys
 * it holds no key code or key type, so matching a hardware event to a constant happens elsewhere.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import com.elvator.phoneapp.kc.R;

/**
 * The keys that can run a function during a call: the answer key held with a digit, and the
 * D-pad left and right keys. Stored bindings are keyed by the constant name (InCallKeyMapper).
 */
public enum InCallKeys {
    /**
     * These names match Keys.STF2KeyPlus0 to 9, but the two enums are separate types, so the same
     * string passed to InCallKeys.valueOf and to Keys.valueOf yields different constants.
     */
    STF2KeyPlus0(R.string.answer_key_plus_0),
    STF2KeyPlus1(R.string.answer_key_plus_1),
    STF2KeyPlus2(R.string.answer_key_plus_2),
    STF2KeyPlus3(R.string.answer_key_plus_3),
    STF2KeyPlus4(R.string.answer_key_plus_4),
    STF2KeyPlus5(R.string.answer_key_plus_5),
    STF2KeyPlus6(R.string.answer_key_plus_6),
    STF2KeyPlus7(R.string.answer_key_plus_7),
    STF2KeyPlus8(R.string.answer_key_plus_8),
    STF2KeyPlus9(R.string.answer_key_plus_9),
    STDpadLeft(R.string.answer_key_left_k),
    STDpadRight(R.string.answer_key_right);

    private final int nameResId;

    InCallKeys(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }
}
