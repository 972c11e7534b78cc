/*
 * Maps an int stored under "sim_default" to three constants and back: current() reads and matches
 * it, save() writes the chosen constant's value, and getName() gives its localized label.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum DefaultSim implements OptionItem {
    Sel(-1, R.string.ask),
    Sim1(0, R.string.ka_i),
    Sim2(1, R.string.card_two);

    private int value;
    private int labelRes;

    DefaultSim(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    /**
     * A missing key reads as -1, which matches Sel, and any other unmatched stored value also
     * yields Sel.
     */
    public static DefaultSim current() {
        int lineMode = Config.getInstance().GInt("sim_default", -1);
        for(DefaultSim m: values()) {
            if (m.getValue() == lineMode) return m;
        }

        return Sel;
    }

    @Override
    public void save() {
        Config.getInstance().PInt("sim_default", value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
