/*
 * Builds voice requests and posts them on RxBus. The interrupting variants stop current speech
 * before posting, so the stop happens before the new request is handled.
 */
package com.elvator.dmvoice;

import com.elvator.dmvoice.command.ContextTextProvider;
import com.elvator.dmvoice.eventbus.RxBus;

import rx.functions.Action0;

/**
 * Builds {@link VoiceRequest}s and posts them on RxBus, where DMVoiceService handles them on the
 * main thread. Posting is safe from any thread.
 */
public class VoiceRequestFactory {

    public static void send(VoiceState state) {
        // Only the state is set; every other field is null.
        post(new VoiceRequest(state, null, null, null, null));
    }

    public static void send(VoiceState state, String text) {
        post(new VoiceRequest(state, text, null, null, null));
    }

    /**
     * The payload's describe text becomes the reply; with DONE a BaseIntent payload also takes
     * the next turn.
     */
    public static void send(VoiceState state, ContextTextProvider payload) {
        post(new VoiceRequest(state, null, payload, null, null));
    }

    /**
     * Posts DONE with a payload, a callback run after its reply is spoken, and a message shown
     * under the reply. With interrupt, what is being spoken now is stopped first, so the new
     * reply (for example the next item of a list) is not queued behind the old one.
     */
    public static void sendDone(boolean interrupt, ContextTextProvider payload, Action0 callback, String message) {
        if (interrupt) {
            // Speech is stopped here, on the calling thread, before the request is posted, so the
            // new reply does not wait behind the old one.
            VoiceService.getInstance().stopSpeak();
        }
        post(new VoiceRequest(VoiceState.DONE, null, payload, callback, message));
    }

    /**
     * Speaks and shows text as a PROMPT; with interrupt, current speech is stopped first.
     */
    public static void speak(boolean interrupt, String text) {
        if (interrupt) {
            VoiceService.getInstance().stopSpeak();
        }
        // Without interrupt, the prompt is posted and current speech is left as it is.
        post(new VoiceRequest(VoiceState.PROMPT, text, null, null, null));
    }

    private static void post(VoiceRequest request) {
        // Every factory method ends here, so all requests reach listeners through the same bus.
        RxBus.getInstance().post(request);
    }
}
