/*
 * Shows the shared app list and lets the user tap an entry to type a new alias for it. The tap
 * opens an input dialog whose AliasInputHandler calls back into setAlias. setAlias finds the item
 * by label, saves the alias through the item, and redraws the list.
 */
package com.elvator.dmvoice.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.dmvoice.StringRes;
import com.elvator.support.app.InputDialog;

import java.util.List;

public class ApplicationNameActivity extends ListTouchFormActivity {
	/**
	 * This is the same list object as AppListManager.installedApps, so alias edits here reach name
	 * lookup without a reload.
	 */
	private List<AppItem2> appList = AppListManager.installedApps;

	public synchronized void setAlias(String appname,String alias){
		// indexOfApp returns the first entry whose label matches exactly (case-sensitive), so if
		// labels repeat, only the first of them changes.
		int pos = indexOfApp(appname);
		if(pos > -1){
			appList.get(pos).setAlias(alias);
			// Redraws so the new alias shows in the item's description.
			mListAdapter.notifyDataSetChanged();
		}
	}

	public int indexOfApp(String appname){
		for(int i = 0; i < appList.size(); i++){
			if(appname.equals(appList.get(i).getLabel())){
				return i;
			}
		}
		return -1;
	}
	
	ItemListBuilder refreshCallback = new ItemListBuilder() {

		@SuppressLint("NewApi")
		@Override
		public void doSomethingWithItemList() {
			// Copies the shared list into the displayed items each time the level is built or
			// refreshed.
			mItemList.clear();
			mItemList.addAll(appList);
				
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEnterString = getString(StringRes.app_list_menu);

		// Loads the apps before the level is entered so the first display is not empty.
		if (appList == null || appList.size() <= 0) {
			AppListManager.getInstance().ensureLoaded();
		}

		AdapterView.OnItemClickListener itemClickLsitener = (parent, view, position, id) -> {
			String currentAppName = ((AppItem2) mItemList.get(position)).getLabel();
			// The current label becomes the dialog's initial text and the key the handler later
			// uses.
			InputDialog.openInput(this, getString(StringRes.input_alias_name_tips),
					getString(StringRes.canceled), currentAppName, InputType.TYPE_CLASS_TEXT, null, new AliasInputHandler(this, currentAppName));
		};
		
		ListLevel level = new ListLevel(null, itemClickLsitener,	refreshCallback, refreshCallback);
		level.setStrings(mEnterString, null);

		notifyNewLevelEnter(this, level);
	}
}
