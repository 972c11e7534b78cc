/*
 * Receives the integer result of a finished command through onComplete.
 */
package com.elvator.common;

/**
 * Told the result of a command that the speak service has carried out.
 */
public interface CommandCallback {
    void onComplete(int result);
}
