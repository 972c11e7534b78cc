/*
 * Lists every in-call key with the function bound to it. Each binding is stored as a JSON string
 * in ConfigManager under the key name that InCallKeyMapper gives. Clicking a key opens a nested
 * list of all functions, and picking one rewrites that key's entry and returns. A trailing command
 * row removes every stored entry after confirmation and rebuilds the list.
 */
package com.elvator.settings.subsettings;

import app.gesture.shortcut.InCallKeyMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.InCallKeyListItem;
import com.elvator.shortcut.bean.InCallKeys;
import com.elvator.shortcut.bean.InCallSTFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 设置通话中按键功能的页面
 */
public class InCallKeySettingFragment extends CommonListFragment {

    /**
     * Supplies the key list and the config name for each key, and turns a stored JSON string back
     * into a list item.
     */
    private final InCallKeyMapper keyStore;

    public InCallKeySettingFragment(CommonListActivity context) {
        super(context);
        keyStore = new InCallKeyMapper();
    }

    private InCallKeyListItem buildKeyItem(InCallKeys key) {
        String key2 = keyStore.getKeyName(key);
        // The lookup default is null when nothing is stored, so parseItem receives null for keys
        // that are still at their defaults.
        String defaultValue = ConfigManager.getInstance().getString(key2, (String) null);
        return keyStore.parseItem(key, defaultValue);
    }

    /**
     * Each command id is the function's index in values(), and the click handler indexes the same
     * array, so both sides must use the same order.
     */
    private void showFunctionPicker(InCallKeyListItem targetItem) {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> items) {
                InCallSTFuntions[] functions = InCallSTFuntions.values();
                for (int i = 0; i < functions.length; i++) {
                    InCallSTFuntions fun = functions[i];
                    items.add(new CommandItem(i, fun.getName(mActivity)));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.shortcut_function_s);
            }

            @Override
            public void onCmdItemClicked(CommandItem commandItem) {
                InCallSTFuntions selected = InCallSTFuntions.values()[commandItem.cmdStrId];
                bindFunction(targetItem, selected);
                mActivity.back();
            }
        });
    }

    private void bindFunction(InCallKeyListItem item, InCallSTFuntions function) {
        // The clicked item is changed in place, so its row already shows the new function when the
        // picker goes back.
        item.setFun(function);
        String key = keyStore.getKeyName(item.getmKeys());
        // Only the fields allowed by jsonFilter are written.
        String jsonValue = JSON.toJSONString(item, InCallKeyListItem.jsonFilter);
        ConfigManager.getInstance().putString(key, jsonValue);
        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
    }

    @Override
    public void fillListView(List<ListItem> items) {
        InCallKeys[] keys = keyStore.getAllKeys();
        for (InCallKeys key : keys) {
            InCallKeyListItem item = buildKeyItem(key);
            items.add(item);
        }
        // This is the only command row, so onCmdItemClicked does not check its id.
        items.add(new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.key_shortcut_management_w);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_restore_keyshorctcuts), mActivity.getString(R.string.restore), result -> {
            if (result) {
                // Removing each key's entry makes buildKeyItem fall back to null, and so to the
                // defaults of parseItem.
                InCallKeys[] keys = keyStore.getAllKeys();
                for (InCallKeys key : keys) {
                    String keyName = keyStore.getKeyName(key);
                    Config.getInstance().remove(keyName);
                }
                // The list is rebuilt after the removals so the rows show the restored bindings.
                refreshFragment();
                Fusion.syncForceTTS(mActivity.getString(R.string.restore_defaults_su));
            }
        });
    }

    @Override
    public void onDataItemClicked(ListItem listItem) {
        InCallKeyListItem item = (InCallKeyListItem) listItem;
        showFunctionPicker(item);
    }
}
