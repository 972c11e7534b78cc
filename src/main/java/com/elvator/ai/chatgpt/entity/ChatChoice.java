/*
 * Plain bean for one choice of a chat completion: the reply as a full message or a delta, its
 * finish reason and details, and its index.
 */
package com.elvator.ai.chatgpt.entity;

import com.telvemex.soundrecorder.model.response.FinishDetails;
import com.telvemex.soundrecorder.model.response.MessageBack;

public class ChatChoice {
    /**
     * delta and message share the MessageBack type, so either one can hold reply content.
     */
    private MessageBack delta;
    private FinishDetails finish_details;
    private String finish_reason;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private long index;
    private MessageBack message;

    public MessageBack getDelta() {
        return delta;
    }

    public FinishDetails getFinish_details() {
        return finish_details;
    }

    public String getFinish_reason() {
        return finish_reason;
    }

    public long getIndex() {
        return index;
    }

    public MessageBack getMessage() {
        return message;
    }

    public void setDelta(MessageBack delta) {
        this.delta = delta;
    }

    public void setFinish_details(FinishDetails finish_details) {
        this.finish_details = finish_details;
    }

    public void setFinish_reason(String finish_reason) {
        this.finish_reason = finish_reason;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setMessage(MessageBack message) {
        this.message = message;
    }
}
