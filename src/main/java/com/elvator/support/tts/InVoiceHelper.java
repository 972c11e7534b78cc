/*
 * Keeps a static copy of the built-in voice's default, Chinese and English prefixes. These are
 * taken from whichever InVoicePreference was last passed to reloadPrefix.
 */
package com.elvator.support.tts;

/**
 * The built-in voice's prefixes of the preference last given to reloadPrefix, for code that
 * builds texts for that voice.
 */
public class InVoiceHelper {

    /**
     * All three are empty strings until reloadPrefix has run once.
     */
    private static String prefix = "";
    private static String cnPrefix = "";
    private static String enPrefix = "";

    public static synchronized void reloadPrefix(InVoicePreference preference) {
        // Rebuilds the preference's prefixes first, so the copies reflect the stored values rather
        // than earlier cached ones.
        preference.reloadPrefix();
        prefix = preference.getPrefix();
        cnPrefix = preference.getCNPrefix();
        enPrefix = preference.getENPrefix();
    }

    /**
     * The getters share the class lock with reloadPrefix, so values written by a reload are
     * visible to readers on other threads.
     */
    public static synchronized String getPrefix() {
        return prefix;
    }

    public static synchronized String getCNPrefix() {
        return cnPrefix;
    }

    public static synchronized String getENPrefix() {
        return enPrefix;
    }
}
