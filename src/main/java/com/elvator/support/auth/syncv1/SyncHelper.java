package com.elvator.support.auth.syncv1;

import com.elvator.support.ui.CommonListActivity;

/**
 * Opens the list of cloud backups of one kind so the user can pick one to restore.
 */
public class SyncHelper {

    public static void jumpToListForSync(CommonListActivity activity, SyncType type, IOnRecoverHandler handler) {
        activity.enter(new SyncFragment(activity, type, handler, null));
    }
}
