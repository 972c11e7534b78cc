/*
 * Supplies what a list adapter needs to draw one row. Subclasses give the title and the spoken
 * text, and may override the background, fonts, icon and sizes; a null answer from an override
 * means the theme default held in the static caches. Each default is built from resources on its
 * first request and the same object is then handed to every row. A theme switch therefore needs
 * resetDefBackground before the next draw. Selection, multi-selection and multi-mode all read and
 * write the same two flags.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.kc.R;

/**
 * What a list row shows: the texts, the icon and the look of one item, and its multi-select
 * state. CommonListAdapter draws rows from it. The default look follows the list theme
 * (ListTouchFormActivity.LISTTOUCHFORMTHEME) and is cached until resetDefBackground.
 */
public abstract class ListItemView {

    /**
     * A text look: size in pixels and an ARGB colour.
     */
    public static class Font {
        /**
         * Text size in pixels, as Resources.getDimension returns it, so it is already scaled for
         * the screen density.
         */
        public final float size;
        public final int color;

        public Font(float size, int color) {
            this.size = size;
            this.color = color;
        }
    }

    /**
     * Static caches shared by every row of every list, filled by the getters below on first use
     * and read again on every later call.
     */
    private static Drawable defBackground;
    private static Font defTitleFont;
    private static Font defDesFont;
    private static Rect defIconSize;

    /**
     * Both flags start false, so a new item is neither selectable nor selected until the list sets
     * them.
     */
    private boolean selected = false;
    private boolean selectable = false;
    private Object commonDescription = null;

    private static boolean isNightTheme() {
        // The night look is used only when the theme equals LISTTOUCHFORMTHEME_2; any other theme
        // value gets the plain resources.
        return ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2;
    }

    public static Drawable getDefBackground(Context context) {
        if (defBackground == null) {
            // Built only while the cache is empty, so the theme in force at that moment fixes the
            // colour until resetDefBackground clears it.
            defBackground = new ColorDrawable(context.getResources().getColor(isNightTheme()
                    ? R.color.common_list_item_bg_normal_2 : R.color.common_list_item_bg_normal));
        }
        return defBackground;
    }

    public static Font getDefTitleFont(Context context) {
        if (defTitleFont == null) {
            Resources res = context.getResources();
            // Size and colour are read together, so one Font always matches a single theme.
            defTitleFont = new Font(res.getDimension(R.dimen.common_list_item_title_size), res.getColor(isNightTheme()
                    ? R.color.common_list_item_title_color_2 : R.color.common_list_item_title_color));
        }
        return defTitleFont;
    }

    public static Font getDefDesFont(Context context) {
        if (defDesFont == null) {
            Resources res = context.getResources();
            defDesFont = new Font(res.getDimension(R.dimen.common_list_item_des_size), res.getColor(isNightTheme()
                    ? R.color.common_list_item_des_color_2 : R.color.common_list_item_des_color));
        }
        return defDesFont;
    }

    /**
     * One shared square; callers must not change it.
     */
    public static Rect getDefIconSize(Context context) {
        if (defIconSize == null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.common_list_icon_size);
            // A square anchored at the origin: for a size of 48 pixels the bounds are (0, 0, 48,
            // 48).
            defIconSize = new Rect(0, 0, size, size);
        }
        return defIconSize;
    }

    /**
     * Drops the cached default look, so the next row is drawn in the current theme.
     */
    public static void resetDefBackground() {
        // The icon size cache is left as it is; only the three theme-dependent caches are dropped.
        defBackground = null;
        defTitleFont = null;
        defDesFont = null;
    }

    /**
     * The title, as the item gives it.
     */
    public abstract Object getCommonTitle();

    /**
     * The text under the title; null or empty for none. A description set with
     * setCommonDescription comes first.
     */
    public Object getCommonDescription() {
        // Subclasses that override this decide for themselves whether to return the value stored
        // here.
        return commonDescription;
    }

    public void setCommonDescription(Object description) {
        this.commonDescription = description;
    }

    /**
     * A second text line; null for none.
     */
    public Object getCommonDescription2() {
        return null;
    }

    public Drawable getCommonIcon(Context context) {
        return null;
    }

    /**
     * A drawable resource id for the icon; 0 or less for none.
     */
    public int getCommonIconId() {
        return 0;
    }

    /**
     * What is spoken when the row gets the focus.
     */
    public abstract String getCommonSpeakString(Context context);

    /**
     * The title for display: speech marks such as [n1] or [p500] are left out.
     */
    public Object getTransFormedCommonTitle() {
        Object title = getCommonTitle();
        if (title == null) {
            // A null title gives an empty string rather than null, so callers can use the result
            // directly.
            return "";
        }
        // The pattern removes one lowercase letter followed by digits inside brackets:
        // "[n1]Hello[p500]" becomes "Hello", while "[N1]" or "[ab1]" are left in place.
        return title.toString().replaceAll("\\[[a-z]\\d+\\]", "");
    }

    /**
     * The row background; null for the theme's default.
     */
    public Drawable getBackground(Context context) {
        return null;
    }

    /**
     * The title look; null for the theme's default.
     */
    public Font getTitleFont(Context context) {
        return null;
    }

    /**
     * The description look; null for the theme's default.
     */
    public Font getDesFont(Context context) {
        return null;
    }

    /**
     * The icon bounds; null for the default size.
     */
    public Rect getIconSize(Context context) {
        return null;
    }

    /**
     * The height of a row that shows a second description.
     */
    public int getItemHeight2(Context context) {
        // WRAP_CONTENT lets the row take the height of its content unless a subclass gives a fixed
        // size.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isMultiSelected() {
        // Multi-selection has no flag of its own; it shares the ordinary selected flag.
        return isSelected();
    }

    public void setMultiSelected(boolean selected) {
        setSelected(selected);
    }

    public boolean isMultiSelectable() {
        // Multi-selectable is the same flag as selectable, so setting one changes the other.
        return isSelectable();
    }

    public void setMultiSelectable(boolean selectable) {
        setSelectable(selectable);
    }

    /**
     * True while the list shows this row with its multi-select mark.
     */
    public boolean isInMultiMode() {
        // Multi-mode is read from the selectable flag, so an item is in multi-mode exactly while
        // it is selectable.
        return isSelectable();
    }
}
