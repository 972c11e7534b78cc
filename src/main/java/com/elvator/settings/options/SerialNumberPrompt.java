/*
 * Combines two boolean settings into one of three labelled states; it only reads and has no save
 * method.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum SerialNumberPrompt {
    F(R.string.foreword),
    B(R.string.postscript),
    OFF(com.elvator.support.R.string.close);

    private int labelRes;

    private SerialNumberPrompt(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * The enabled flag is checked first, so the position flag matters only when enabled. The
     * default is OFF, and once enabled an unset position gives F.
     */
    public static SerialNumberPrompt current() {
        boolean enabled = Config.getInstance().GBool("SerialNumberPromptEnabled", false);
        boolean first = Config.getInstance().GBool("SerialNumberPromptAtFirst", true);
        if (!enabled)
            return OFF;

        return first ? F: B;
    }

    public String getLabel() {
        return PhoneApp.instance.getString(labelRes);
    }
}
