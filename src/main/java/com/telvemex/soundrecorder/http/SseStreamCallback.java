package com.telvemex.soundrecorder.http;

/**
 * Receives a streamed chat answer from AiService.chatCompletionStream. The calls come on a network
 * thread.
 */
public interface SseStreamCallback {
    /** The answer is complete; id is the completion's id (null when the server sent none). */
    void onCompletion(String id);

    /** The request failed; message is what the user is told. No further call follows. */
    void onError(String message);

    /** The next piece of the answer. */
    void onMsg(String msg);
}
