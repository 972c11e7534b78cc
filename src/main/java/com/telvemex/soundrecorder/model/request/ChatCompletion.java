/*
 * Holds the model name, the conversation turns and the streaming flag sent to the chat endpoint.
 * Lombok generates the accessors, both constructors and a builder, in which stream defaults to
 * false.
 */
package com.telvemex.soundrecorder.model.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request body of the chat completions endpoint, turned into JSON with fastjson; the field names
 * are the JSON keys. stream asks for the answer as server-sent events.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ChatCompletion {
    private String model;
    private List<Message> messages;
    private boolean stream;
}
