/*
 * Wraps one granularity mode as a list item for both the mode menu and its settings list, and as
 * the unit persisted in JSON. The forSeting flag picks the use. In settings, the spoken text and
 * description add whether the mode is displayed. In the menu they are left out. Sorting follows
 * priority, so the stored priorities set the menu order.
 */
package com.elvator.phoneapp.granularity;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class GranularityMenuListItem extends ListItem {

    /**
     * With a fastjson PropertyFilter, returning true keeps a property, so only fun, priority and
     * enable are written when the list is saved.
     */
    public static PropertyFilter jsonFilter = new PropertyFilter() {

        @Override
        public boolean apply(Object obj, String key, Object value) {
            return "fun".equals(key) || "priority".equals(key) || "enable".equals(key);
        }
    };

    private boolean enable = true;

    private boolean forSeting = true;

    private GranularityType fun;

    private int priority;

    public GranularityMenuListItem() {

    }

    public GranularityMenuListItem(GranularityType fun, int priority) {
        this.fun = fun;
        this.priority = priority;
    }

    @Override
    public int compareTo(Object another) {
        if (another != null && another instanceof GranularityMenuListItem) {
            // Sorts ascending by priority by subtraction, so a lower priority comes first in
            // Collections.sort.
            return priority - ((GranularityMenuListItem) another).priority;
        } else {
            return super.compareTo(another);
        }
    }

    @Override
    protected String getDescription() {
        // In the mode menu no description is shown, so only the label is displayed.
        if (!forSeting) {
            return null;
        }
        return PhoneApp.instance.getString(enable ? R.string.display : R.string.do_not_display);
    }

    public GranularityType getFun() {
        return fun;
    }

    @Override
    protected String getItem() {
        // The regex is greedy, so it removes everything from the first '[' to the last ']'. For
        // example, "Copy[a] x[b]" becomes "Copy". The spoken string keeps the full label.
        return fun.getLabel().replaceFirst("\\[.+\\]", "");
    }

    public int getPriority() {
        return priority;
    }

    @Override
    protected String getSpeakString() {
        String speakString = fun.getLabel();
        if (!forSeting) {
            return speakString;
        }
        return speakString + "," + getDescription();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setForSeting(boolean forSeting) {
        this.forSeting = forSeting;
    }

    public void setFun(GranularityType fun) {
        this.fun = fun;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
