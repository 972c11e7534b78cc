/*
 * Top-level key list used when the key store has a key list: one row per key, each loaded through
 * KeyShortcutSettings.loadKeyItem, and tapping a row opens FunctionSelectFragment for that key. It
 * passes itself so the function list reads the same keyStore.
 */
package com.elvator.settings.subsettings;

import app.gesture.shortcut.KeyStore;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class KeyShortcutFragment extends CommonListFragment {

    final KeyStore keyStore;

    KeyShortcutFragment(CommonListActivity activity, KeyStore keyStore) {
        super(activity);
        this.keyStore = keyStore;
    }

    private void openFunctionSelect(KeyListItem item) {
        mActivity.enter(new FunctionSelectFragment(this, mActivity, item));
    }

    @Override
    public void fillListView(List<ListItem> mItemList) {
        for (Keys key : keyStore.getKeys()) {
            mItemList.add(KeyShortcutSettings.loadKeyItem(keyStore, key));
        }
    }

    @Override
    public String getPromptText() {
        // Relies on KeyShortcutSettings.openKeyShortcuts having set the static activity before
        // this fragment is entered.
        return KeyShortcutSettings.activity.getString(R.string.key_shortcut_management_w);
    }

    @Override
    public void onDataItemClicked(ListItem dataItem) {
        KeyListItem item = (KeyListItem) dataItem;
        openFunctionSelect(item);
    }
}
