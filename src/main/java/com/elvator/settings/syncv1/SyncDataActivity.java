/*
 * Opens the settings backup-and-restore screen, first making sure the user is signed in to the
 * cloud account. startSettingsSync enters a SyncFragment of type SETTINGS with two handlers:
 * restore downloads the chosen SyncFile by id and backup uploads the current settings, each using
 * the current auth token. When no one is logged in, loginCloud runs first and the sync screen
 * opens only on a result of 200; any other result speaks a login-required message instead.
 */
package com.elvator.settings.syncv1;

import android.content.Context;
import android.os.Bundle;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.IOnBackupHandler;
import com.elvator.support.auth.syncv1.IOnRecoverHandler;
import com.elvator.support.auth.syncv1.SyncFile;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

public class SyncDataActivity extends CommonListActivity {

    private void startSettingsSync(final CommonListActivity activity){
        activity.enter(new SyncFragment(activity, SyncType.SETTINGS,
                new IOnRecoverHandler() {
                    @Override
                    public void run(SyncFile syncFile) {
                        // The token is read each time a restore runs, not when the fragment is
                        // built, so a token obtained by the preceding login is used.
                        SettingsSync.restoreSettings(activity, NewDAuth.getInstance().getAuthToken(), syncFile.getId());
                    }
                },
                new IOnBackupHandler() {
                    @Override
                    public void run(SyncType type) {
                        SettingsSync.uploadSettings(activity, NewDAuth.getInstance().getAuthToken());
                    }
                }));
    }

    private void loginAndStartSync() {
        if (!NewDAuth.isLogin()) {
            // Sets the inherited mEnterString to the setup prompt before the login flow begins.
            mEnterString = getString(R.string.point_out_the_setup);
            NewDAuth.getInstance().loginCloud(this, getPackageName(), new IDAuthTask() {
                @Override
                public int runAfter(Context context, AsyncTaskDialog dlg, String ret) {
                    // Returns 200 without inspecting ret.
                    return 200;
                }

                @Override
                public void postTask(Context context, int result, String ret) {
                    // Only 200 counts as success; any other result leaves the user on this
                    // activity without a sync screen.
                    if (result == 200) {
                        startSettingsSync(SyncDataActivity.this);
                    } else {
                        Fusion.syncTTS(getString(R.string.you_need_to_log_in));
                    }
                }
            });
        }
        else {
            startSettingsSync(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate so the activity is set up before a fragment is entered or
        // login starts.
        loginAndStartSync();
    }
}
