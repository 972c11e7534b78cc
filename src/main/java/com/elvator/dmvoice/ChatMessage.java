/*
 * Holds one chat row: its type, its text, and an optional line shown under it. It gives the list
 * base class the title and second line to draw. The title is the text parsed as HTML, so tags are
 * dropped from what is shown. The text can be replaced as a streamed answer grows, while the type
 * and the line under it stay fixed.
 */
package com.elvator.dmvoice;

import android.text.Html;

import com.elvator.commonforvoice.BaseListItem;

import java.io.Serializable;

/**
 * One row of the voice chat: what the user said (INPUT), a reply (OUTPUT) or a streamed answer
 * of the language model (MD). The text may carry colour tags; the row shows it without them. It
 * is Serializable so a list of messages can travel in an Intent extra.
 */
public class ChatMessage extends BaseListItem implements Serializable {

    public enum MessageType {
        INPUT,
        OUTPUT,
        MD
    }

    private final MessageType type;
    private String msg;
    /**
     * Shown under the message; null for none.
     */
    private final String prompt;
    /**
     * A placeholder row shown while an answer is awaited; it is read out without a serial number.
     */
    private boolean thinking = false;

    /**
     * A message built this way has no line under it.
     */
    public ChatMessage(MessageType type, String msg) {
        this(type, msg, null);
    }

    public ChatMessage(MessageType type, String msg, String prompt) {
        this.type = type;
        this.msg = msg;
        this.prompt = prompt;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Streamed answers grow by replacing the text of their row.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isThinking() {
        return thinking;
    }

    @Override
    public Object getTitle() {
        // A null message shows as an empty title; otherwise the text is parsed as HTML, so tags
        // become styling and are not shown as text.
        return msg == null ? "" : Html.fromHtml(msg);
    }

    @Override
    protected String getTitle2() {
        return prompt;
    }
}
