/*
 * Once a full-screen dialog is confirmed, opens NotifyInfoModeFragment on the blacklist page's
 * activity.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.support.app.FullScreenDialog;

class NotifyInfoDialogListener implements FullScreenDialog.onResultListener {
    final AppNotifyBlackListPage listPage;

    NotifyInfoDialogListener(AppNotifyBlackListPage listPage) {
        this.listPage = listPage;
    }

    @Override
    public void onResult(boolean result) {
        // A false result changes nothing. The listener itself is handed to the new fragment along
        // with the page's mActivity.
        if (result) {
            listPage.blackActivity.enter(new NotifyInfoModeFragment(this, listPage.mActivity));
        }
    }
}
