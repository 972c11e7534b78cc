/*
 * Option for an int under "MenuActionEffect". current() uses fromValue() to turn any stored number
 * into a constant, and save() writes the value back.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum MenuActionEffect implements OptionItem {
    Speak(0, R.string.read_aloud),
    Effec(1, R.string.sound),
    All(2, R.string.read_aloud_and_soun),
    None(3, R.string.none);

    private int value;
    private int labelRes;

    MenuActionEffect(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    /**
     * Linear search over values(); any number other than 0 to 3 returns All.
     */
    public static MenuActionEffect fromValue(int i) {
        for (MenuActionEffect theme : values()) {
            if (theme.getValue() == i) return theme;
        }

        return All;
    }

    /**
     * An unset key reads as 2, which fromValue maps to All, so the default and the fallback agree.
     */
    public static MenuActionEffect current() {
        int lineMode = Config.getInstance().GInt("MenuActionEffect", 2);
        return fromValue(lineMode);
    }

    @Override
    public void save() {
        Config.getInstance().PInt("MenuActionEffect", value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
