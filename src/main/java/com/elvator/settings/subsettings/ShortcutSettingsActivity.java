/*
 * Hosts one settings page that lists shortcut and gesture options and opens each one.
 * ShortcutListPage picks its row labels and SettingKeys once, in its constructor, based on the
 * Android version. Android 6.0 and later, and Lollipop, each get nine rows in different orders;
 * older versions get three. Both fill methods walk these parallel arrays. Clicks dispatch on the
 * label's resource id, either to push a sub-page through enter or to start another activity or
 * editor.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.gesture.shortcut.KeyStore;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.ShakeService;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.GranularitySettingList;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class ShortcutSettingsActivity extends CommonListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushes the shortcut list as the activity's first page.
        enter(new ShortcutListPage(this));
    }

    public static class ShortcutListPage extends SettingListFragment {

        /**
         * Runs parallel to itemKeys: labelIds[i] is paired with itemKeys[i], so the two arrays
         * must keep the same length and order.
         */
        private final int[] labelIds;
        private final SettingKey[] itemKeys;

        public ShortcutListPage(CommonListActivity activity) {
            super(activity);
            // On Android 6.0 and later, universal gesture management comes fifth; on Lollipop it
            // moves to seventh, after menu item management.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                labelIds = new int[]{R.string.key_shortcut_management, R.string.gesture_define, R.string.combined_gesture_manage, R.string.yyy_stfun_setting, R.string.universal_gesture_manage, R.string.stfuntions_manage, R.string.menu_item_management, R.string.granularity_mode, R.string.continuous_focus_click};
                itemKeys = new SettingKey[]{SettingKey.S176, SettingKey.S177, SettingKey.S178, SettingKey.S1781, SettingKey.S179, SettingKey.S180, SettingKey.S181, SettingKey.S184, SettingKey.S185};
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                labelIds = new int[]{R.string.key_shortcut_management, R.string.gesture_define, R.string.combined_gesture_manage, R.string.yyy_stfun_setting, R.string.stfuntions_manage, R.string.menu_item_management, R.string.universal_gesture_manage, R.string.granularity_mode, R.string.continuous_focus_click};
                itemKeys = new SettingKey[]{SettingKey.S176, SettingKey.S177, SettingKey.S178, SettingKey.S1781, SettingKey.S180, SettingKey.S181, SettingKey.S179, SettingKey.S184, SettingKey.S185};
            } else {
                // Below Lollipop, only gesture definition, menu item management and key shortcut
                // rows exist, so the other click cases cannot be reached there.
                labelIds = new int[]{R.string.gesture_define, R.string.menu_item_management, R.string.key_shortcut_management};
                itemKeys = new SettingKey[]{SettingKey.S177, SettingKey.S181, SettingKey.S176};
            }
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.quick_setting_inter);
        }

        @Override
        public void fillListView(List<ListItem> list) {
            for (int i = 0; i < labelIds.length; i++) {
                // Only the start-function row gets a value text, the name of the function
                // currently saved in ShakeService.
                if (labelIds[i] == R.string.yyy_stfun_setting) {
                    STFuntionListItem st = ShakeService.getStartFunction();
                    list.add(new CommandItem(labelIds[i], mActivity.getString(labelIds[i]), st.getFun().getName(mActivity)));
                } else {
                    list.add(new CommandItem(labelIds[i], mActivity.getString(labelIds[i])));
                }
            }
        }

        @Override
        public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItems) {
            for (int i = 0; i < labelIds.length; i++) {
                final SettingKey key = itemKeys[i];
                CommandItem item;
                if (labelIds[i] == R.string.yyy_stfun_setting) {
                    STFuntionListItem st = ShakeService.getStartFunction();
                    item = new CommandItem(labelIds[i], mActivity.getString(labelIds[i]), st.getFun().getName(mActivity));
                } else {
                    item = new CommandItem(labelIds[i], mActivity.getString(labelIds[i]));
                }
                settingListItems.put(key, item);
            }
        }

        @Override
        public void onCmdItemClicked(final CommandItem commanditem) {
            Intent intent;
            // cmdStrId holds the label resource id set in the fill methods; an id with no matching
            // case does nothing.
            switch (commanditem.cmdStrId) {
                case R.string.combined_gesture_manage:
                case R.string.universal_gesture_manage:
                    intent = new Intent(mActivity, NewGestureManager.class);
                    // Both gesture rows open NewGestureManager; the extra is true only for the
                    // universal gesture row.
                    intent.putExtra("new_gesture_manager", commanditem.cmdStrId == R.string.universal_gesture_manage);
                    mActivity.startActivity(intent);
                    break;

                case R.string.gesture_define:
                    mActivity.enter(new GestureSettingsList(mActivity));
                    break;

                case R.string.yyy_stfun_setting:
                    // The callback casts the chosen item to STFuntionListItem, saves it as the
                    // start function and announces success.
                    mActivity.enter(new ShortcutFunctionListFragment(mActivity, item -> {
                        STFuntionListItem st = (STFuntionListItem) item;
                        ShakeService.saveStartFunction(mActivity, st);
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                    }));
                    break;

                case R.string.key_shortcut_management:
                    // If KeyStore reports it is available, key shortcuts are edited in an in-app
                    // list; otherwise KeyShortcutSettings.openKeyShortcuts handles them.
                    if (new KeyStore().isAvailable()) {
                        mActivity.enter(new KeyShortcutSettingsList(mActivity));
                    } else {
                        KeyShortcutSettings.openKeyShortcuts(mActivity);
                    }
                    break;

                case R.string.menu_item_management:
                    MenuOrderEditor.show(mActivity, false);
                    break;

                case R.string.stfuntions_manage:
                    // The function list is opened here without a selection callback, unlike the
                    // start-function case.
                    mActivity.enter(new ShortcutFunctionListFragment(mActivity));
                    break;

                case R.string.granularity_mode:
                    mActivity.enter(new GranularitySettingList(mActivity));
                    break;

                case R.string.continuous_focus_click:
                    mActivity.enter(new ContinuousClickSettings(mActivity));
                    break;

            }
        }
    }
}
