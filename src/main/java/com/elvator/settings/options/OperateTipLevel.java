/*
 * Three-level option stored as an int under "ReportOperateTipLevel". current() reads it through
 * fromValue(), save() writes the chosen level back, and getName() gives the label.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.R;

public enum OperateTipLevel implements OptionItem {
    H(2, R.string.high),
    L(1, R.string.low),
    OFF(0, R.string.close);

    private int value;
    private int labelRes;

    OperateTipLevel(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    /**
     * Any value other than 0, 1 or 2 maps to OFF.
     */
    public static OperateTipLevel fromValue(int i) {
        for (OperateTipLevel theme : values()) {
            if (theme.getValue() == i) return theme;
        }

        return OFF;
    }

    /**
     * An unset key reads as 0, which is OFF, so an unset key and an unknown value both give OFF.
     */
    public static OperateTipLevel current() {
        int lineMode = Config.getInstance().GInt("ReportOperateTipLevel", 0);
        return fromValue(lineMode);
    }

    @Override
    public void save() {
        Config.getInstance().PInt("ReportOperateTipLevel", value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
