/*
 * Turns a boolean setting into its on or off label; callers pass the Config key and the default to
 * use when the key is unset.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.R;

public enum OnOffSwitch {
    ON(R.string.switch_on),
    OFF(R.string.close);

    private int labelRes;

    OnOffSwitch(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Returns the localized label, not the boolean itself.
     */
    public static String getStateLabel(String key, boolean defaultOn) {
        boolean state = Config.getInstance().GBool(key, defaultOn);
        return state ? ON.getLabel() : OFF.getLabel();
    }

    public String getLabel() {
        return PhoneApp.instance.getString(labelRes);
    }
}
