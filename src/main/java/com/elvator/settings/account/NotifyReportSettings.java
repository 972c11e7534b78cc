/*
 * Builds the notification-report settings list from three command items with ids 0 to 2, either
 * appended in order or keyed by SettingKey. The first item's description comes from two
 * ConfigManager flags. Clicking that item opens a three-choice sub-level, and the choice writes
 * the same two flags back before returning. Item 1 opens the app mask screen and item 2 flips a
 * stored boolean through SettingsHelper. onCmdItemClicked dispatches on these numeric ids, so both
 * fill methods must keep the same ids.
 */
package com.elvator.settings.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.AppNotifyBlackActivity;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class NotifyReportSettings extends SettingListFragment {
    public NotifyReportSettings(CommonListActivity parent) {
        super(parent);
    }

    @Override
    public void fillListView(List<ListItem> items) {
        CommandItem item0 = new CommandItem(0, mActivity.getString(R.string.notification_broadc_1));
        // The defaults are false for the info flag and true for the app-label flag, so an unset
        // config shows the close label.
        boolean allowReportNotifyInfo = ConfigManager.getInstance().getBoolean("AllowReportNotificationInfo", false);
        boolean allowReportNotifyApp = ConfigManager.getInstance().getBoolean("AllowReportNotificationAppLabel", true);

        // The info flag wins: when it is off the description is close whatever the app flag holds.
        // For example, info true and app false picks the content-only label.
        item0.cmdDes = mActivity.getString(!allowReportNotifyInfo ? com.elvator.support.R.string.close :
                (allowReportNotifyApp ? R.string.report_notification_content_and_app : R.string.report_notification_content_only));
        items.add(item0);

        items.add(new CommandItem(1, mActivity.getString(R.string.notification_mask_l)));
        // A boolean item stored under "notification_notify_tts_independent" with id 2 and default
        // true, shown with the open and close labels.
        items.add(SettingsHelper.createBooleanItem("notification_notify_tts_independent", 2, mActivity.getString(R.string.standalone_voice), true,
                new int[]{com.elvator.support.R.string.open, com.elvator.support.R.string.close}, null));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        // Repeats fillListView's items and ids under keys S132 to S134, so an item reached through
        // the key map dispatches to the same click case.
        CommandItem item0 = new CommandItem(0, mActivity.getString(R.string.notification_broadc_1));
        boolean allowReportNotifyInfo = ConfigManager.getInstance().getBoolean("AllowReportNotificationInfo", false);
        boolean allowReportNotifyApp = ConfigManager.getInstance().getBoolean("AllowReportNotificationAppLabel", true);

        item0.cmdDes = mActivity.getString(!allowReportNotifyInfo ? com.elvator.support.R.string.close :
                (allowReportNotifyApp ? R.string.report_notification_content_and_app : R.string.report_notification_content_only));
        itemMap.put(SettingKey.S132, item0);

        itemMap.put(SettingKey.S133, new CommandItem(1, mActivity.getString(R.string.notification_mask_l)));

        itemMap.put(SettingKey.S134, SettingsHelper.createBooleanItem("notification_notify_tts_independent", 2, mActivity.getString(R.string.standalone_voice), true,
                new int[]{com.elvator.support.R.string.open, com.elvator.support.R.string.close}, null));

    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.announcement_bar_br_1);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // cmdStrId is the first constructor argument of each CommandItem, so the cases match the
        // ids given in the fill methods.
        switch (item.cmdStrId) {
            case 0: {
                // The sub-level's options are string resource ids, and its click handler reads the
                // tapped entry's cmdStrId from mActivity.mItemList and matches it against those
                // same resource ids.
                ListTouchFormActivity.ListLevel level3 = new ListTouchFormActivity.ListLevel(new int[]{R.string.report_notification_content_and_app,
                        R.string.report_notification_content_only, com.elvator.support.R.string.close},
                        new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        switch (((CommandItem) mActivity.mItemList.get(position)).cmdStrId) {
                            case R.string.report_notification_content_and_app:
                                ConfigManager.getInstance().setBoolean("AllowReportNotificationInfo", true);
                                ConfigManager.getInstance().setBoolean("AllowReportNotificationAppLabel", true);
                                break;
                            case R.string.report_notification_content_only:
                                ConfigManager.getInstance().setBoolean("AllowReportNotificationInfo", true);
                                ConfigManager.getInstance().setBoolean("AllowReportNotificationAppLabel", false);
                                break;
                            // Close clears only the info flag and leaves the app-label flag as it
                            // was, which the description ignores while reporting is off.
                            case com.elvator.support.R.string.close:
                                ConfigManager.getInstance().setBoolean("AllowReportNotificationInfo", false);
                                break;
                        }
                        // Runs after every tap, including one matching no case, so the sub-level
                        // always closes after a choice.
                        mActivity.notifyBackToPreviousLevel(mActivity);
                    }
                }, null, null);
                // The same string is passed for both of the level's texts.
                level3.setStrings(mActivity.getString(R.string.report_system_notification_w), mActivity.getString(R.string.report_system_notification_w));
                mActivity.notifyNewLevelEnter(mActivity, level3);
                break;
            }
            case 1:

                Intent intent = new Intent(mActivity, AppNotifyBlackActivity.class);

                mActivity.startActivity(intent);
                break;
            case 2:
                // The default true here matches the default given to the boolean item, so an unset
                // key flips from on to off.
                SettingsHelper.toggleSwitchItem("notification_notify_tts_independent", true, this, item);
                break;
        }
    }
}
