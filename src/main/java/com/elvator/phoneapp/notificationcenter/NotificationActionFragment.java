/*
 * Builds the action menu for one chosen notification and carries out the picked action.
 * fillListView adds command items with numeric ids, and onCmdItemClicked matches on those ids. The
 * cancel actions go through the owning activity's listenerService and then drop through to
 * mActivity.back(). The blacklist toggle and the settings pages return early instead, so the menu
 * is not popped by this method. The toggle works on the app's state in NotificationFilter and may
 * push a ReportModeFragment.
 */
package com.elvator.phoneapp.notificationcenter;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.subsettings.NotificationReportSettingsList;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

class NotificationActionFragment extends CommonListFragment {

    final NotificationCenterActivity notificationActivity;
    final StatusBarNotificationItem item;
    
    NotificationActionFragment(NotificationCenterActivity notificationActivity,
            CommonListActivity activity, StatusBarNotificationItem item) {
        super(activity);
        this.notificationActivity = notificationActivity;
        this.item = item;
    }

    @Override
    public void fillListView(List<ListItem> model) {
        CharSequence appLabel = item.getAppLabel();

        model.add(new CommandItem(0, notificationActivity.getString(R.string.delete)));
        model.add(new CommandItem(1, notificationActivity.getString(R.string.empty_from_app_notification_records, appLabel)));
        model.add(new CommandItem(2, notificationActivity.getString(R.string.empty_all)));

        String packageName = item.getPackageName();

        // The wording of this entry follows the app's current blacklist state, so
        // refreshFragment() after a toggle rebuilds it with the opposite label.
        model.add(new CommandItem(3, notificationActivity.getString(
                NotificationFilter.getInstance().isAppBlack(packageName) ?
                        R.string.unmark_from_app_notification :
                            R.string.mark_from_app_notification, appLabel)));

        model.add(new CommandItem(8, notificationActivity.getString(R.string.viem_app_info_for, appLabel)));
        model.add(new CommandItem(6, notificationActivity.getString(R.string.announcement_broadc)));
    }

    @Override
    public String getPromptText() {
        return notificationActivity.getString(R.string.notification_action);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // The ids matched here are the ones given to the CommandItem constructors in fillListView.
        switch(item.cmdStrId) {
        case 0:
            {
                // The parameter named item shadows the field, so the chosen notification has to be
                // read through this.item.
                String notificaionKey = this.item.getNotificationKey();

                notificationActivity.listenerService.cancelNotification(notificaionKey);
            }
            break;
        case 1:
            {
                List<String> keyList = new ArrayList<String>();
                // Keys are gathered from every active notification whose package equals this
                // notification's package and are then cancelled in one call. If nothing matches,
                // an empty array is passed.
                for(StatusBarNotification statusBarNotification : notificationActivity.listenerService.getActiveNotifications()) {
                    if(TextUtils.equals(this.item.getPackageName(), statusBarNotification.getPackageName())) {
                        keyList.add(statusBarNotification.getKey());
                    }
                }
                String[] keys = new String[keyList.size()];
                keyList.toArray(keys);
                notificationActivity.listenerService.cancelNotifications(keys);
            }
            break;
        case 2:
            notificationActivity.listenerService.cancelAllNotifications();
            break;
        case 3:
            {
                final CharSequence appLabel = this.item.getAppLabel();

                final String packageName = this.item.getPackageName();
                // When notification info reporting is off and the app is already blacklisted, the
                // app is unmarked at once without asking. The user is then offered the report mode
                // menu. In every other case the toggle waits for confirmation.
                if(!ConfigManager.getInstance().getBoolean("AllowReportNotificationInfo", false) &&
                        NotificationFilter.getInstance().isAppBlack(packageName)) {
                    NotificationFilter.getInstance().toggleAppBlack(mActivity, packageName);
                    refreshFragment();

                    String prompt = notificationActivity.getString(R.string.you_need_to_enable);
                    ConfirmDialog.open(mActivity, prompt, isOK -> {
                        if(isOK) {
                            // The enclosing fragment is passed so the report menu can reach
                            // notificationActivity for its strings.
                            notificationActivity.enter(new ReportModeFragment(NotificationActionFragment.this, mActivity));
                        }
                    });
                } else {
                    String prompt = NotificationFilter.getInstance().isAppBlack(packageName) ? 
                            notificationActivity.getString(R.string.are_you_sure_unblack_app_notification, appLabel)
                            : notificationActivity.getString(R.string.are_you_sure_black_appnotification, appLabel);
                    ConfirmDialog.open(mActivity, prompt, isOK -> {
                        if(isOK) {
                            NotificationFilter.getInstance().toggleAppBlack(mActivity, packageName);
                            // The blacklist state is read again after the toggle, so the spoken
                            // word matches the new state.
                            SpeakServiceForApp.speakNow(NotificationFilter.getInstance().isAppBlack(packageName) ?
                                    notificationActivity.getString(R.string.blacked) : notificationActivity.getString(R.string.unblacked));
                            refreshFragment();
                        }
                    });
                }
            }
            // Returning skips back(), so this menu stays on screen while the dialog is open.
            return;
        case 6:
            {
                NotificationReportSettingsList reportSettings = new NotificationReportSettingsList(mActivity);
                mActivity.enter(reportSettings);
            }
            return;
        case 7:
            {
                NotificationCenterHelpFragment helpFragment = new NotificationCenterHelpFragment(mActivity);
                mActivity.enter(helpFragment);
            }
            return;
        case 8:
            // An exception from starting the settings screen is swallowed. Either way, control
            // leaves the switch and reaches back().
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.item.getPackageName(), null);
                intent.setData(uri);
                notificationActivity.startActivity(intent);
            }catch(Exception e) {}

        }

        mActivity.back();
    }
}
