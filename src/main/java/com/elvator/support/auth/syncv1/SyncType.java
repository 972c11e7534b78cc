package com.elvator.support.auth.syncv1;

/**
 * Kinds of data kept on the sync server. The server knows a kind by its ordinal, which goes out
 * in the "type" field of every sync request, so the order must not change.
 */
public enum SyncType {
    SYNC_CONTACT,
    SYNC_NOTE,
    SYNC_ACCOUNT,
    ICON,
    FAVOURITE,
    INPUT_WORD,
    SYNC_SENTENCE,
    SETTINGS,
    SYNC_CLOCK,
    SYNC_BOOK,
    SYNC_MUSIC,
    SYNC_STOCK,
    SYNC_REMOTE_CONTROLER,
    SYNC_FINANCIAL
}
