/*
 * Passes the state and its text straight to VoiceRequestFactory.send, unchanged.
 */
package com.elvator.dmvoice;

/**
 * The name the newer actions use for posting a state; it is {@link VoiceRequestFactory#send}.
 */
public class VoiceStateNotifier {

    public static void post(VoiceState state, String text) {
        VoiceRequestFactory.send(state, text);
    }
}
