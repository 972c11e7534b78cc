/*
 * Hands the chat message list to the shared voice list adapter, which turns each entry into a row.
 */
package com.elvator.dmvoice;

import android.content.Context;

import com.elvator.commonforvoice.view.CommonListAdapter2;

import java.util.List;

/**
 * Shows the chat messages in the voice list; the list itself is the live one the screen adds to.
 */
public class ChatMessageAdapter extends CommonListAdapter2 {

    public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
        // The list is passed on, not copied, so messages the screen adds to it become rows the
        // next time the list is redrawn.
        super(context, messages);
    }
}
