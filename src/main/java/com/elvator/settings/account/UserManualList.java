/*
 * Loads the help list from CloudAccount one page at a time and shows each entry's content in
 * ContentDetailEditor. Content is fetched on the first click and cached in the item's extras, so
 * later clicks open it without another request.
 */
package com.elvator.settings.account;

import android.text.TextUtils;

import com.elvator.account.CloudAccount;
import com.elvator.account.PagedListFragment;
import com.elvator.account.bean.BaseItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

public class UserManualList extends PagedListFragment {

	public UserManualList(CommonListActivity activity) {
		super(activity);
	}

	@Override
	protected void loadPage(int pageIndex) {
		// One of two fixed filter strings, chosen by whether the device is Wi-Fi only.
		String filter = CommonUtils.isWifiOnlyDevice(mActivity) ?
				"\uc608\uc2dc \uc0ac\uc6a9\uc790 \uc124\uba85\uc11c(WIFI)" : "\uc608\uc2dc \uc0ac\uc6a9\uc790 \uc124\uba85\uc11c";
		CloudAccount.queryHelpList(mActivity, pageIndex, filter, new CloudAccount.QueryCallback<BaseItem>() {

			@Override
			public boolean onFailWithResponse(QueryResponse<BaseItem> response) {
				// A null pagination means no page has loaded yet, so a failure on the first page
				// leaves the screen, while failures on later pages keep the rows already shown.
				if (pagination == null) {
					mActivity.back();
				}
				return super.onFailWithResponse(response);
			}

			@Override
			public boolean onSuccess4(QueryResponse<BaseItem> response) {
				appendPage(response.getItems(), response.getPage());
				return true;
			}
		});		
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.user_manual_s);
	}

	@Override
	public void onDataItemClicked(ListItem listItem) {
		BaseItem baseItem = (BaseItem)listItem;
		if (TextUtils.isEmpty(baseItem.getExtras())) {
			CloudAccount.getHelpContent(mActivity, baseItem.getId(), new CloudAccount.DataCallback<String>() {

				@Override
				public boolean onSuccess(String helpContent) {
					baseItem.setExtras(helpContent);
					// The editor text is the title, a blank line, then the content.
					ContentDetailEditor.startFromContent(mActivity, baseItem.getTitle() + "\n\n" + helpContent, "");
					return true;
				}
			});
		} else {
			ContentDetailEditor.startFromContent(mActivity, baseItem.getTitle() + "\n\n" + baseItem.getExtras(), "");
		}
	}

}
