/*
 * Builds the notification-announcement settings screen from nine entries whose position in a fixed
 * label array is also their command id. Indices 0–3 and 8 are command items that open sub-screens,
 * and indices 4–7 are on/off switches backed by named preference keys. fillSettingListItemMap and
 * fillListView build the same items, the first keyed by SettingKey and the second as a plain list.
 * onCmdItemClicked dispatches on that same index, so the label order, the key order and the
 * per-index cases in all three methods must stay aligned. Below Android 6.0 the first entry is
 * left out of both builders.
 */
package com.elvator.settings.subsettings;

import android.os.Build;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.account.KakaoTalkNotifySettingList;
import com.elvator.settings.account.NotifyReportSettings;
import com.elvator.settings.account.NotifySilentPeriodSettings;
import com.elvator.settings.account.ToastNotifySettings;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class NotificationReportSettingsList extends SettingListFragment {

    public NotificationReportSettingsList(CommonListActivity activity) {
        super(activity);
    }

    /**
     * Each open* helper pushes a new sub-fragment onto the hosting activity; only onCmdItemClicked
     * calls them.
     */
    private void openKakaoTalkSettings() {
        mActivity.enter(new KakaoTalkNotifySettingList(mActivity));
    }

    private void openAnnouncementBarSettings() {
        mActivity.enter(new NotifyReportSettings(mActivity));
    }

    private void openDoNotDisturbSettings() {
        mActivity.enter(new NotifySilentPeriodSettings(mActivity));
    }

    private void openBubbleBroadcastSettings() {
        mActivity.enter(new ToastNotifySettings(mActivity));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        // The position of each label becomes the item's command id, so reordering this array
        // changes which case in onCmdItemClicked handles a tap.
        String[] items = {
                mActivity.getString(R.string.announcement_bar_br),// 播报设置
                mActivity.getString(R.string.bubble_broadcast_se),// 气泡播报设置
                mActivity.getString(R.string.kakaotalk_newmsg_voice_settings),// 集成KakaoTalk语音
                mActivity.getString(R.string.do_not_disturb_peri),// 消息播报静默期
                mActivity.getString(R.string.broadcast_on_lock_s),// 锁屏后继续播报
                mActivity.getString(R.string.broadcast_on_call),//通话播报
                mActivity.getString(R.string.turn_off_screen_rea),// 关闭终端屏幕后继续播报
                mActivity.getString(R.string.pause_all_notificat_1),//暂停通知播报
                mActivity.getString(R.string.independent_voice_s) // 独立语音设置
        };

        // keys[i] is paired with items[i] by the same loop index, so both arrays need nine
        // entries; a label added without a key would throw ArrayIndexOutOfBoundsException.
        SettingKey[] keys = {
                SettingKey.S117,
                SettingKey.S118,
                SettingKey.S119,
                SettingKey.S121,
                SettingKey.S122,
                SettingKey.S123,
                SettingKey.S125,
                SettingKey.S126,
                SettingKey.S127
        };

        for (int i = 0; i < items.length; i++) {

            // Announcement bar settings are only shown on Android 6.0+
            if (i == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Skipping index 0 leaves nothing under S117, while the remaining entries keep ids
                // 1–8 and still match the click cases.
                continue;
            }

            // For switch entries the arguments are the preference key, the index as command id,
            // the label, the default used when nothing is stored, and the on/off label resources.
            if (i == 4) {
                // Only this screen-off switch defaults to true; onCmdItemClicked passes the same
                // default for this key, so the shown state and the toggled state start from the
                // same value.
                itemMap.put(keys[i], SettingsHelper.createBooleanItem("notification_report_when_screen_off", i, items[i], true,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 5) {
                // announcement in a call switch
                itemMap.put(keys[i], SettingsHelper.createBooleanItem("notification_report_when_incall", i, items[i], false,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 6) {
                itemMap.put(keys[i], SettingsHelper.createBooleanItem("notification_report_when_dmphone_off", i, items[i], false,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 7) {
                // pause all notification broadcast.
                itemMap.put(keys[i], SettingsHelper.createBooleanItem("suspend_all_notification_report", i, items[i], false,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 8) {
                // The secondary text is the name of the engine currently set in qqVoicePreference,
                // read when the list is built.
                itemMap.put(keys[i], new CommandItem(i, items[i], SpeakServiceForApp.qqVoicePreference.getInVoiceEngine().getName(mActivity)));
            } else {
                // Indices 0–3 are plain command items with no state text; tapping them opens a
                // sub-screen.
                itemMap.put(keys[i], new CommandItem(i, items[i]));
            }
        }
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // This array has to match the one in fillSettingListItemMap entry for entry, because both
        // builders use the same index-based ids.
        String[] items = {
                mActivity.getString(R.string.announcement_bar_br),// 播报设置
                mActivity.getString(R.string.bubble_broadcast_se),// 气泡播报设置
                mActivity.getString(R.string.kakaotalk_newmsg_voice_settings),// 集成KakaoTalk语音
                mActivity.getString(R.string.do_not_disturb_peri),// 消息播报静默期
                mActivity.getString(R.string.broadcast_on_lock_s),// 锁屏后继续播报
                mActivity.getString(R.string.broadcast_on_call),//通话播报
                mActivity.getString(R.string.turn_off_screen_rea),// 关闭终端屏幕后继续播报
                mActivity.getString(R.string.pause_all_notificat_1),//暂停通知播报
                mActivity.getString(R.string.independent_voice_s) // 独立语音设置
        };

        for (int i = 0; i < items.length; i++) {
            // Announcement bar settings are only shown on Android 6.0+
            if (i == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Same Android 6.0 cut-off as the map builder, so both views offer the same
                // entries.
                continue;
            }

            if (i == 4) {
                list.add(SettingsHelper.createBooleanItem("notification_report_when_screen_off", i, items[i], true,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 5) {
                // announcement in a call switch
                list.add(SettingsHelper.createBooleanItem("notification_report_when_incall", i, items[i], false,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 6) {
                list.add(SettingsHelper.createBooleanItem("notification_report_when_dmphone_off", i, items[i], false,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 7) {
                // pause all notification broadcast.
                list.add(SettingsHelper.createBooleanItem("suspend_all_notification_report", i, items[i], false,
                        new int[]{com.elvator.support.R.string.switch_on, com.elvator.support.R.string.close}, null));
            } else if (i == 8) {
                list.add(new CommandItem(i, items[i], SpeakServiceForApp.qqVoicePreference.getInVoiceEngine().getName(mActivity)));
            } else {
                list.add(new CommandItem(i, items[i]));
            }
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.notification_broadc_2);
    }

    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        // cmdStrId holds the array index assigned when the item was built; a tap on the pause
        // entry, for example, carries 7 and toggles suspend_all_notification_report with default
        // false.
        switch (cmdItem.cmdStrId) {
            case 0:
                openAnnouncementBarSettings();
                return;
            case 1:
                openBubbleBroadcastSettings();
                return;
            case 2:
                openKakaoTalkSettings();
                return;
            case 3:
                openDoNotDisturbSettings();
                return;
            case 4:
                // The default true matches the one used when this switch was built.
                SettingsHelper.toggleSwitchItem("notification_report_when_screen_off", true, this, cmdItem);
                return;
            case 5:
                SettingsHelper.toggleSwitchItem("notification_report_when_incall", false, this, cmdItem);
                return;
            case 6:
                SettingsHelper.toggleSwitchItem("notification_report_when_dmphone_off", false, this, cmdItem);
                return;
            case 7:
                SettingsHelper.toggleSwitchItem("suspend_all_notification_report", false, this, cmdItem);
                return;
            case 8:
                // Opens engine settings on qqVoicePreference, the same preference whose engine
                // name is shown on entry 8.
                mActivity.enter(new InVoiceEngineSettingsFragment(mActivity, SpeakServiceForApp.qqVoicePreference));
                return;
            // Ids outside 0–8 are ignored.
            default:
        }
    }
}
