/*
 * Option for an int under "IncomingPromptAuto", read and written through Config. Each constant
 * pairs the stored number with a string resource that getName() returns.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum IncomingPromptMode implements OptionItem {
    Loop(1, R.string.repeat_broadcast),
    One(2, R.string.broadcast_once_only),
    Three(3, R.string.only_broadcast_thre),
    Manual(0, R.string.manual_broadcast);

    private int value;
    private int labelRes;

    IncomingPromptMode(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    /**
     * An unset key reads as 0, which is Manual. Manual is also the fallback for values outside 0
     * to 3, e.g. a stored 5.
     */
    public static IncomingPromptMode current() {
        int currentIndex = Config.getInstance().GInt("IncomingPromptAuto", 0);
        for (IncomingPromptMode theme : values()) {
            if (theme.getValue() == currentIndex)
                return theme;
        }

        return Manual;
    }


    @Override
    public void save() {
        Config.getInstance().PInt("IncomingPromptAuto", value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
