/*
 * Holds one question-and-answer pair from server JSON: the question is shown as the row title and
 * the answer is kept in note.
 */
package com.elvator.market;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.ListItem;

/**
 * One question of an app's frequently asked questions from the market server: the question as
 * the row's title and the answer (opened in the editor when the row is clicked).
 */
public class ApkNote extends ListItem {
    private String title;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Kept out of serialization so the row title does not add a duplicate field next to title.
     */
    @JSONField(serialize = false)
    @Override
    protected String getItem() {
        return title;
    }
}
