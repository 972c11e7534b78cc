/*
 * Lets the user pick the function a physical key triggers and stores the chosen KeyListItem as
 * JSON under the key's config name. Rows are keyStore's functions, with each row id equal to its
 * array index, so a click maps straight back into funcs. Functions that need no extra data are
 * saved at once. App launches and contact calls first open a picker, and onActivityResult
 * completes the save on the same item, then steps back to the key list.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.appsmanager.AppInfo;
import com.elvator.settings.appsmanager.DMAliasEditActivity;
import com.elvator.settings.contactmanager.ContactSelector;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class FunctionSelectFragment extends CommonListFragment {
    /**
     * Row ids from fillListView index this array, so its order must not change while the fragment
     * lives.
     */
    private final STFuntions[] funcs;
    final KeyListItem item;
    final KeyShortcutFragment keyFragment;

    FunctionSelectFragment(KeyShortcutFragment mainFragment, CommonListActivity activity, KeyListItem item) {
        super(activity);
        this.keyFragment = mainFragment;
        this.item = item;
        funcs = keyFragment.keyStore.getFunctions();
    }

    @Override
    public void fillListView(List<ListItem> items) {
        for (int i = 0; i < funcs.length; i++) {
            STFuntions funtions = funcs[i];
            CommandItem item = new CommandItem(i, funtions.getName(mActivity));
            items.add(item);
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.shortcut_function_s);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String savedKey;
        switch (requestCode) {
            case 35:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The config key comes from the result extras rather than being recomputed from
                // item.
                savedKey = data.getStringExtra("key_short_cut_save");
                AppInfo appInfo = (AppInfo) data.getSerializableExtra("val_app_info");
                item.setData(appInfo.toString());
                ConfigManager.getInstance().putString(savedKey, JSON.toJSONString(item, KeyListItem.jsonFilter));
                break;
            case 36:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                savedKey = data.getStringExtra("key_short_cut_save");
                String person = data.getStringExtra("contact_info");
                if (TextUtils.isEmpty(savedKey) || TextUtils.isEmpty(person)) {
                    // A missing key or contact saves nothing but still reaches the back step after
                    // the switch.
                    break;
                }
                item.setData(person);
                ConfigManager.getInstance().putString(savedKey, JSON.toJSONString(item, KeyListItem.jsonFilter));
                // A stored contact steps back once, here, and returns. Every other
                // path that reaches the end steps back once.
                mActivity.back();
                return;
            default:
                return;
        }
        mActivity.back();
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        String savedKey;
        int cmdStrId = item.cmdStrId;
        // cmdStrId is the row index given in fillListView; the third row has id 2 and selects
        // funcs[2].
        STFuntions function = funcs[cmdStrId];
        // Set before any picker opens, so onActivityResult saves the function together with the
        // returned data.
        this.item.setFun(function);
        savedKey = keyFragment.keyStore.getKeyConfigName(this.item.getmKeys());
        if (function == STFuntions.LAUNCH_DM_APP || function == STFuntions.LAUNCH_SYSTEM_APP) {
            boolean isDM = function == STFuntions.LAUNCH_DM_APP;
            // 12 for the DM app and 13 for a system app; KeyShortcutSettings.handleActivityResult
            // uses the same split for request 35.
            int key = (isDM ? 12 : 13);
            Intent intent = new Intent(mActivity, DMAliasEditActivity.class);
            intent.putExtra("is_dm", isDM);
            intent.putExtra("func_id", key);
            intent.putExtra("key_short_cut_save", savedKey);
            mActivity.startActivityForResult(intent, 35);

        } else {
            if (function == STFuntions.CALL_SOMEONE) {
                Intent intent = new Intent(mActivity, ContactSelector.class);
                intent.putExtra("key_short_cut_save", savedKey);
                // Request code 36 routes the picked contact to the contact branch of
                // onActivityResult.
                mActivity.startActivityForResult(intent, 36);
            } else {
                // Functions needing no extra data are stored and closed right away.
                ConfigManager.getInstance().putString(savedKey, JSON.toJSONString(this.item, KeyListItem.jsonFilter));
                mActivity.back();
            }
        }
    }
}
