/*
 * Picks the broadcast action strings for requesting power on and off once, at class load:
 * CommonUtils.isCustomRom() chooses between the app's own action names and the Qualcomm ones.
 */
package com.elvator.settings.timeswitch;

import com.elvator.common.CommonUtils;

public class TimeSwitchActions {
    public static final String powerOnAction;
    public static String powerOffAction;

    static {
        if (CommonUtils.isCustomRom()) {
            powerOffAction = "com.elvator.settings.action.REQUEST_POWER_OFF";
            powerOnAction = "com.elvator.settings.action.REQUEST_POWER_ON";
        }
        else {
            powerOffAction = "com.qualcomm.action.REQUEST_POWER_OFF";
            powerOnAction = "com.qualcomm.action.REQUEST_POWER_ON";
        }
    }
}
