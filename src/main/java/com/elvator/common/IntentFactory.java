/*
 * Gives out the speak-service intent by delegating to ConfigManager.createSpeakIntent, adding
 * nothing of its own.
 */
package com.elvator.common;

import android.content.Intent;

/**
 * Intents for the app's own components.
 */
public class IntentFactory {

    /**
     * Starts the speak service (SpeakServiceForApp).
     */
    public static Intent createServiceIntent() {
        return ConfigManager.createSpeakIntent();
    }
}
