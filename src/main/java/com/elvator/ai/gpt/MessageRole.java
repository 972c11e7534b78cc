/*
 * getName gives the lowercase role string for a message, such as "user", while name() would give
 * the uppercase constant instead.
 */
package com.elvator.ai.gpt;

/**
 * Who a chat message is from, by the name the chat completions endpoint takes.
 */
public enum MessageRole {
    SYSTEM("system"),
    USER("user"),
    ASSISTANT("assistant");

    private final String name;

    MessageRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
