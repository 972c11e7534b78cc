/*
 * Shows the granularity menu items in their current order, followed by a restore-defaults command,
 * and lets the user move, hide or show a chosen item. Clicking an item sets selectedItem and
 * enters a nested action list that works on the shared menuItems list. Each action changes
 * priorities or the enable flag, re-sorts menuItems and writes the whole list as JSON to Config
 * under the manager's name. Restoring removes that Config entry, reloads the items and redraws the
 * list.
 */
package com.elvator.settings.account;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.granularity.GranularityMenuListItem;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GranularityOrderList extends SettingListFragment {

	/**
	 * Its getName() value is the Config key the order is saved under and cleared from.
	 */
	private GranularityMenuManager granularityManager;
	/**
	 * Set on each data-item click, before the nested list is entered, so that list's fill and
	 * click handlers act on this item.
	 */
	private GranularityMenuListItem selectedItem;
	private List<GranularityMenuListItem> menuItems;

	public GranularityOrderList(CommonListActivity activity) {
		super(activity);
		granularityManager = GranularityMenuManager.getInstance();
		menuItems = granularityManager.getMenuItems(true);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		listItems.addAll(menuItems);
		listItems.add(new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> listItems) {
		SettingKey[] keys = {SettingKey.S334, SettingKey.S335, SettingKey.S336, SettingKey.S337,
                SettingKey.S338, SettingKey.S339, SettingKey.S340,
                SettingKey.S341, SettingKey.S342, SettingKey.S343,
                SettingKey.S344, SettingKey.S345, SettingKey.S346,
                SettingKey.S347, SettingKey.S348, SettingKey.S349,
                SettingKey.S350, SettingKey.S351};
		for ( GranularityMenuListItem item : menuItems) {
			// Each item's function ordinal picks its key from keys, so ordinals must stay below
			// 18, the length of keys; ordinal 0 maps to S334.
			listItems.put(keys[item.getFun().ordinal()], item);
		}
		listItems.put(SettingKey.S352, new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.smart_mode_menu_set_1);
	}

	@Override
	public void onCmdItemClicked(CommandItem commandItem) {
		ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_restore_menu_settings), mActivity.getString(R.string.restore),  
				bOK -> {
				if (bOK) {
					String key = granularityManager.getName();
					Config.getInstance().remove(key);
					menuItems = granularityManager.getMenuItems(true);
					refreshFragment();
					Fusion.syncForceTTS(mActivity.getString(R.string.restore_defaults_su));
				}
		});		
	}

	@Override
	public void onDataItemClicked(ListItem listItem) {
		selectedItem = (GranularityMenuListItem) listItem;
		mActivity.enter(new CommonListFragment(mActivity) {

			@Override
			public void fillListView(List<ListItem> listItems) {
				// Position decides which moves are offered: at index 0 the top and up moves are
				// left out, and at the last index the bottom and down moves are left out. With 5
				// items and the selection at 0, only bottom, down and the display toggle appear.
				int currPos = menuItems.indexOf(selectedItem);
				if (currPos != 0) {
					String title = mActivity.getString(R.string.move_to_top_display);
					listItems.add(new CommandItem(4, title));
				}
				if (currPos != menuItems.size() - 1) {
					String title = mActivity.getString(R.string.move_to_bottom);
					listItems.add(new CommandItem(5, title));
				}
				if (currPos != 0) {
					String title = mActivity.getString(R.string.move_display_positi);
					listItems.add(new CommandItem(1, title));
				}
				if (currPos != menuItems.size() - 1) {
					String title = mActivity.getString(R.string.move_display_positi_1);
					listItems.add(new CommandItem(2, title));
				}
				String title;
				if (selectedItem.isEnable()) {
					title = mActivity.getString(R.string.do_not_display);
				} else {
					title = mActivity.getString(R.string.display);
				}
				listItems.add(new CommandItem(3, title));
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.smart_mode_menu_opt);
			}

			@Override
			public void onCmdItemClicked(CommandItem commandItem) {
				int currPos = menuItems.indexOf(selectedItem);
				// Command ids are 1 up, 2 down, 3 toggle display, 4 to top and 5 to bottom;
				// priority keeps the selection's old value so a swap can hand it to the neighbour.
				int priority = selectedItem.getPriority();
				GranularityMenuListItem item;
				switch (commandItem.cmdStrId) {
				// Swaps priorities with the item above, so a selection at 3 and a neighbour at 2
				// become 2 and 3; the sort below then reorders the list.
				case 1:
					item = menuItems.get(currPos - 1);
					selectedItem.setPriority(item.getPriority());
					item.setPriority(priority);
					break;
				case 2:
					item = menuItems.get(currPos + 1);
					selectedItem.setPriority(item.getPriority());
					item.setPriority(priority);
					break;
				case 3:
					selectedItem.setEnable(!selectedItem.isEnable());
					break;
				case 4:
					// Takes a priority one below the first item's instead of swapping, so the
					// other items keep their values; a first item at 0 gives the selection -1.
					// Case 5 mirrors this, one above the last item.
					item = menuItems.get(0);
					selectedItem.setPriority(item.getPriority() - 1);
					break;
				case 5:
					item = menuItems.get(menuItems.size() - 1);
					selectedItem.setPriority(item.getPriority() + 1);
					break;
				}
				// Sorting with the items' own ordering runs before saving, so the stored JSON
				// follows the new order; the toggle case is saved through the same path.
				Collections.sort(menuItems);
				String key = granularityManager.getName();
				Config.getInstance().PString(key, JSON.toJSONString(menuItems,
						GranularityMenuListItem.jsonFilter));
				mActivity.back();
			}
		});
	}
}
