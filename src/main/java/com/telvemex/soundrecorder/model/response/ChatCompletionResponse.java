/*
 * Chat completion result with id, creation time, model, the ChatChoice list and Usage totals;
 * Lombok @Data generates accessors.
 */
package com.telvemex.soundrecorder.model.response;

import java.util.List;

import lombok.Data;

@Data
public class ChatCompletionResponse {
    private String id;
    private String object;
    private long created;
    private String model;
    private List<ChatChoice> choices;
    private Usage usage;
    private String system_fingerprint;
}
