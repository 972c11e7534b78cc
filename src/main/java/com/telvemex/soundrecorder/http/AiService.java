/*
 * Keeps at most one streamed chat request open, guarded by a generation counter under the instance
 * lock: each request and each cancel bumps the counter, and every listener callback compares the
 * number it captured, so events of a replaced stream are dropped. Each event is parsed as a chat
 * completion chunk and the first choice's delta text is forwarded. The [DONE] event, or the stream
 * closing without one, calls onCompletion once with the last id seen.
 */
package com.telvemex.soundrecorder.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.support.Fusion;
import com.telvemex.soundrecorder.model.request.ChatCompletion;
import com.telvemex.soundrecorder.model.response.ChatChoice;
import com.telvemex.soundrecorder.model.response.ChatCompletionResponse;

import java.util.List;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

/**
 * Streams chat answers from the language-model server as server-sent events, one request at a
 * time: a new request or cancel() drops the one before, and nothing more of it reaches its
 * callback.
 */
public class AiService {
    private static final String TAG = "AiService";

    private static final AiService instance = new AiService();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read and written only under the instance lock.
     */
    private EventSource eventSource;

    /**
     * Counts requests; a callback whose number is no longer current belongs to a dropped request.
     */
    private int generation = 0;

    /**
     * Volatile because isStreaming reads it from any thread without the lock; every write happens
     * under the lock.
     */
    private volatile boolean streaming = false;

    public static AiService getInstance() {
        return instance;
    }

    /**
     * True from the start of a streamed answer until its last part has been handed on. The
     * answer's DONE, posted on the main thread once the stream ends, still sees true, so the text
     * already spoken piece by piece is not spoken again as a whole.
     */
    public boolean isStreaming() {
        return streaming;
    }

    public synchronized void cancel() {
        // Bumping the counter before the old source is cancelled means any callback it still
        // delivers fails isCurrent.
        generation++;
        streaming = false;
        if (eventSource != null) {
            eventSource.cancel();
            eventSource = null;
        }
    }

    /**
     * Sends chatCompletion with streaming on; the pieces of the answer go to callback.onMsg, then
     * onCompletion, or onError when the request fails.
     */
    public synchronized void chatCompletionStream(ChatCompletion chatCompletion, final SseStreamCallback callback) {
        cancel();
        chatCompletion.setStream(true);
        // Captured after cancel's bump. With the counter at 3, cancel makes it 4 and this request
        // keeps 4; the next request moves it to 5, and this listener then ignores its own events.
        final int requestGeneration = generation;
        streaming = true;
        eventSource = EventSources.createFactory(HttpMethods.getInstance().getClient())
                .newEventSource(HttpMethods.newChatRequest(chatCompletion), new EventSourceListener() {
                    // The last non-null id among the chunks, handed to onCompletion; null if no
                    // chunk carried one.
                    private String id;
                    // Per-listener guard, so at most one of onCompletion or onError is called for
                    // the request.
                    private boolean finished = false;

                    @Override
                    public void onEvent(EventSource source, String eventId, String type, String data) {
                        if (!isCurrent(requestGeneration) || finished) {
                            return;
                        }
                        if ("[DONE]".equals(data.trim())) {
                            finish();
                            return;
                        }
                        // A chunk that cannot be read, or has no delta text, is skipped without
                        // ending the stream.
                        String piece = null;
                        try {
                            ChatCompletionResponse chunk = JSON.parseObject(data, ChatCompletionResponse.class);
                            if (chunk.getId() != null) {
                                id = chunk.getId();
                            }
                            List<ChatChoice> choices = chunk.getChoices();
                            if (!Fusion.isEmpty(choices) && choices.get(0).getDelta() != null) {
                                piece = choices.get(0).getDelta().getContent();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "unreadable event: " + data, e);
                        }
                        if (!Fusion.isEmpty(piece)) {
                            callback.onMsg(piece);
                        }
                    }

                    @Override
                    public void onClosed(EventSource source) {
                        // A stream that closes without [DONE] still completes, once.
                        if (isCurrent(requestGeneration) && !finished) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(EventSource source, Throwable t, Response response) {
                        if (!isCurrent(requestGeneration) || finished) {
                            return;
                        }
                        finished = true;
                        Log.e(TAG, "stream failed: " + (response != null ? response.code() : -1), t);
                        // The counter is checked again under the lock because a new request may
                        // have started since isCurrent; that request's flag and source must not be
                        // cleared.
                        synchronized (AiService.this) {
                            if (requestGeneration == generation) {
                                streaming = false;
                                eventSource = null;
                            }
                        }
                        // A server that answered with an error is "no result"; no answer at all
                        // is a network problem.
                        callback.onError(VoiceService.getString(response != null
                                ? StringRes.error_no_result : StringRes.error_network));
                    }

                    private void finish() {
                        finished = true;
                        // Runs on the listener's thread and before endStreaming, so isStreaming is
                        // still true while the callback works.
                        callback.onCompletion(id);
                        endStreaming(requestGeneration);
                    }
                });
    }

    /**
     * Locked so the read sees the latest value, since generation is not volatile.
     */
    private synchronized boolean isCurrent(int requestGeneration) {
        return requestGeneration == generation;
    }

    /**
     * The answer's DONE reaches the main thread through two hand-overs (the caller's observer,
     * then the event bus); streaming ends after the same two, so that DONE still sees it.
     */
    private void endStreaming(final int requestGeneration) {
        // Each post queues behind the messages already waiting, so the inner one runs only after
        // those posted during the first round, matching DONE's two hand-overs. The check under the
        // lock keeps a newer request's state intact.
        mainHandler.post(() -> mainHandler.post(() -> {
            synchronized (AiService.this) {
                if (requestGeneration == generation) {
                    streaming = false;
                    eventSource = null;
                }
            }
        }));
    }
}
