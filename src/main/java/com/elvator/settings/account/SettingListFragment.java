/*
 * Base for settings pages whose rows are declared in fillSettingListItemMap as
 * SettingKey-to-ListItem pairs. A LinkedHashMap keeps insertion order, so the order of the put
 * calls is the display order. enterSetting rebuilds that map and simulates a click on the row for
 * a given key, letting callers jump straight to one setting. refreshFragment redirects a refresh
 * to the page shown on the previous level when that page is a different fragment.
 */
package com.elvator.settings.account;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SettingListFragment extends CommonListFragment {
    public SettingListFragment(CommonListActivity activity) {
        super(activity);
    }

    public SettingListFragment(CommonListActivity activity, RefreshRequestHandler refreshHandler) {
        super(activity, refreshHandler);
    }

    /**
     * Returns false when the subclass puts nothing under the key. The clicked item is a freshly
     * built instance, not the row on screen, so edits a handler makes to it, such as to cmdDes, do
     * not reach the displayed row.
     */
    public boolean enterSetting(SettingKey settingKey) {
        Map<SettingKey, ListItem> itemMap = new LinkedHashMap<>();
        fillSettingListItemMap(itemMap);
        ListItem item = itemMap.get(settingKey);
        if (item!=null) {
            // CommandItem rows go to onCmdItemClicked and every other item goes to
            // onDataItemClicked, mirroring a real tap.
            if (item instanceof CommandItem) {
                onCmdItemClicked((CommandItem) item);
            } else {
                onDataItemClicked(item);
            }
            return true;
        } else return false;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        Map<SettingKey, ListItem> itemMap = new LinkedHashMap<>();
        fillSettingListItemMap(itemMap);
        for (Map.Entry<SettingKey, ListItem> entry : itemMap.entrySet()) {
            list.add(entry.getValue());
        }
    }

    public abstract void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap);

    @Override
    public void refreshFragment() {
        // At level 0 there is no earlier level to check, so this page refreshes itself.
        if (mActivity.mCurrentLevel<=0) {
            super.refreshFragment();
            return;
        }
        // Refresh the page currently shown on the previous level when it is not this one
        try {
            // Reads the private level list by reflection. Any failure, including a missing field
            // or an activity that is not a ListTouchFormActivity, is swallowed and falls through
            // to refreshing this page.
            Field mLevelList = ListTouchFormActivity.class.getDeclaredField("mLevelList");
            mLevelList.setAccessible(true);
            ArrayList<ListTouchFormActivity.ListLevel> list = (ArrayList<ListTouchFormActivity.ListLevel>)mLevelList.get(mActivity);
            // Index mCurrentLevel-1 selects the level before the current one; at level 2, for
            // example, it reads entry 1.
            ListTouchFormActivity.ListLevel listLevel = list.get(mActivity.mCurrentLevel-1);
            if (listLevel instanceof CommonListLevel) {
                CommonListFragment currentPage = ((CommonListLevel) listLevel).getCurrentPage();
                if (currentPage!=this) {
                    currentPage.refreshFragment();
                    return;
                }
            }
        } catch (Exception e) {
        }
        super.refreshFragment();
    }
}
