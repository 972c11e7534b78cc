/*
 * Base for list screens that show one page at a time. The first fillListView call finds no items
 * and calls loadPage(1); the subclass is expected to call setPageItems with the loaded page, which
 * refreshes the list and fills it again. Previous and next command items are added according to
 * the Pagination flags, and clicking them loads the page before or after the current one.
 */
package com.elvator.phoneapp;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.bean.Pagination;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表分页加载支持
 *
 */
public abstract class PaginatedListHandler extends MultiSelectListFragment {
	protected List<ListItem> items = null;
	protected Pagination pagination = null;

	public PaginatedListHandler(CommonListActivity mActivity) {
		super(mActivity);
	}

	protected void setPageItems(List<? extends ListItem> items, Pagination pagination) {
		if (this.items == null) {
			this.items = new ArrayList<ListItem>();
		} else {
			this.items.clear();
		}
		// Items are copied into a list this class owns, so later changes to the caller's list do
		// not affect it.
		this.items.addAll(items);		
		this.pagination = pagination;
		refreshListView();
	}
	
	protected abstract void loadPage(int page);
	
	protected void removeItem(ListItem item) {
		if (items != null) {
			items.remove(item);
			// The item is also removed from the activity's visible list, so the view stays in step
			// without reloading the page.
			mActivity.getListItems().remove(item);	
			refreshModel();
		}
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		if (items == null) {
			loadPage(1);
		} else {
			// While allSelected is set, a select-all or deselect-all command leads the list and
			// the paging commands are hidden.
			if (allSelected) {
				listItems.add(isAllItemsSelected() ? deselectAllCommand : selectAllCommand);
			}
			if (!allSelected && pagination != null && pagination.isHasPrev()) {
				listItems.add(new CommandItem(R.string.previouspage, mActivity.getString(R.string.previouspage)));
			}
			listItems.addAll(items);

			if (!allSelected && pagination != null && pagination.isHasNext()) {
				listItems.add(new CommandItem(R.string.nextpage, mActivity.getString(R.string.nextpage)));
			}
		}
	}
	
	private boolean isAllItemsSelected() {
		if (items == null) {
			return false;
		}
		for (ListItem item : items) {
			if (!item.isSelected()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onCmdItemClicked(CommandItem commandItem) {
		super.onCmdItemClicked(commandItem);

		switch (commandItem.cmdStrId) {
		case R.string.nextpage:
			// pagination is not null here, because these commands are only added when it is set.
			loadPage(pagination.getPage() + 1);
			break;
		case R.string.previouspage:
			loadPage(pagination.getPage() - 1);
			break;
		default:
			break;
		}
	}

}
