/*
 * getName gives the string sent as the model, such as "gpt-4o-mini", while name() would give the
 * constant's identifier instead.
 */
package com.elvator.ai.gpt;

/**
 * The chat models the app asks for, by the name the chat completions endpoint takes.
 */
public enum ChatModel {
    GPT_4o_mini("gpt-4o-mini"),
    GPT_3_5_TURBO("gpt-3.5-turbo");

    private final String name;

    ChatModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
