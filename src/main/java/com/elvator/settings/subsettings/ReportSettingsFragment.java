/*
 * Builds the voice-prompt settings page and handles taps on its items. fillSettingListItemMap
 * fills a SettingKey map with CommandItems whose third text is the setting's current state, adding
 * three of them only when the platform or device allows. onCmdItemClicked does one of three
 * things: it flips a boolean preference through SettingsHelper.toggleSwitchItem, enters a
 * sub-page, or pushes a list level onto the activity. One such level toggles eight
 * status-notification flags kept in two parallel arrays, and another picks the serial-number
 * report mode. Preference reads and writes, and speech, go through the ConfigManager singleton.
 */
package com.elvator.settings.subsettings;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.account.OptionListFragment;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.MenuActionEffect;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.options.OperateTipLevel;
import com.elvator.settings.options.SerialNumberPrompt;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class ReportSettingsFragment extends SettingListFragment {

  public ReportSettingsFragment(CommonListActivity activity) {
    super(activity);
  }

  /**
   * Title ids of the status notifications, in display order. Index i pairs with notifyKeys[i], so
   * both arrays must keep the same length and order.
   */
  private int[] notifyTitleIds =
      new int[] {
        R.string.notify_record_state,
        R.string.notify_airplane_state,
        R.string.notify_data_network_state,
        R.string.notify_wifi_state,
        R.string.notify_bluetooth_state,
        R.string.notify_battery_state,
        R.string.notify_unread_sms_num,
        R.string.notify_missed_call_num
      };

  /**
   * Preference keys for the same eight notifications. Each is read with a default of true, so a
   * key that was never written counts as on.
   */
  private String[] notifyKeys =
      new String[] {
        "NotifyRecordState",
        "NotifyAirplaneState",
        "NotifyDataNetworkState",
        "NotifyWifiState",
        "NotifyBTState",
        "NotifyBatteryState",
        "NotifyUnreadMsgNum",
        "NotifyMissedCallNum"
      };

  /**
   * Rebuilds the activity's shared item list from scratch; clearing it first means repeated calls
   * never duplicate rows. Each row shows the title and either switch_on or close, so a stored
   * false for NotifyWifiState gives the wifi title with the close text.
   */
  private ListTouchFormActivity.ItemListBuilder itemListRefresher =
      new ListTouchFormActivity.ItemListBuilder() {
        @Override
        public void doSomethingWithItemList() {
          mActivity.mItemList.clear();
          for (int i = 0; i < notifyTitleIds.length; i++) {
            boolean isOn = ConfigManager.getInstance().getBoolean(notifyKeys[i], true);
            String name = mActivity.getString(notifyTitleIds[i]);
            String state =
                mActivity.getString(
                    isOn ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
            CommandItem ci = new CommandItem(notifyTitleIds[i], name, state);
            mActivity.mItemList.add(ci);
          }
        }
      };

  /**
   * Pushes a new level onto the activity with no fixed names. Its rows come from
   * itemListRefresher, which is passed for both builder slots, and taps go to itemClickListener.
   */
  private void enterNotifyStates() {
    ListTouchFormActivity.ListLevel level =
        new ListTouchFormActivity.ListLevel(null, itemClickListener, itemListRefresher, itemListRefresher);
    level.enterString = mActivity.getString(R.string.current_status_broa);
    mActivity.notifyNewLevelEnter(mActivity, level);
  }

  private AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Translates the tapped row's title id into its index in the parallel arrays; for
          // example notify_wifi_state is at index 3. The numbers are hard-coded, so reordering
          // notifyTitleIds or notifyKeys needs the matching change here. An id not listed does
          // nothing.
          switch (((CommandItem) mActivity.mItemList.get(position)).cmdStrId) {
            case R.string.notify_airplane_state:
              toggleNotifyState(1);
              break;
            case R.string.notify_battery_state:
              toggleNotifyState(5);
              break;
            case R.string.notify_bluetooth_state:
              toggleNotifyState(4);
              break;
            case R.string.notify_data_network_state:
              toggleNotifyState(2);
              break;
            case R.string.notify_missed_call_num:
              toggleNotifyState(7);
              break;
            case R.string.notify_record_state:
              toggleNotifyState(0);
              break;
            case R.string.notify_unread_sms_num:
              toggleNotifyState(6);
              break;
            case R.string.notify_wifi_state:
              toggleNotifyState(3);
              break;
          }
        }
      };

  /**
   * Flips one notification flag and announces the new state: a flag that was on, or never set, is
   * stored as false and value_switch_off is spoken. The list is then rebuilt and the adapter
   * notified, so the row's state text updates without leaving the level.
   */
  private void toggleNotifyState(int i) {
    boolean isOn = ConfigManager.getInstance().getBoolean(notifyKeys[i], true);
    ConfigManager.getInstance().putBoolean(notifyKeys[i], !isOn);
    ConfigManager.getInstance()
        .speak(
            mActivity.getString(
                isOn
                    ? com.elvator.support.R.string.value_switch_off
                    : com.elvator.support.R.string.value_switch_on));
    itemListRefresher.doSomethingWithItemList();
    mActivity.mListAdapter.notifyDataSetChanged();
  }

  /**
   * Each state label's default must agree with the boolean onCmdItemClicked passes when toggling
   * the same key, or an option that was never set would show one state and flip from the other.
   * For example, ReadButtonInfo uses true in both places and SpeakElemntIds uses false in both.
   */
  @Override
  public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {

    // S94
    map.put(
        SettingKey.S94,
        new CommandItem(R.string.effect_theme, mActivity.getString(R.string.effect_theme)));

    // S95
    map.put(
        SettingKey.S95,
        new CommandItem(
            R.string.vibrate_settings, mActivity.getString(R.string.vibrate_settings)));

    // S96
    SerialNumberPrompt spe = SerialNumberPrompt.current();
    map.put(
        SettingKey.S96,
        new CommandItem(
            R.string.serial_report_mode,
            mActivity.getString(R.string.serial_report_mode),
            spe.getLabel()));

    // S97
    map.put(
        SettingKey.S97,
        new CommandItem(
            R.string.report_volume_changed_notification,
            mActivity.getString(R.string.report_volume_changed_notification),
            OnOffSwitch.getStateLabel("VolumeChangeNotificationReport", false)));

    // S98
    map.put(
        SettingKey.S98,
        new CommandItem(
            R.string.report_list_scroll_info,
            mActivity.getString(R.string.report_list_scroll_info),
            OnOffSwitch.getStateLabel("AllowReportListScrollInfo", false)));

    // S99
    OperateTipLevel otl = OperateTipLevel.current();
    map.put(
        SettingKey.S99,
        new CommandItem(
            R.string.report_operation_help_info,
            mActivity.getString(R.string.report_operation_help_info),
            otl.getName()));

    // The menu action effect item exists only on API 23 and later; on older devices this key has
    // no entry in the map.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      MenuActionEffect mae = MenuActionEffect.current();
      map.put(
          SettingKey.S991,
          new CommandItem(
              R.string.menu_action_effect,
              mActivity.getString(R.string.menu_action_effect),
              mae.getName()));
    }

    // S100
    map.put(
        SettingKey.S100,
        new CommandItem(
            R.string.readbuttoninfo,
            mActivity.getString(R.string.readbuttoninfo),
            OnOffSwitch.getStateLabel("ReadButtonInfo", true)));

    // S101
    map.put(
        SettingKey.S101,
        new CommandItem(
            R.string.speak_element_ids,
            mActivity.getString(R.string.speak_element_ids),
            OnOffSwitch.getStateLabel("SpeakElemntIds", false)));

    // S102
    map.put(
        SettingKey.S102,
        new CommandItem(
            R.string.readimageinfo,
            mActivity.getString(R.string.readimageinfo),
            OnOffSwitch.getStateLabel("ReadImageInfo", false)));

    // S103
    map.put(
        SettingKey.S103,
        new CommandItem(
            R.string.reading_element_type,
            mActivity.getString(R.string.reading_element_type),
            OnOffSwitch.getStateLabel("ReadingElementType", true)));

    // S104
    map.put(
        SettingKey.S104,
        new CommandItem(
            R.string.use_audio_focus,
            mActivity.getString(R.string.use_audio_focus),
            OnOffSwitch.getStateLabel("UseAudioFocus", true)));

    // S106
    map.put(
        SettingKey.S106,
        new CommandItem(
            R.string.current_notify_state_settings,
            mActivity.getString(R.string.current_notify_state_settings)));

    // S107
    map.put(
        SettingKey.S107,
        new CommandItem(
            R.string.wakeup_report_unread_msg_call,
            mActivity.getString(R.string.wakeup_report_unread_msg_call),
            OnOffSwitch.getStateLabel("WakeUpReportUnreadMsgCall", true)));

    // The battery low reminder is offered only when CommonUtils reports that it is supported.
    if (CommonUtils.isBatteryRemindSupported()) {
      // S108
      map.put(
          SettingKey.S108,
          new CommandItem(
              R.string.battery_low_remind,
              mActivity.getString(R.string.battery_low_remind),
              OnOffSwitch.getStateLabel("BatteryLowRemind", true)));
    }

    // The content-changed prompt is added only on API 19 and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // S109
      map.put(
          SettingKey.S109,
          new CommandItem(
              R.string.contentchanged_prompt,
              mActivity.getString(R.string.contentchanged_prompt),
              OnOffSwitch.getStateLabel("ContentChangedPromptEnable", false)));
    }

    // S1091
    map.put(
        SettingKey.S1091,
        new CommandItem(
            R.string.funkeydown_prompt,
            mActivity.getString(R.string.funkeydown_prompt),
            OnOffSwitch.getStateLabel("FunKeyDownPromptEnable", true)));
  }

  @Override
  public String getPromptText() {
	return mActivity.getString(R.string.voicepromptsetting_w);
  }

  @Override
  public void onCmdItemClicked(CommandItem item) {
    // Every case that breaks out of the switch has set key, so the shared toggle after it never
    // receives null; cases that handle the click themselves return instead.
    String key = null;
    switch (item.cmdStrId) {
      case R.string.contentchanged_prompt:
        key = "ContentChangedPromptEnable";
        // Keys whose label default is false are toggled right here with false; the rest break to
        // the toggle at the end, which passes true.
        SettingsHelper.toggleSwitchItem(key, false, this, item);
        return;
      case R.string.use_audio_focus:
        key = "UseAudioFocus";
        break;
      case R.string.speak_element_ids:
        key = "SpeakElemntIds";
        SettingsHelper.toggleSwitchItem(key, false, this, item);
        return;
      case R.string.readimageinfo:
        key = "ReadImageInfo";
        SettingsHelper.toggleSwitchItem(key, false, this, item);
        return;
      case R.string.wakeup_report_time:
        key = "WakeUpReportTime";
        break;
      case R.string.reading_element_type:
        key = "ReadingElementType";
        break;

      case R.string.funkeydown_prompt:
        key = "FunKeyDownPromptEnable";
        break;

      case R.string.effect_theme:
        new AudioFeedbackSettings(mActivity).show(mActivity);
        return;
      // Opens a generic option page built from every MenuActionEffect value, with the tapped item
      // passed along.
      case R.string.menu_action_effect:
        mActivity.enter(
            new OptionListFragment(
                mActivity,
                MenuActionEffect.values(),
                mActivity.getString(R.string.prompt_interface_fo),
                item));
        return;
      case R.string.current_notify_state_settings:
        enterNotifyStates();
        return;

      case R.string.wakeup_report_unread_msg_call:
        key = "WakeUpReportUnreadMsgCall";
        break;

      case R.string.report_toast_notification:
        key = "AllowReportToastInfo";
        break;

      case R.string.serial_report_mode:
        {
          // Speaks the enter cue first, then shows a three-row level for the serial number report
          // mode.
          ConfigManager.getInstance().speak(mActivity.getString(com.elvator.support.R.string.enter));
          int[] nameIds =
              new int[] {
                R.string.serial_report_first, R.string.serial_report_later, R.string.serial_report_close
              };
          ListTouchFormActivity.ListLevel level =
              new ListTouchFormActivity.ListLevel(
                  nameIds,
                  (parent, view, position, id) -> {
                      // Two flags encode three modes. Close clears SerialNumberPromptEnabled and
                      // leaves SerialNumberPromptAtFirst as it was, while first and later enable
                      // it and set AtFirst to true or false. Any choice then returns to this page
                      // through back.
                      switch (((CommandItem) mActivity.mItemList.get(position)).cmdStrId) {
                        case R.string.serial_report_close:
                          ConfigManager.getInstance().putBoolean("SerialNumberPromptEnabled", false);
                          break;
                        case R.string.serial_report_first:
                          ConfigManager.getInstance().putBoolean("SerialNumberPromptEnabled", true);
                          ConfigManager.getInstance().putBoolean("SerialNumberPromptAtFirst", true);
                          break;
                        case R.string.serial_report_later:
                          ConfigManager.getInstance().putBoolean("SerialNumberPromptEnabled", true);
                          ConfigManager.getInstance().putBoolean("SerialNumberPromptAtFirst", false);
                          break;
                      }
                      mActivity.back();
                  },
                  null,
                  null);
          // The same serial_report_mode_w text is given for both strings of the level.
          level.setStrings(
              mActivity.getString(R.string.serial_report_mode_w),
              mActivity.getString(R.string.serial_report_mode_w));
          mActivity.notifyNewLevelEnter(mActivity, level);
        }
        return;

      case R.string.report_volume_changed_notification:
        key = "VolumeChangeNotificationReport";
        SettingsHelper.toggleSwitchItem(key, false, this, item);
        return;
      case R.string.report_list_scroll_info:
        key = "AllowReportListScrollInfo";
        SettingsHelper.toggleSwitchItem(key, false, this, item);
        return;
      case R.string.report_operation_help_info:
        // Anonymous page whose item ids 0, 1 and 2 are used directly as indexes into
        // OperateTipLevel.values().
        mActivity.enter(
            new CommonListFragment(mActivity) {
              @Override
              public void fillListView(List<ListItem> itemList) {
                itemList.add(new CommandItem(0, mActivity.getString(R.string.report_operate_tip_high)));
                itemList.add(new CommandItem(1, mActivity.getString(R.string.report_operate_tip_low)));
                itemList.add(new CommandItem(2, mActivity.getString(R.string.report_operate_tip_close)));
              }

              @Override
              public String getPromptText() {
                return mActivity.getString(R.string.report_operation_help_info_w);
              }

              @Override
              public void onCmdItemClicked(CommandItem item) {
                // Relies on the enum order matching the rows, so tapping the low row (id 1) saves
                // values()[1]. A confirmation is spoken before going back.
                OperateTipLevel.values()[item.cmdStrId].save();
                Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                mActivity.back();
              }
            });
        return;
      case R.string.battery_low_remind:
        key = "BatteryLowRemind";
        break;
      case R.string.vibrate_settings:
        mActivity.enter(new VibrationSettingsPage(mActivity));
        return;
      case R.string.readbuttoninfo:
        key = "ReadButtonInfo";
        break;
      default:
        return;
    }
    // Shared toggle for keys whose label default is true, such as UseAudioFocus, ReadButtonInfo
    // and BatteryLowRemind.
    SettingsHelper.toggleSwitchItem(key, true, this, item);
  }
}
