/*
 * Maps each syncable data category to its sync-screen label resource, its app-name resource and
 * the package of the app that owns the data. The constructor also receives a SyncType but does not
 * store it, so only the two resource ids and the package name can be read back. The three fields
 * are package-private, so code in the same package can read them without the getters.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.kc.R;

public enum SyncItem {
    CONTACT(R.string.item_list_sync_contact, R.string.item_list_app_contact,
            com.elvator.support.auth.syncv1.SyncType.SYNC_CONTACT, "com.elvator.phonepackage.kc"),
    NOTEPAD(R.string.item_list_sync_note, R.string.item_list_app_note,
            com.elvator.support.auth.syncv1.SyncType.SYNC_NOTE, "com.elvator.notepad"),
    /**
     * ACCOUNT, USERWORDS and STOCK pass 0 for both resource ids. A caller should check for 0
     * before resolving these, as AgreementType.getDisplayName does.
     */
    ACCOUNT( 0, 0, com.elvator.support.auth.syncv1.SyncType.SYNC_ACCOUNT, "com.elvator.accounting"),
    ICON(R.string.item_list_sync_desktop_icon, R.string.item_list_app_desktop_icon,
            com.elvator.support.auth.syncv1.SyncType.ICON, "com.elvator.desktop.kc"),
    FAVOURITE(R.string.item_list_sync_browser_web_url, R.string.item_list_app_browser_web_url,
            com.elvator.support.auth.syncv1.SyncType.FAVOURITE, "com.elvator.browser.kc"),
    /**
     * WORD, SENTENCE and USERWORDS share one package, and SENTENCE and USERWORDS also share
     * SYNC_SENTENCE, so a lookup by package name can match more than one constant.
     */
    WORD(R.string.item_list_sync_input_word, R.string.item_list_app_input_word,
            com.elvator.support.auth.syncv1.SyncType.INPUT_WORD, "com.elvator.inputmethod.kc"),
    SENTENCE(R.string.item_list_sync_useful_expressions,
            R.string.item_list_app_useful_expressions,
            com.elvator.support.auth.syncv1.SyncType.SYNC_SENTENCE, "com.elvator.inputmethod.kc"),
    USERWORDS( 0, 0, com.elvator.support.auth.syncv1.SyncType.SYNC_SENTENCE, "com.elvator.inputmethod.kc"),
    /**
     * From NEW_SETTINGS on, except STOCK, each entry passes the same resource id as both its sync
     * name and its app name, so getSyncNameRes and getAppNameRes return the same value.
     */
    NEW_SETTINGS(R.string.item_list_sync_new_settings, R.string.item_list_sync_new_settings,
            com.elvator.support.auth.syncv1.SyncType.SETTINGS, "com.elvator.phoneapp.kc"),
    CLOCK(R.string.item_list_sync_clock, R.string.item_list_sync_clock,
            com.elvator.support.auth.syncv1.SyncType.SYNC_CLOCK, "com.elvator.clock"),
    BOOK(R.string.item_list_sync_book, R.string.item_list_sync_book,
            com.elvator.support.auth.syncv1.SyncType.SYNC_BOOK, "com.elvator.book.kc"),
    MUSIC(R.string.item_list_sync_music, R.string.item_list_sync_music,
            com.elvator.support.auth.syncv1.SyncType.SYNC_MUSIC, "com.elvator.music.kc"),
    STOCK( 0, 0, com.elvator.support.auth.syncv1.SyncType.SYNC_STOCK, "com.elvator.stock"),
    REMOTECONTROLLER(R.string.item_list_sync_remotecontroler,R.string.item_list_sync_remotecontroler,
            com.elvator.support.auth.syncv1.SyncType.SYNC_REMOTE_CONTROLER,"com.elvator.remotecontroller"),
    FINANCIAL(R.string.item_list_sync_financial,R.string.item_list_sync_financial,
            com.elvator.support.auth.syncv1.SyncType.SYNC_FINANCIAL,"com.elvator.financial");

    final int syncNameRes;
    final int appNameRes;
    final String packageName;

    SyncItem(int syncNameRes, int appNameRes, com.elvator.support.auth.syncv1.SyncType syncType, String packageName) {
        this.syncNameRes = syncNameRes;
        this.appNameRes = appNameRes;
        this.packageName = packageName;
    }

    public int getAppNameRes() {
        return appNameRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSyncNameRes() {
        return syncNameRes;
    }
}
