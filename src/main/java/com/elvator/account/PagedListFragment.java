/*
 * Base list page that gathers items one page at a time. Subclasses implement loadPage and feed
 * each result back through appendPage. appendPage rebuilds the visible list from all items
 * gathered so far and adds a load-more command while the pagination reports a next page.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.bean.Pagination;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListFragment
		extends CommonListFragment {
	protected List<ListItem> items = null;
	protected Pagination pagination = null;

	public void appendPage(List<? extends ListItem> list, Pagination pagination) {
		if (items == null) {
			items = new ArrayList<>();
		}
		items.addAll(list);
		this.pagination = pagination;
		List<ListItem> listModel = getListModel();
		listModel.clear();
		fillListView(listModel);
		refreshModel();
	}


	@Override
	public void fillListView(List<ListItem> listItems) {
		if (items == null) {
			// The first fill has no items yet, so it requests page 1 and leaves the list empty
			// until appendPage delivers it.
			loadPage(1);
			return;
		}
		listItems.addAll(items);
		if (pagination != null && pagination.isHasNext()) {
			listItems.add(new CommandItem(R.string.loadmore, mActivity.getString(R.string.loadmore)));
		}
	}

	protected abstract void loadPage(int page);

	@Override
	public void onCmdItemClicked(CommandItem item) {
		if (item.cmdStrId == R.string.loadmore) {
			loadPage(pagination.getPage() + 1);
		}
	}

	public PagedListFragment(CommonListActivity activity) {
		super(activity);
	}
}
