/*
 * Vibration level option spread over Config keys. VibrateAmplitudeLevel holds the chosen level.
 * VibrateWithVoiceLevel receives that level from save() and from toggleVibrate() when turning on,
 * and receives 0 when turning off. save() also makes ConfigManager reload its vibration settings.
 */
package com.elvator.settings.options;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.R;

public enum VibrateAmplitude implements OptionItem {
    H(1, R.string.high),
    M(2, R.string.medium),
    L(4, R.string.low);

    private int value;
    private int labelRes;

    VibrateAmplitude(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public static VibrateAmplitude fromValue(int i) {
        for (VibrateAmplitude theme : values()) {
            if (theme.getValue() == i) return theme;
        }

        return M;
    }

    public static VibrateAmplitude current() {
        // An unset key reads as 0, which matches no constant, so fromValue returns M.
        int lineMode = Config.getInstance().GInt("VibrateAmplitudeLevel", 0);
        return fromValue(lineMode);
    }

    /**
     * An explicit VibrateEnable value wins; when it is unset, a nonzero VibrateWithVoiceLevel
     * counts as enabled.
     */
    public static boolean isVibrateEnabled() {
        int vibrateLevel = Config.getInstance().GInt("VibrateWithVoiceLevel", 0);
        return Config.getInstance().GBool("VibrateEnable", vibrateLevel != 0);
    }

    public static boolean toggleVibrate() {
        boolean enable = !isVibrateEnabled();
        Config.getInstance().PBool("VibrateEnable", enable);
        // Turning on restores the stored level (e.g. L writes 4), and turning off writes 0.
        Config.getInstance().PInt("VibrateWithVoiceLevel", enable ? (int)current().getValue() : 0);
        return enable;
    }

    public static boolean isLinearMotor() {
        return Config.getInstance().GBool("VibrateUseLinearMotor", false);
    }

    @Override
    public void save() {
        Config.getInstance().PInt("VibrateAmplitudeLevel", value);
        Config.getInstance().PInt("VibrateWithVoiceLevel", value);
        ConfigManager.getInstance().reloadVibrateConfig();
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
