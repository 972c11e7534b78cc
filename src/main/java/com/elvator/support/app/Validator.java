/*
 * InputDialog consults this contract when the dialog is created (hint, length, line mode) and on
 * every confirm (isValid).
 */
package com.elvator.support.app;

/**
 * Checks the text typed into an {@link InputDialog}. isValid returns the message to give the user
 * when the text is refused, or null when it is accepted.
 */
public interface Validator {

    /**
     * A short description of what the field accepts. The input dialog shows it as the hint of the
     * edit field.
     */
    String getLimitString();

    /**
     * The most characters the edit field takes; 0 or less means no limit.
     */
    int getMaxLength();

    /**
     * True makes InputDialog use a multi-line field even when the input type lacks the flag.
     */
    boolean isMultiLine();

    String isValid(String input);
}
