/*
 * A wrapper around TextToSpeech.shutdown that accepts null and swallows any exception the call
 * throws, so a caller needs no null check or try block of its own.
 */
package com.google.android.marvin.utils;

import android.speech.tts.TextToSpeech;

/**
 * Helpers for TextToSpeech instances.
 */
public class TextToSpeechUtils {

    /**
     * Shuts the engine down, ignoring the errors an engine whose service has died throws.
     */
    public static void attemptTtsShutdown(TextToSpeech tts) {
        if (tts == null) {
            return;
        }
        try {
            tts.shutdown();
        } catch (Exception e) {
            // Don't care, we're shutting down.
        }
    }
}
