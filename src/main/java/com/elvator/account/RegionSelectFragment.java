/*
 * Drill-down region picker over three levels (province, city, zone). Each level lists the keys of
 * a map returned by CloudAccount.queryRegion. Picking a key stores it in selectedCodes at the
 * current level, queries the next level using the value mapped to that key, and enters a new
 * fragment for that level. At level 2, or when the next query fails with a response, it goes back
 * past the region pages and hands selectedCodes to the refresh handler.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.bean.DataResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegionSelectFragment extends CommonListFragment {
	private int level;
	/**
	 * Maps each shown key to the value passed as a parent to the next level's query; null until
	 * the first query returns.
	 */
	private HashMap<String, String> regionMap;
	/**
	 * Parent values for queryRegion: slot 0 comes from the level-0 choice and slot 1 from the
	 * level-1 choice.
	 */
	private String[] selectedNames;
	/**
	 * Passed by reference to every fragment in the chain (four slots by default), so each level
	 * writes its chosen key into the same array the handler finally receives.
	 */
	private final String[] selectedCodes;
	private final String[] levelLabels;

	public RegionSelectFragment(CommonListActivity commonListActivity, RefreshRequestHandler requestHandler) {
		this(commonListActivity, null, null, 0, null, requestHandler);
	}

	public RegionSelectFragment(CommonListActivity commonListActivity, String[] strArr, String[] strArrNames, int i, HashMap<String, String> hashMap, RefreshRequestHandler requestHandler) {
		super(commonListActivity, requestHandler);
		this.level = 0;
		strArr = strArr == null ? new String[4] : strArr;
		this.selectedNames = strArrNames;
		this.selectedCodes = strArr;
		this.level = i;
		this.regionMap = hashMap;
		// Indexed by level, so only levels 0 to 2 have a prompt label.
		this.levelLabels = new String[]{commonListActivity.getString(R.string.province), commonListActivity.getString(R.string.city), commonListActivity.getString(R.string.zone)};
	}

	@Override
	public void fillListView(List<ListItem> list) {
		if (this.regionMap == null) {
			// Only a page built without a map queries here; deeper pages receive theirs through
			// the constructor. If this load fails, the page is left.
			CloudAccount.queryRegion(this.mActivity, this.level, null, null, new CloudAccount.DataCallback<HashMap<String, String>>() {
				@Override
				public boolean onFailWithResponse(DataResponse<HashMap<String, String>> dataResponse) {
					RegionSelectFragment.this.mActivity.back();
					return super.onFailWithResponse(dataResponse);
				}

				@Override
				public boolean onSuccess3(HashMap<String, String> data) {
					RegionSelectFragment.this.regionMap= data;
					RegionSelectFragment.this.refreshListView();
					return false;
				}
			});
			return;
		}
		// Entries come from a HashMap, so the displayed order follows its iteration order, not the
		// order the server sent them in.
		Iterator it = this.regionMap.entrySet().iterator();
		while (it.hasNext()) {
			list.add(new CommandItem(0, (String) ((Map.Entry) it.next()).getKey()));
		}
	}


	@Override
	public String getPromptText() {
		return this.levelLabels[this.level] + this.mActivity.getString(R.string.list_interface);
	}

	@Override
	public void onCmdItemClicked(CommandItem commandItem) {
		final String str = commandItem.cmdStr;
		final String data = (String) this.regionMap.get(str);
		this.selectedCodes[this.level] = str;
		if (this.level >= 2) {
			CommonListActivity commonListActivity = this.mActivity;
			// Passes level + 1, the number of region pages opened so far (e.g. 3 at level 2),
			// before handing the codes to the handler.
			commonListActivity.notifyBackToPreviousLevel(commonListActivity, this.level + 1);
			this.handler.onRefreshRequest(this.selectedCodes);
			return;
		}
		String[] strArr = this.selectedNames;
		if (strArr == null) {
			// A level-0 pick sets slot 0 and clears slot 1; a level-1 pick keeps slot 0 and sets
			// slot 1. E.g. after a province and then a city, the zone query gets (province value,
			// city value).
			strArr = new String[2];
		}
		this.selectedNames = strArr;
		strArr = this.selectedNames;
		strArr[0] = this.level == 0 ? String.valueOf(data) : strArr[0];
		this.selectedNames[1] = this.level == 0 ? null : String.valueOf(data);
		CommonListActivity commonListActivity2 = this.mActivity;
		int i = this.level + 1;
		String[] strArr2 = this.selectedNames;
		CloudAccount.queryRegion(commonListActivity2, i, strArr2[0], strArr2[1], new CloudAccount.DataCallback<HashMap<String, String>>() {
			@Override
			public boolean onFailWithResponse(DataResponse<HashMap<String, String>> dataResponse) {
				// A failure that carries a response is handled like reaching the last level: the
				// selection so far goes to the handler, and returning true marks the failure
				// handled.
				if (dataResponse != null) {
					RegionSelectFragment.this.mActivity.notifyBackToPreviousLevel(RegionSelectFragment.this.mActivity, RegionSelectFragment.this.level + 1);
					RegionSelectFragment.this.handler.onRefreshRequest(RegionSelectFragment.this.selectedCodes);
					return true;
				}
				return super.onFailWithResponse(null);
			}

			@Override
			public boolean onSuccess3(HashMap<String, String> data) {
				RegionSelectFragment.this.mActivity.enter(new RegionSelectFragment(RegionSelectFragment.this.mActivity, RegionSelectFragment.this.selectedCodes, RegionSelectFragment.this.selectedNames, RegionSelectFragment.this.level + 1, data, RegionSelectFragment.this.handler));
				return false;
			}
		});
	}
}
