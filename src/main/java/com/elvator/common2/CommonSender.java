/*
 * Exposes the brightness level key under the sender's name.
 */
package com.elvator.common2;

/**
 * Sends a setting that other parts of the app act on; its key is the brightness level's.
 */
public class CommonSender {

    public static String getKey() {
        return BrightnessConfig.getLevelKey();
    }
}
