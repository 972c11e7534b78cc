/*
 * A plain holder of a numeric reply code and a text; the accessors store and return values
 * unchanged, with no check on code.
 */
package com.elvator.dmvoice.entity;

/**
 * A chat reply: code 100000 marks a text answer in text.
 */
public class TLChatMessage {
    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
