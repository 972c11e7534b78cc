/*
 * Turns a permission request's outcome into a list refresh. Both onResult variants call the stored
 * handler with null, so the caller continues whether the permissions were granted or not.
 */
package com.elvator.settings;

import app.permission.PermissionListener;
import app.permission.PermissionResult;

import com.elvator.support.ui.CommonListFragment;

class PermissionCallback implements PermissionListener {
    final CommonListFragment.RefreshRequestHandler handler;

    PermissionCallback(SystemSettingActivity activity, CommonListFragment.RefreshRequestHandler refreshHandler) {
        handler = refreshHandler;
    }

    @Override
    public void onResult() {
        handler.onRefreshRequest(null);
    }

    @Override
    public void onResult(PermissionResult result) {
        handler.onRefreshRequest(null);
    }
}
