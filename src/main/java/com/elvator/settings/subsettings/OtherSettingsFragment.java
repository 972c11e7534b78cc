/*
 * Builds the secondary speech settings list, in which five entries show and flip on/off
 * preferences and one opens a three-way choice for focus positioning. fillListView and
 * fillSettingListItemMap build the same six CommandItems, once as a flat list and once keyed by
 * SettingKey, so the two must be changed together. onCmdItemClicked dispatches on each item's
 * cmdStrId. Switch rows go through SettingsHelper.toggleSwitchItem with the same preference key
 * and default that built their label. Super reading needs a confirmation before it can be turned
 * on.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.FocusLocateMode;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class OtherSettingsFragment extends SettingListFragment {
    public OtherSettingsFragment(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Unlike the other rows, the focus row's value label comes from FocusLocateMode.current()
        // and not from a single on/off key.
        list.add(new CommandItem(
                R.string.focus_location,
                mActivity.getString(R.string.focus_location),
                FocusLocateMode.current().getLabel()));
        // Each default passed to getStateLabel must match the default given to toggleSwitchItem in
        // onCmdItemClicked, or an unset preference would show one state while being flipped from
        // another; AdjustVolumeShowUI is the only switch here that defaults to true.
        list.add(new CommandItem(
                R.string.third_app_handup_activation,
                mActivity.getString(R.string.third_app_handup_activation),
                OnOffSwitch.getStateLabel("ThirdAppHandUpActivation", false)));
        list.add(new CommandItem(
                R.string.enable_single_tap,
                mActivity.getString(R.string.enable_single_tap),
                OnOffSwitch.getStateLabel("pref_single_tap", false)));
        list.add(new CommandItem(
                R.string.super_reading,
                mActivity.getString(R.string.super_reading),
                OnOffSwitch.getStateLabel("SuperReading", false)));
        list.add(new CommandItem(
                R.string.stopspeak_proximity_close,
                mActivity.getString(R.string.stopspeak_proximity_close),
                OnOffSwitch.getStateLabel("StopSpeakWhenProximityClose", false)));
        list.add(new CommandItem(
                R.string.adjust_volume_show_ui,
                mActivity.getString(R.string.adjust_volume_show_ui),
                OnOffSwitch.getStateLabel("AdjustVolumeShowUI", true)));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        // Holds the same six items as fillListView, registered under S167 and S171 to S175; value
        // labels are read when the map is filled, so they reflect the stored values at that
        // moment.
        map.put(SettingKey.S167,
                new CommandItem(R.string.focus_location,
                        mActivity.getString(R.string.focus_location),
                        FocusLocateMode.current().getLabel()));
        map.put(SettingKey.S171,
                new CommandItem(R.string.third_app_handup_activation,
                        mActivity.getString(R.string.third_app_handup_activation),
                        OnOffSwitch.getStateLabel("ThirdAppHandUpActivation", false)));
        map.put(SettingKey.S172,
                new CommandItem(R.string.enable_single_tap,
                        mActivity.getString(R.string.enable_single_tap),
                        OnOffSwitch.getStateLabel("pref_single_tap", false)));
        map.put(SettingKey.S173,
                new CommandItem(R.string.super_reading,
                        mActivity.getString(R.string.super_reading),
                        OnOffSwitch.getStateLabel("SuperReading", false)));
        map.put(SettingKey.S174,
                new CommandItem(R.string.stopspeak_proximity_close,
                        mActivity.getString(R.string.stopspeak_proximity_close),
                        OnOffSwitch.getStateLabel("StopSpeakWhenProximityClose", false)));
        map.put(SettingKey.S175,
                new CommandItem(R.string.adjust_volume_show_ui,
                        mActivity.getString(R.string.adjust_volume_show_ui),
                        OnOffSwitch.getStateLabel("AdjustVolumeShowUI", true)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.othersetting_w);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        // The cmdStrId given when each item was built also serves as its command id, so every case
        // here must match a string id used when the rows were filled.
        switch (commandItem.cmdStrId) {
            case R.string.adjust_volume_show_ui:
                SettingsHelper.toggleSwitchItem("AdjustVolumeShowUI", true, this, commandItem);
                break;
            case R.string.enable_single_tap:
                SettingsHelper.toggleSwitchItem("pref_single_tap", false, this, commandItem);
                break;
            case R.string.focus_location:
                // The anonymous list is pushed on top of this one; the pick is saved and
                // mActivity.back() then returns to this list.
                final CommonListActivity mActivity1 = mActivity;
                mActivity1.enter(new CommonListFragment(mActivity1) {

                    @Override
                    public String getPromptText() {
                        return mActivity.getString(R.string.focus_positioning_s);
                    }

                    @Override
                    public void fillListView(List<ListItem> items) {
                        items.add(new CommandItem(R.string.enable_last_focus, mActivity.getString(R.string.enable_last_focus)));
                        items.add(new CommandItem(R.string.enable_top_focus, mActivity.getString(R.string.enable_top_focus)));
                        items.add(new CommandItem(R.string.focus_positioning_disable, mActivity.getString(R.string.focus_positioning_disable)));
                    }

                    @Override
                    public void onCmdItemClicked(CommandItem commandItem) {
                        // Both flags are rewritten on every pick. Last-focus sets only
                        // LruAFEnable, top-focus sets only TopAFEnable, and the disable entry
                        // clears both, so after a choice here at most one is true.
                        boolean ischoselast = commandItem.cmdStrId == R.string.enable_last_focus;
                    boolean istoplast = commandItem.cmdStrId == R.string.enable_top_focus;
                    ConfigManager.getInstance().putBoolean("LruAFEnable", ischoselast);
                    ConfigManager.getInstance().putBoolean("TopAFEnable", istoplast);
                    mActivity.back();
                }
                });
                break;
            case R.string.stopspeak_proximity_close:
                SettingsHelper.toggleSwitchItem("StopSpeakWhenProximityClose", false, this, commandItem);
                break;
            case R.string.super_reading:
                // Turning super reading on goes through a confirmation dialog and toggles only if
                // the user accepts; turning it off toggles at once, and the return keeps the on
                // path from also reaching the direct toggle below.
                if (!ConfigManager.getInstance().getBoolean("SuperReading", false)) {
                    ConfirmDialog.open(mActivity, mActivity.getString(R.string.super_reading_is_ma), choose -> {
                        if (choose)
                            SettingsHelper.toggleSwitchItem("SuperReading", false, OtherSettingsFragment.this, commandItem);
                    });
                    return;
                }
                SettingsHelper.toggleSwitchItem("SuperReading", false, this, commandItem);
                break;
            case R.string.third_app_handup_activation:
                SettingsHelper.toggleSwitchItem("ThirdAppHandUpActivation", false, this, commandItem);
                break;
        }
    }
}
