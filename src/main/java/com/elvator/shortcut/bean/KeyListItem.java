/*
 * Binds one physical key action to a function and the function's data, and renders them as list
 * text: the key's label as the item and the function's label with its data as the description. It
 * mirrors GestureListItem with Keys in place of Gestures, and persists through fastjson using
 * jsonFilter.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

/**
 * A key and the function bound to it, with the function's data. Stored as JSON under
 * KeyStore.getKeyConfigName(key) through jsonFilter.
 */
public class KeyListItem extends ListItem {
    public static final SimplePropertyPreFilter jsonFilter = new SimplePropertyPreFilter(KeyListItem.class,
            "mKeys", "fun", "data");

    private Keys mKeys;
    private STFuntions fun;
    private String data;

    /**
     * For fastjson.
     */
    public KeyListItem() {
    }

    public KeyListItem(Keys keys, STFuntions fun) {
        this.mKeys = keys;
        this.fun = fun;
    }

    public Keys getmKeys() {
        return mKeys;
    }

    public void setmKeys(Keys keys) {
        this.mKeys = keys;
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
        return mKeys.getName(PhoneApp.instance);
    }

    @Override
    protected String getDescription() {
        // A null fun falls back to UNDEFINE, so an unbound key reads as undefined and its data is
        // not shown.
        STFuntions funtions = fun != null ? fun : STFuntions.UNDEFINE;
        return funtions.getName(PhoneApp.instance, data);
    }
}
