/*
 * Carries one immutable voice assistant event: a state, plus optional text, payload, callback and
 * message.
 */
package com.elvator.dmvoice;

import com.elvator.dmvoice.command.ContextTextProvider;

import rx.functions.Action0;

/**
 * One event of the voice assistant, posted on RxBus by {@link VoiceRequestFactory}. Every field
 * but the state may be null.
 */
public class VoiceRequest {
    private final VoiceState status;
    private final String text;
    private final ContextTextProvider payload;
    private final Action0 callback;
    private final String message;

    /**
     * Package-private, so only classes in this package, such as the factory, build requests.
     */
    VoiceRequest(VoiceState status, String text, ContextTextProvider payload, Action0 callback, String message) {
        this.status = status;
        this.text = text;
        this.payload = payload;
        this.callback = callback;
        this.message = message;
    }

    public VoiceState getStatus() {
        return status;
    }

    /**
     * The text to show or speak; for a DONE with a payload it is null and the payload describes
     * the reply.
     */
    public String getText() {
        return text;
    }

    /**
     * What answers a DONE request: its describe text is spoken and shown.
     */
    public ContextTextProvider getPayload() {
        return payload;
    }

    /**
     * Runs once the payload's reply has been spoken.
     */
    public Action0 getCallback() {
        return callback;
    }

    /**
     * Extra text shown under the reply.
     */
    public String getMessage() {
        return message;
    }
}
