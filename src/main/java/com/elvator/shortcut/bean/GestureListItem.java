/*
 * Pairs a gesture with the function it triggers and that function's optional data, renders both as
 * list text, and persists through fastjson. getItem shows the gesture's label and getDescription
 * shows the function's label with its data, both resolved with PhoneApp.instance as the Context.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

/**
 * A gesture and the function bound to it, with the function's data (see STFuntions.getName).
 * Stored as JSON through jsonFilter, which keeps only the gesture, the function and the data.
 */
public class GestureListItem extends ListItem {
    /**
     * Only these three properties reach the JSON, so a property added to the class is dropped on
     * save unless it is listed here too.
     */
    public static final SimplePropertyPreFilter jsonFilter = new SimplePropertyPreFilter(GestureListItem.class,
            "mGestures", "mFuntions", "data");

    private Gestures mGestures;
    private STFuntions mFuntions;
    private String data;

    /**
     * For fastjson.
     */
    public GestureListItem() {
    }

    public GestureListItem(Gestures gestures, STFuntions funtions) {
        this.mGestures = gestures;
        this.mFuntions = funtions;
    }

    public Gestures getmGestures() {
        return mGestures;
    }

    public void setmGestures(Gestures gestures) {
        this.mGestures = gestures;
    }

    public STFuntions getmFuntions() {
        return mFuntions;
    }

    public void setmFuntions(STFuntions funtions) {
        this.mFuntions = funtions;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected String getItem() {
        return mGestures.getName(PhoneApp.instance);
    }

    @Override
    protected String getDescription() {
        // An unbound item falls back to UNDEFINE, whose getName never appends data, so leftover
        // data does not show.
        STFuntions funtions = mFuntions != null ? mFuntions : STFuntions.UNDEFINE;
        return funtions.getName(PhoneApp.instance, data);
    }
}
