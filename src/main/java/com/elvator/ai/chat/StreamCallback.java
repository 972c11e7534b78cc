/*
 * Gathers a streamed chat reply event by event. Each new piece goes to the callback at once, and
 * the whole text goes at the end. The ChatCallback gets at most one ending, onCompletion or
 * onError, however the stream stops.
 */
package com.elvator.ai.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

/**
 * Reads a streamed chat completion: each event's first choice carries a piece of the reply in
 * delta.content, which goes to onMsg; "[DONE]" ends the stream with the whole reply in
 * onCompletion. A failed stream goes to onError.
 */
public class StreamCallback extends EventSourceListener {
    private final ChatCallback callback;
    private final StringBuilder reply = new StringBuilder();
    /**
     * Set by the first ending, so a [DONE] followed by the close, or a failure after [DONE], no
     * longer reaches the callback.
     */
    private boolean finished;

    public StreamCallback(ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        if ("[DONE]".equals(data)) {
            finish();
            return;
        }
        JSONObject chunk = JSON.parseObject(data);
        // An event without choices, or with an empty array, adds nothing to the reply.
        JSONArray choices = chunk == null ? null : chunk.getJSONArray("choices");
        if (choices == null || choices.isEmpty()) {
            return;
        }
        JSONObject delta = choices.getJSONObject(0).getJSONObject("delta");
        // Only the first choice is read, and a delta with no content or empty content adds
        // nothing.
        String piece = delta == null ? null : delta.getString("content");
        if (piece != null && !piece.isEmpty()) {
            reply.append(piece);
            callback.onMsg(piece);
        }
    }

    @Override
    public void onClosed(EventSource eventSource) {
        finish();
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        if (finished) {
            return;
        }
        finished = true;
        // The throwable's message comes first; without one a 500 answer is reported as "HTTP 500",
        // and with neither, onError gets null.
        String message = t != null ? t.getMessage() : null;
        if (message == null && response != null) {
            message = "HTTP " + response.code();
        }
        callback.onError(message);
    }

    private void finish() {
        if (!finished) {
            finished = true;
            callback.onCompletion(reply.toString());
        }
    }
}
