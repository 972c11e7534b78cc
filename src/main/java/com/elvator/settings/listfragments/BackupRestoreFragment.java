/*
 * Presents a settings list of five backup and restore commands and carries each one out when it is
 * clicked. fillListView and fillSettingListItemMap build the same five CommandItems, each
 * identified by its string resource id, and onCmdItemClicked switches on that id. Local backup,
 * local restore and default restore run at once and return. Cloud backup and cloud restore are
 * wrapped in a RefreshRequestHandler and passed to runAfterLogin, so they run only when a cloud
 * login is present or has just succeeded. Local backup and local restore share one fixed zip path
 * under external storage.
 */
package com.elvator.settings.listfragments;

import android.app.Activity;
import android.content.Context;

import app.gesture.shortcut.GestureMapper;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ModeManager;
import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.bean.CursorMovementBean;
import com.elvator.settings.syncv1.SettingsSync;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.SyncHelper;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class BackupRestoreFragment extends SettingListFragment {

    public BackupRestoreFragment(CommonListActivity activity) {
        super(activity);
    }

    /**
     * Runs the handler straight away when already logged in. Otherwise it starts a cloud login and
     * runs the handler from postTask only when retCode is HTTP_OK; any other code speaks a login
     * prompt and drops the cloud action. The handler always receives a null argument.
     */
    private void runAfterLogin(CommonListFragment.RefreshRequestHandler handler) {
        if (!NewDAuth.isLogin()) {
            NewDAuth.getInstance().loginCloud(mActivity, mActivity.getPackageName(), new IDAuthTask() {
                @Override
                public int runAfter(Context context, AsyncTaskDialog asyncTaskDialog, String cloudToken) {
                    // No extra work follows the login here, so this step reports HTTP_OK.
                    return HttpURLConnection.HTTP_OK;
                }

                @Override
                public void postTask(Context context, int retCode, String subPhoneNumber) {
                    if (retCode == HttpURLConnection.HTTP_OK) {
                        handler.onRefreshRequest(null);
                    } else {
                        Fusion.syncTTS(mActivity.getString(R.string.you_need_to_log_in));
                    }
                }
            });
        } else {
            handler.onRefreshRequest(null);
        }
    }

    @Override
    public void fillListView(List<ListItem> listItem) {
        // The order here is the on-screen order, and each id is also the cmdStrId value matched in
        // onCmdItemClicked.
        listItem.add(new CommandItem(R.string.local_backup, mActivity.getString(R.string.local_backup)));
        listItem.add(new CommandItem(R.string.cloud_backup, mActivity.getString(R.string.cloud_backup)));
        listItem.add(new CommandItem(R.string.local_resume, mActivity.getString(R.string.local_resume)));
        listItem.add(new CommandItem(R.string.cloud_resume, mActivity.getString(R.string.cloud_resume)));
        listItem.add(new CommandItem(R.string.restore_default_set, mActivity.getString(R.string.restore_default_set)));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> settingsMap) {
        // These are the same five items as in fillListView, each also reachable through its
        // setting key.
        settingsMap.put(SettingKey.S752, new CommandItem(R.string.local_backup, mActivity.getString(R.string.local_backup)));
        settingsMap.put(SettingKey.S753, new CommandItem(R.string.cloud_backup, mActivity.getString(R.string.cloud_backup)));
        settingsMap.put(SettingKey.S754, new CommandItem(R.string.local_resume, mActivity.getString(R.string.local_resume)));
        settingsMap.put(SettingKey.S755, new CommandItem(R.string.cloud_resume, mActivity.getString(R.string.cloud_resume)));
        settingsMap.put(SettingKey.S756, new CommandItem(R.string.restore_default_set, mActivity.getString(R.string.restore_default_set)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.backup_and_restore);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // Only the two cloud cases assign this and then break out of the switch. Every other case
        // returns first, so runAfterLogin is reached only for cloud actions.
        CommonListFragment.RefreshRequestHandler h;
        switch (item.cmdStrId) {
            case R.string.local_backup:
                // The backup runs in doInBackground behind a progress dialog. Its return value is
                // the result code from SettingsSync.backupSettings.
                AsyncTaskDialog.open(mActivity, null, mActivity.getString(R.string.backup), new IAsyncTask() {
                    @Override
                    public Integer doInBackground(AsyncTaskDialog ad) {
                        // Writes elvator/ConfigBackup.zip under external storage, the exact path
                        // local_resume reads back.
                        File dir = new File(DeviceUtil.getExternalStorageDirectory(mActivity), "elvator");
                        // mkdirs creates the whole folder chain on first use, so the zip file can
                        // be created inside it.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File backupFile = new File(dir, "ConfigBackup.zip");
                        return SettingsSync.backupSettings(mActivity, backupFile);
                    }

                    @Override
                    public boolean onSuccess() { return false; }

                    @Override
                    public boolean onFail(int errcode) { return false; }

                    @Override
                    public void onCanceled() { }
                });
                return;
            case R.string.cloud_backup:
                // The token is read when the handler runs, which is after runAfterLogin has
                // ensured a login.
                h = arg -> SettingsSync.uploadSettings(mActivity, NewDAuth.getInstance().getAuthToken());
                break;
            case R.string.local_resume:
                // A missing backup file is not treated as an error. restoreDefaults(2) and
                // applyListSettings run instead, so the settings still end up in a defined state.
                File configFile = new File(DeviceUtil.getExternalStorageDirectory(mActivity), "elvator/ConfigBackup.zip");
                if (configFile.exists()) {
                    SettingsSync.restoreFromZip(mActivity, configFile);
                } else {
                    ConfigManager.getInstance().restoreDefaults(2);
                    SettingsHelper.applyListSettings(mActivity);
                }
                return;
            case R.string.cloud_resume:
                // The user picks one SETTINGS-type cloud entry; its id selects what
                // restoreSettings fetches.
                h = arg -> SyncHelper.jumpToListForSync(mActivity, SyncType.SETTINGS, file ->
                        SettingsSync.restoreSettings(mActivity, NewDAuth.getInstance().getAuthToken(), file.getId()));
                break;
            case R.string.restore_default_set:
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_restore_settings),
                        mActivity.getString(R.string.restore),
                        ok -> {
                            if (ok) {
                                // In mode 1, cursor movement is toggled through a fresh
                                // GestureMapper before the defaults are written. Every other mode
                                // skips this step.
                                GestureMapper enFunMapper = new GestureMapper();
                                int cur = ModeManager.getInstance().getMode();
                                if (cur == 1) {
                                    CursorMovementBean.toggleCursorMovement(enFunMapper, cur);
                                }
                                // This runs only when the user confirms; cancelling leaves every
                                // setting unchanged. applyListSettings then pushes the restored
                                // values to the app.
                                ConfigManager.getInstance().restoreDefaults(3);
                                SettingsHelper.applyListSettings(mActivity);
                            }
                        });
                return;
            default:
                return;
        }
        // Reached only by the cloud backup and cloud restore cases.
        runAfterLogin(h);
    }
}
