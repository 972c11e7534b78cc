/*
 * Background task that removes a theme: it deletes the .dmet archive copy and the directory, loads
 * theme 0 when the deleted theme was current, and closes the action menu on success. It always
 * reports 200, even when a delete fails.
 */
package com.elvator.settings.subsettings;

import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;

class ThemeDeleteTask implements IAsyncTask {
    final String themeName;
    final boolean wasCurrent;
    final ThemeActionFragment fragment;

    ThemeDeleteTask(ThemeActionFragment fragment, String themeName, boolean wasCurrent) {
        this.fragment = fragment;
        this.themeName = themeName;
        this.wasCurrent = wasCurrent;
    }

    public Integer doInBackground(AsyncTaskDialog dialog) {
        AudioFeedbackSettings.getThemeFile(this.fragment.mActivity, this.themeName).delete();
        AppUtils.deleteRecursively(AudioFeedbackSettings.getThemeDir(this.fragment.mActivity, this.themeName));
        if (this.wasCurrent) {
            PhoneApp.getFeedbackController().loadAuditories("0");
        }
        return Integer.valueOf(200);
    }

    public void onCanceled() {
    }

    public boolean onFail(int result) {
        return false;
    }

    public boolean onSuccess() {
        this.fragment.mActivity.back();
        return false;
    }
}
