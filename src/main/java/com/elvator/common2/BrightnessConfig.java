/*
 * Supplies the settings key under which the brightness level is stored.
 */
package com.elvator.common2;

/**
 * Where the screen brightness level (1..10, or 11 to follow the system) is kept in the settings.
 */
public class BrightnessConfig {

    private static final String LEVEL_KEY = "ScreenBrightnessLevel";

    public static String getLevelKey() {
        return LEVEL_KEY;
    }
}
