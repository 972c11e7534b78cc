/*
 * Adapts the ListItemView row contract to simpler hooks that subclasses override. Each getCommon
 * method reads one hook: the title comes from getItem, and the icon comes from getIcon or
 * getIconResourceId. The spoken text is built from the title and the common description. Every
 * hook returns null or 0 by default, so a subclass overrides only what its rows show.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvator.common.view.ListItemView;

/**
 * A row of a list screen. Subclasses give the title (getItem), the description, the icon and
 * what is spoken on focus. Items compare equal unless a subclass orders them, so a stable sort
 * keeps their order.
 */
public class ListItem extends ListItemView implements Comparable {

    /**
     * Marks a placeholder row that stands for an item not built yet.
     */
    protected boolean isDummy = false;

    /**
     * The title.
     */
    protected String getItem() {
        return null;
    }

    /**
     * The text under the title; null for none.
     */
    protected String getDescription() {
        return null;
    }

    /**
     * A second text line; null for none.
     */
    protected String getDescription2() {
        return null;
    }

    /**
     * What is spoken on focus: the title, then the description if there is one.
     */
    protected String getSpeakString() {
        // With title Music and description Folder this gives Music,Folder; a null title with a
        // description gives ,Folder, and an empty description gives just the title.
        String item = getItem();
        Object description = getCommonDescription();
        if (description == null || description.toString().length() == 0) {
            return item;
        }
        return (item == null ? "" : item) + "," + description;
    }

    protected Drawable getIcon() {
        return null;
    }

    /**
     * A drawable resource id for the icon; 0 for none.
     */
    protected int getIconResourceId() {
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    @Override
    public Object getCommonTitle() {
        return getItem();
    }

    @Override
    public Object getCommonDescription() {
        // A description already set on the ListItemView base takes precedence over getDescription,
        // and so also over what is spoken.
        Object description = super.getCommonDescription();
        return description != null ? description : getDescription();
    }

    @Override
    public Object getCommonDescription2() {
        return getDescription2();
    }

    @Override
    public Drawable getCommonIcon(Context context) {
        return getIcon();
    }

    @Override
    public int getCommonIconId() {
        return getIconResourceId();
    }

    @Override
    public String getCommonSpeakString(Context context) {
        return getSpeakString();
    }
}
