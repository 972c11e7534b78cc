/*
 * Stands in for the native bridge of the character-prompt library (a JNI library with its table in
 * the asset prompts.dat; neither the library nor the asset is part of this build). Without the
 * table the stand-in knows no prompt: loading does nothing and every lookup answers null, so
 * PromptSpeaker falls back to its Java table and then to the character itself.
 */
package com.elvator.phoneapp;

public final class Prompt {

    private Prompt() {
    }

    /** Loads the prompt table from the file at path. The stand-in has no table to load. */
    public static void JniInit(String path) {
    }

    /** The spoken prompt of the first length characters of text, or null when there is none. */
    public static String JniGetPrompt(String text, int length) {
        return null;
    }
}
