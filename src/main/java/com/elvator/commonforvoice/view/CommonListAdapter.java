/*
 * Base adapter for VCommonListView rows. The final getView reads the list's selection and fling
 * state and lets the list's item-showing listener run. It then passes both flags to the subclass's
 * getItemView and re-applies the selected background to the row that comes back. getItem returns
 * null and onItemUnselected does nothing unless a subclass overrides them.
 */
package com.elvator.commonforvoice.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CommonListAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	public abstract View getItemView(int position, boolean selected, View convertView,
			ViewGroup parent, boolean scrolling);
	
	public void onItemUnselected(Context context, int position, View item) {
		return;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Any other parent is rejected, because the selected position and the scrolling flag can
		// only be read from VCommonListView.
		if (parent instanceof VCommonListView) {
			VCommonListView list = (VCommonListView) parent;
			final boolean selected = (position == list.getSelectedPosition());
			boolean scrolling = list.isScrolling();

			int type1 = getItemViewType(position);
			VCommonListView.OnItemShowingListener listener = list
					.getOnItemShowingListener();
			if (listener != null) {
				listener.onItemShowing(position, scrolling);
			}
			// the view type may change while the listener runs; drop the recycled view then
			int type2 = getItemViewType(position);
			if (type1 != type2) {
				convertView = null;
			}
			View view = getItemView(position, selected, convertView, parent,
					scrolling);
			// Rows are recycled, so the selected row has to get the selected background again each
			// time it is bound, not only when the selection changes.
			if (selected) {
				list.setToSelectedView(view);
			}
			return view;
		} else {
			throw new IllegalArgumentException(
					"CommonListAdapter can only used by CommonListView!");
		}
	}
}
