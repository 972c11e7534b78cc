/*
 * One chat completion choice: a delta and a message, plus finish reason and details.
 */
package com.telvemex.soundrecorder.model.response;

import lombok.Data;

@Data
public class ChatChoice {
    private long index;
    private MessageBack delta;
    private MessageBack message;
    private String finish_reason;
    private FinishDetails finish_details;
}
