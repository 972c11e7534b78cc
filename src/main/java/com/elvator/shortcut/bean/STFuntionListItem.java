/*
 * Wraps a single function and its data as a list row whose text is the function's label plus
 * whatever the data binds. It has no trigger of its own, so the row is the function alone.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

/**
 * A function row of the function lists, and the shake binding. data is what the function needs
 * (a contact for CALL_SOMEONE, an app for the launch functions). Stored as JSON through
 * jsonFilter.
 */
public class STFuntionListItem extends ListItem {
    public static final SimplePropertyPreFilter jsonFilter = new SimplePropertyPreFilter(STFuntionListItem.class,
            "fun", "data");

    private STFuntions fun;
    private String data;

    /**
     * For fastjson.
     */
    public STFuntionListItem() {
    }

    public STFuntionListItem(STFuntions fun) {
        this.fun = fun;
    }

    public STFuntions getFun() {
        return fun;
    }

    public void setFun(STFuntions fun) {
        this.fun = fun;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected String getItem() {
        // Unlike the binding items there is no UNDEFINE fallback here, so fun must be set before
        // the row is shown.
        return fun.getName(PhoneApp.instance, data);
    }
}
