/*
 * Lists key shortcuts and lets the user bind a shortcut function to each supported key. Bindings
 * are written to the KeyListItem and saved as filtered JSON through ConfigManager, under
 * keyStore's config key for that key. Restore removes those same keys through Config. A
 * preselected function switches the screen to assign mode: restore is hidden, and tapping a key
 * binds that function and goes back.
 */
package com.elvator.settings.subsettings;

import app.gesture.shortcut.KeyStore;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class KeyShortcutSettingsList extends SettingListFragment {
    /**
     * Gives both the list of supported keys and the config key for each one; loading, saving and
     * restore all use this instance.
     */
    private final KeyStore keyStore = new KeyStore();
    /**
     * A non-null value means assign mode: the restore row is hidden, and clicks bind this function
     * instead of opening the picker.
     */
    private final STFuntionListItem selectedFunction;

    public KeyShortcutSettingsList(CommonListActivity activity) {
        super(activity);
        selectedFunction = null;
    }

    public KeyShortcutSettingsList(CommonListActivity activity, STFuntionListItem selectedFunction) {
        super(activity);
        this.selectedFunction = selectedFunction;
    }

    /**
     * The picker's callback casts its argument to STFuntionListItem before binding it to the
     * tapped key.
     */
    private void pickFunction(KeyListItem mKeyListItem) {
        mActivity.enter(new ShortcutFunctionListFragment(mActivity,
                mFragment -> bindFunction(mKeyListItem, (STFuntionListItem) mFragment)));
    }

    /**
     * The item is updated before it is saved, so the visible row shows the new function at once.
     */
    private void bindFunction(KeyListItem mKeyListItem, STFuntionListItem mFuntionListItem) {
        STFuntions mFuntions = mFuntionListItem.getFun();
        String data = mFuntionListItem.getData();
        mKeyListItem.setFun(mFuntions);
        mKeyListItem.setData(data);

        // Restore removes exactly this per-key id, which returns the key to its default.
        String id = keyStore.getKeyConfigKey(mKeyListItem.getmKeys());
        ConfigManager.getInstance().setString(id, JSON.toJSONString(mKeyListItem, KeyListItem.jsonFilter));

        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
    }

    @Override
    public void fillListView(List<ListItem> result) {
        for (Keys mKeys : keyStore.getSupportedKeys()) {
            result.add(KeyShortcutSettings.loadKeyItem(keyStore, mKeys));
        }

        // The restore row uses command id 0 and is shown only outside assign mode.
        if (selectedFunction == null) {
            result.add(new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
        }
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> result) {
        // Each supported key is placed under the SettingKey at its ordinal position in KEYS. For
        // example, ordinal 17 maps to S2071.
        Keys[] arr = keyStore.getSupportedKeys();

        // Indexed by key ordinal
        final SettingKey[] KEYS = new SettingKey[]{
                SettingKey.S191, SettingKey.S192, SettingKey.S193, SettingKey.S194, SettingKey.S195, SettingKey.S196, SettingKey.S197, SettingKey.S198,
                SettingKey.S199, SettingKey.S200, SettingKey.S201, SettingKey.S202, SettingKey.S203, SettingKey.S204, SettingKey.S205, SettingKey.S206,
                SettingKey.S207, SettingKey.S2071, SettingKey.S208, SettingKey.S209, SettingKey.S210, SettingKey.S211, SettingKey.S212, SettingKey.S213,
                SettingKey.S214, SettingKey.S215, SettingKey.S216, SettingKey.S217, SettingKey.S218, SettingKey.S219, SettingKey.S220, SettingKey.S221,
                SettingKey.S222, SettingKey.S223, SettingKey.S224, SettingKey.S225, SettingKey.S226, SettingKey.S227, SettingKey.S228, SettingKey.S229,
                SettingKey.S230, SettingKey.S231, SettingKey.S232, SettingKey.S233, SettingKey.S234, SettingKey.S235, SettingKey.S236, SettingKey.S237,
                SettingKey.S186, SettingKey.S187, SettingKey.S188, SettingKey.S189, SettingKey.S190
        };

        for (Keys mKeys : arr) {
            // KEYS has 53 entries, so a key with ordinal 53 or more is left out of the map instead
            // of throwing.
            if (mKeys.ordinal() < KEYS.length) {
                result.put(KEYS[mKeys.ordinal()], KeyShortcutSettings.loadKeyItem(keyStore, mKeys));
            }
        }

        // S238 carries the restore command, with the same visibility rule as the list row.
        if (selectedFunction == null) {
            result.put(SettingKey.S238, new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.key_shortcut_management_w);
    }

    @Override
    public void onCmdItemClicked(CommandItem mCommandItem) {
        // Does not check which command was clicked. That holds because the restore row is this
        // screen's only command item, and it exists only outside assign mode.
        ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_restore_keyshorctcuts), mActivity.getString(R.string.restore), isAffirmative -> {
                if (isAffirmative) {
                    // Removes every supported key's stored binding and then rebuilds the list, so
                    // the rows show the defaults.
                    for (Keys mKeys : keyStore.getSupportedKeys()) {
                        String id = keyStore.getKeyConfigKey(mKeys);
                        Config.getInstance().remove(id);
                    }

                    refreshFragment();
                    Fusion.syncForceTTS(mActivity.getString(R.string.restore_defaults_su));
                }
            });
    }

    @Override
    public void onDataItemClicked(ListItem mListItem) {
        // Every data row is expected to be a KeyListItem; any other ListItem would make this cast
        // throw.
        KeyListItem mKeyListItem = (KeyListItem) mListItem;

        if (selectedFunction == null) {
            pickFunction(mKeyListItem);
        } else {
            // An unassigned key is bound at once and the screen goes back. A key already in use
            // asks first, naming its current function and the new one.
            if (mKeyListItem.getFun() == STFuntions.UNDEFINE) {
                bindFunction(mKeyListItem, selectedFunction);
                mActivity.back();
            } else {
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.the_currently_selec) + mKeyListItem.getFun().getName(mActivity) + mActivity.getString(R.string.are_you_sure_the) + selectedFunction.getFun().getName(mActivity) + mActivity.getString(R.string.shortcuts_for),
                        isAffirmative -> {
                                if (isAffirmative) {
                                    bindFunction(mKeyListItem, selectedFunction);
                                    mActivity.back();
                                }
                            });
            }
        }
    }
}
