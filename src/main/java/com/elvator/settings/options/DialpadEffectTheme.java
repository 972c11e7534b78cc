/*
 * Option kept as an int under "dialpad_effect_theme". current() resolves the stored int to a
 * constant by linear search, save() writes one back, and getName() looks up the label in the app's
 * resources.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum DialpadEffectTheme implements OptionItem {
    E_1(0, R.string.piano),
    E_2(1, R.string.polyplane_signal),
    E_3(2, R.string.percussion),
    NONE(-1, R.string.same_as_ime_upper_s),
    MUTE(3, R.string.none);

    private int value;
    private int labelRes;

    DialpadEffectTheme(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    /**
     * An unset key reads as 0, which is E_1, and unmatched values also land on E_1. NONE is stored
     * as -1 and MUTE as 3, so declaration order is not the stored value.
     */
    public static DialpadEffectTheme current() {
        int currentIndex = Config.getInstance().GInt("dialpad_effect_theme", 0);
        for (DialpadEffectTheme theme : values()) {
            if (theme.getValue() == currentIndex)
                return theme;
        }

        return E_1;
    }

    @Override
    public void save() {
        Config.getInstance().PInt("dialpad_effect_theme", value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
