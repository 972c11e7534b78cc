/*
 * Derives a three-way mode from two boolean flags instead of storing it, and supplies a localized
 * label per mode; nothing is written here.
 */
package com.elvator.settings.options;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum FocusLocateMode {
    Last(R.string.locate_last_visited),
    Top(R.string.position_top_focus),
    OFF(com.elvator.support.R.string.close);

    private int labelRes;

    private FocusLocateMode(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * TopAFEnable wins over LruAFEnable because it is checked last. With neither key set the
     * result is Last, since LruAFEnable defaults to true.
     */
    public static FocusLocateMode current() {
        FocusLocateMode result1 = FocusLocateMode.OFF;
        if (Config.getInstance().GBool("LruAFEnable", true))
            result1  = FocusLocateMode.Last;

        if (Config.getInstance().GBool("TopAFEnable", false))
            result1 = Top;

        return result1 ;
    }

    public String getLabel() {
        return PhoneApp.instance.getString(labelRes);
    }
}
