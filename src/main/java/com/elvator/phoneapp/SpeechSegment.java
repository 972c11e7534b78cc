/*
 * Holds one piece of a split prompt in two final public fields, set once in the constructor, so a
 * segment cannot change between PromptSplitter building it and FinalSpeakManager speaking it.
 */
package com.elvator.phoneapp;

/**
 * One piece of a prompt as PromptSplitter cuts it: the text to speak, and whether it lies in a
 * run that PromptSplitter marked for the speech prefix (a run of English words when the prompt
 * is split with markers). FinalSpeakManager puts the caller's speak parameters before such a
 * segment and the speed parameters before the others.
 */
public class SpeechSegment {
    public final String text;
    public final boolean prefixed;

    public SpeechSegment(String text, boolean prefixed) {
        this.text = text;
        this.prefixed = prefixed;
    }
}
