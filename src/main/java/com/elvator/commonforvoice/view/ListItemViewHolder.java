/*
 * Wraps one inflated row and remembers its view type, looking up the title, description and icon
 * views by id on first request and caching them.
 */
package com.elvator.commonforvoice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.dmvoice.IdRes;

/**
 * 持有列表单位布局中的UI元素。
 */
public class ListItemViewHolder
{
	private View rootView;

	private TextView titleView = null;
	private TextView descriptionView = null;
	private ImageView iconView = null;
	/**
	 * Compared by the adapter with a position's type to decide whether this row can be reused.
	 */
	private int viewType;

	public ListItemViewHolder(View rootView)
	{
		// A null root is rejected here, so the lazy lookups always have a view to search.
		if (rootView != null)
		{
			this.rootView = rootView;
		}
		else
		{
			throw new IllegalArgumentException(
					"Base view of view wrapper must not be null!");
		}
	}

	public TextView getDescriptionView() {
		if (descriptionView == null)
		{
			descriptionView = (TextView) rootView.findViewById(IdRes.tv_list_item_description);
		}
		return descriptionView;
	}

	public void setViewType(int viewType)
	{
		this.viewType = viewType;
	}

	public ImageView getIconView() {
		if (iconView == null)
		{
			iconView = (ImageView) rootView.findViewById(IdRes.iv_list_item_icon);
		}
		return iconView;
	}

	public TextView getTitleView() {
		if (titleView == null)
		{
			titleView = (TextView) rootView.findViewById(IdRes.tv_list_item_title);
		}
		return titleView;
	}

	public int getViewType()
	{
		return viewType;
	}
}
