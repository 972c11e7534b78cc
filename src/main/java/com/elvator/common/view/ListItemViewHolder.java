/*
 * Keeps the root view of one inflated row and finds its title, description, second description and
 * icon views by id when they are first asked for. The found view is stored, so later calls skip
 * the search. The adapter also stores the view type here, so it can tell whether a recycled row
 * fits the item it is about to show.
 */
package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.phoneapp.kc.R;

/**
 * Holds the views of one list row. Each child view is looked up on first use; a view that the
 * row's layout lacks is null.
 */
public class ListItemViewHolder {
    /**
     * Never null; the constructor rejects a null root.
     */
    private final View rootView;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private TextView description2View = null;
    private ImageView iconView = null;
    /**
     * The view type the row was inflated for; the adapter reuses the row only for that type.
     */
    private int viewType;

    public ListItemViewHolder(View rootView) {
        // Failing at construction keeps every lazy getter from hitting a null root later.
        if (rootView == null) {
            throw new IllegalArgumentException("Base view of view holder must not be null!");
        }
        this.rootView = rootView;
    }

    public TextView getTitleView() {
        // When the layout has no such id, findViewById returns null and the field stays null, so
        // the search is repeated on each call.
        if (titleView == null) {
            titleView = (TextView) rootView.findViewById(R.id.tv_list_item_title);
        }
        return titleView;
    }

    public TextView getDescriptionView() {
        if (descriptionView == null) {
            descriptionView = (TextView) rootView.findViewById(R.id.tv_list_item_description);
        }
        return descriptionView;
    }

    public TextView getDescription2View() {
        if (description2View == null) {
            description2View = (TextView) rootView.findViewById(R.id.tv_list_item_description2);
        }
        return description2View;
    }

    public ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) rootView.findViewById(R.id.iv_list_item_icon);
        }
        return iconView;
    }

    /**
     * This is 0 until setViewType is called.
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
