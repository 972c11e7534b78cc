/*
 * Holds one shortcut or OCR menu entry and supplies the ListItem text for it: the function's name
 * as the item, and as the description either its display setting or its current status. fastjson
 * fills it through the no-argument constructor and setters and writes it through jsonFilter.
 * status and forSeting change only through their setters and decide which description
 * getDescription returns.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * A function of the shortcut or OCR menu, with its place in the menu and whether it is shown.
 * The saved menu is a JSON list of these through jsonFilter; status and forSeting are not saved.
 * Items sort by priority, lowest first.
 */
public class STMenuListItem extends ListItem {
    /**
     * The filter keeps only these three properties in fastjson output; any other property never
     * reaches the saved text.
     */
    public static final SimplePropertyPreFilter jsonFilter = new SimplePropertyPreFilter(STMenuListItem.class,
            "fun", "priority", "enable");

    private STFuntions fun;
    private int priority;
    /**
     * Starts true, so an item made by the constructor, or read from JSON that has no "enable"
     * field, is shown.
     */
    private boolean enable = true;
    /**
     * The current state shown beside the function in the menu: a Boolean for on/off switches, or
     * a text.
     */
    private Object status;
    /**
     * Listed in the menu settings, which show whether the item is displayed instead of its status.
     */
    private boolean forSeting;

    /**
     * For fastjson.
     */
    public STMenuListItem() {
    }

    public STMenuListItem(STFuntions fun, int priority) {
        this.fun = fun;
        this.priority = priority;
    }

    public STFuntions getFun() {
        return fun;
    }

    public void setFun(STFuntions fun) {
        this.fun = fun;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public void setForSeting(boolean forSeting) {
        this.forSeting = forSeting;
    }

    @Override
    protected String getItem() {
        return fun.getName(PhoneApp.instance);
    }

    @Override
    protected String getDescription() {
        Context context = PhoneApp.instance;
        // Settings mode wins over status: when forSeting is true, the description reports enable
        // and ignores status entirely.
        if (forSeting) {
            return context.getString(enable ? R.string.display : R.string.do_not_display);
        }
        if (status instanceof Boolean) {
            return context.getString((Boolean) status ? R.string.switch_on : R.string.close);
        }
        // A non-Boolean status is shown through its toString; a null status gives a null
        // description.
        return status != null ? status.toString() : null;
    }

    @Override
    public int compareTo(Object another) {
        // Lower priority sorts first: priorities 3 and 7 compare as negative, so 3 comes before 7.
        // Against any other type the result is 0, so the two count as equal.
        if (another instanceof STMenuListItem) {
            return Integer.compare(priority, ((STMenuListItem) another).priority);
        }
        return 0;
    }
}
