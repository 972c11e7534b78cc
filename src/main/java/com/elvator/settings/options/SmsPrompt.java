/*
 * Option stored as an int under "SmspromptEnabled" in Config, with the Android system setting of
 * the same name as a fallback source. save() writes only to Config.
 */
package com.elvator.settings.options;

import android.provider.Settings;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum SmsPrompt implements OptionItem {
    All(2, R.string.broadcast_all),
    NotIncall(1, R.string.broadcast_only_when),
    OFF(0, com.elvator.support.R.string.close);

    private int value;
    private int labelRes;

    SmsPrompt(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public static SmsPrompt current() {
        // -1 marks the Config key as unset, so the system setting is consulted, which defaults to
        // 0 (OFF).
        int lineMode = Config.getInstance().GInt("SmspromptEnabled", -1);
        if (lineMode == -1) {
            lineMode = Settings.System.getInt(PhoneApp.getAppContext().getContentResolver(),
                    "SmspromptEnabled", 0);
        }

        for(SmsPrompt m: values()) {
            if (m.getValue() == lineMode) return m;
        }

        // Reached only for values outside 0 to 2, e.g. a system setting of 5, which gives All
        // rather than OFF.
        return All;
    }

    @Override
    public void save() {
        Config.getInstance().PInt("SmspromptEnabled", value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
