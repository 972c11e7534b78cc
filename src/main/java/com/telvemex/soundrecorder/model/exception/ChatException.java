/*
 * Carries a user-facing chat failure as a VoiceException in the ERROR state; getMessage returns
 * getText, so both give the same text.
 */
package com.telvemex.soundrecorder.model.exception;

import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.exception.VoiceException;

/**
 * A chat request that failed; the message is what the user is told, and it is reported as an
 * ERROR.
 */
public class ChatException extends VoiceException {

    public ChatException(String message) {
        super(message, VoiceState.ERROR);
    }

    @Override
    public String getMessage() {
        return getText();
    }
}
