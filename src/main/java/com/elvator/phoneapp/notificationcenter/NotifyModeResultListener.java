/*
 * Turns the answer to the post-bulk-unblock dialog into navigation: a positive answer pushes
 * NotifyInfoModeFragmentMulti onto the blocked-app activity, and a negative one does nothing.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.support.app.FullScreenDialog;

class NotifyModeResultListener implements FullScreenDialog.onResultListener {
    final AppNotifyBlackListPage listPage;

    NotifyModeResultListener(AppNotifyBlackListPage listPage) {
        this.listPage = listPage;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            listPage.blackActivity.enter(new NotifyInfoModeFragmentMulti(this, listPage.mActivity));
        }
    }
}
