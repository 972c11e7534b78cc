/*
 * Splits text into paragraphs and passes them to ConfigManager, the first as immediate speech and
 * the rest queued behind it.
 */
package com.elvator.common;

import android.text.TextUtils;

/**
 * Reads a text aloud from its start, cutting off what is being spoken. Long text goes to the
 * speak service a paragraph at a time.
 */
public class TextReader {

    private static TextReader instance;

    private TextReader() {
    }

    public static synchronized TextReader getInstance() {
        if (instance == null) {
            instance = new TextReader();
        }
        return instance;
    }

    public void read(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A run of newlines is one break. "A\n\n \nB" gives "A", " " and "B"; the blank " " is
        // skipped below, A is spoken at once and B is queued.
        String[] paragraphs = text.split("\n+");
        boolean first = true;
        for (String paragraph : paragraphs) {
            if (paragraph.trim().length() == 0) {
                continue;
            }
            if (first) {
                ConfigManager.getInstance().speakNow(paragraph);
                first = false;
            } else {
                ConfigManager.getInstance().speakQueued(paragraph);
            }
        }
    }
}
