package com.telvemex.soundrecorder.conversation;

/**
 * A multi-turn action that resolves some answers itself, without the language model: choosing
 * one of several contacts, one of a contact's numbers or a SIM card by what the user says.
 */
public interface LocalContactSelectionAction {
    /**
     * True while a choice is waiting that handleLocalInput must take.
     */
    boolean needsLocalHandling();

    /**
     * Takes the user's answer to the pending choice; false when it did not choose anything.
     */
    boolean handleLocalInput(String input);
}
