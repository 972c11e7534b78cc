/*
 * Adapter that turns a list of ListItemView items into rows, picking one of five layouts per item.
 * A recycled row is reused only when its holder's view type matches. The owning list calls
 * getView, which compares the row type before and after telling the CommonListView that the item
 * is showing. getView then delegates to getItemView and has the list paint the selected row.
 * getItemView inflates a row or reuses it through the ListItemViewHolder tag. It then fills the
 * background, title, descriptions, fonts and icon, using the ListItemView defaults wherever the
 * item returns null.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.phoneapp.kc.R;

import java.util.List;

/**
 * Draws ListItemView rows. The view type of a row is 1 when it has an icon plus 2 when it has a
 * description (0 to 3), or 4 when it also has a second description; LAYOUT_IDS is indexed by it.
 */
public class CommonListAdapter extends BaseAdapter {

    /**
     * Order matters because the index is the view type. Type 3 (icon plus description) sits at
     * index 3, and getViewTypeCount returns 5.
     */
    protected static final int[] LAYOUT_IDS = new int[] {
        R.layout.common_list_item_base, R.layout.common_list_item_icon,
        R.layout.common_list_item_description, R.layout.common_list_item_icon_description,
        R.layout.common_list_item_description2
    };

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Held as given, not copied; a null list counts as empty in getCount and getItem.
     */
    protected List<? extends ListItemView> items;

    public CommonListAdapter(Context context, List<? extends ListItemView> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null, and anything whose toString is empty, both count as no text. An empty description
     * therefore does not earn a description layout.
     */
    private static boolean hasText(Object text) {
        return text != null && text.toString().length() > 0;
    }

    /**
     * Sets the font's size (pixels) and colour on the view; a null view or font is left alone.
     */
    protected void applyFont(TextView view, ListItemView.Font font) {
        if (view != null && font != null) {
            // COMPLEX_UNIT_PX means font.size is used as raw pixels, with no sp scaling.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
            view.setTextColor(font.color);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with an icon and a description but no second description gives 1 + 2 =
        // 3. Any item with a second description gives 4 whatever else it has, and getItemView then
        // fills both an icon view and a description view.
        ListItemView item = items.get(position);
        if (hasText(item.getCommonDescription2())) {
            return 4;
        }
        int viewType = 0;
        // Multi-select mode counts as having an icon, because the check mark is drawn in the icon
        // view.
        if (item.isInMultiMode() || item.getCommonIcon(context) != null || item.getCommonIconId() > 0) {
            viewType += 1;
        }
        if (hasText(item.getCommonDescription())) {
            viewType += 2;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUT_IDS.length;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean selected = false;
        if (parent instanceof CommonListView) {
            CommonListView list = (CommonListView) parent;
            int typeBefore = getItemViewType(position);
            list.notifyItemShowing(position);
            // The item may have been replaced while being shown; a row of another type is not
            // reused then.
            if (typeBefore != getItemViewType(position)) {
                convertView = null;
            }
            // Selection is the list's own selectedPosition, not the framework's selected item.
            selected = position == list.getSelectedPosition();
        }
        View view = getItemView(position, selected, convertView, parent, parent.isEnabled());
        // This must run after getItemView, which always resets the row background. Without it, a
        // recycled row would lose its highlight.
        if (selected && parent instanceof CommonListView) {
            ((CommonListView) parent).paintSelected(view);
        }
        return view;
    }

    /**
     * Builds or refills the row of one item.
     */
    public View getItemView(int index, boolean selected, View convertView, ViewGroup parent, boolean enabled) {
        // An index past the end returns convertView unchanged, which may be null.
        if (getCount() <= index) {
            return convertView;
        }
        ListItemView item = items.get(index);
        int viewType = getItemViewType(index);

        ListItemViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ListItemViewHolder) convertView.getTag();
        }
        // A missing tag or a different stored type means the recycled row has the wrong layout, so
        // a fresh one is inflated. attachToRoot is false so the ListView attaches the row itself.
        if (viewHolder == null || viewHolder.getViewType() != viewType) {
            convertView = inflater.inflate(LAYOUT_IDS[viewType], parent, false);
            viewHolder = new ListItemViewHolder(convertView);
            viewHolder.setViewType(viewType);
            convertView.setTag(viewHolder);
        }

        Drawable background = item.getBackground(context);
        // The background is set on every call. This clears the highlight a recycled row may carry
        // from an earlier selection.
        convertView.setBackgroundDrawable(background == null ? ListItemView.getDefBackground(context) : background);

        viewHolder.getTitleView().setText(item.getTransFormedCommonTitle().toString());
        ListItemView.Font titleFont = item.getTitleFont(context);
        applyFont(viewHolder.getTitleView(), titleFont == null ? ListItemView.getDefTitleFont(context) : titleFont);

        ListItemView.Font desFont = item.getDesFont(context);
        if (desFont == null) {
            desFont = ListItemView.getDefDesFont(context);
        }
        // In type 4 the first description may be null and is shown as empty text. For types 2 and
        // 3, hasText has already made sure it is not null.
        if (viewType == 4) {
            viewHolder.getDescription2View().setText(item.getCommonDescription2().toString());
            applyFont(viewHolder.getDescription2View(), desFont);
            Object description = item.getCommonDescription();
            viewHolder.getDescriptionView().setText(description == null ? "" : description.toString());
            applyFont(viewHolder.getDescriptionView(), desFont);
        } else if (viewType >= 2) {
            viewHolder.getDescriptionView().setText(item.getCommonDescription().toString());
            applyFont(viewHolder.getDescriptionView(), desFont);
        }

        // Types 1, 3 and 4 have an icon view. 4 % 2 is 0, hence the separate test for 4.
        if (viewType == 4 || viewType % 2 == 1) {
            ImageView iconView = viewHolder.getIconView();
            Drawable icon = null;
            // In multi-select mode the row shows its check mark instead of its icon.
            if (item.isInMultiMode()) {
                icon = item.isMultiSelected() ? context.getResources().getDrawable(R.drawable.multi_selected) : null;
            } else {
                icon = item.getCommonIcon(context);
                // A drawable from the item wins over its resource id. An id that cannot be found
                // leaves the icon empty instead of throwing.
                if (icon == null && item.getCommonIconId() > 0) {
                    try {
                        icon = context.getResources().getDrawable(item.getCommonIconId());
                    } catch (Resources.NotFoundException e) {
                        icon = null;
                    }
                }
            }
            // A null drawable clears any icon left on a recycled row.
            iconView.setImageDrawable(icon);
            Rect size = item.getIconSize(context);
            if (size == null) {
                size = ListItemView.getDefIconSize(context);
            }
            // The size comes from the item's icon size or the default, and is written into the
            // icon view's existing layout params.
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.width = size.width();
            params.height = size.height();
        }
        return convertView;
    }
}
