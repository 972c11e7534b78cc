/*
 * Binds an in-call key to one of the call functions and supplies both labels for the list: the key
 * name as the item and the function name as the description. Unlike the other binding items it
 * carries no data, because InCallSTFuntions labels take none.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

/**
 * An in-call key and the function bound to it. Stored as JSON under InCallKeyMapper.getKeyName
 * through jsonFilter.
 */
public class InCallKeyListItem extends ListItem {
    public static final SimplePropertyPreFilter jsonFilter = new SimplePropertyPreFilter(InCallKeyListItem.class,
            "mKeys", "fun");

    private InCallKeys mKeys;
    private InCallSTFuntions fun;

    /**
     * For fastjson.
     */
    public InCallKeyListItem() {
    }

    public InCallKeyListItem(InCallKeys keys, InCallSTFuntions fun) {
        this.mKeys = keys;
        this.fun = fun;
    }

    public InCallKeys getmKeys() {
        return mKeys;
    }

    public void setmKeys(InCallKeys keys) {
        this.mKeys = keys;
    }

    public InCallSTFuntions getFun() {
        return fun;
    }

    public void setFun(InCallSTFuntions fun) {
        this.fun = fun;
    }

    @Override
    protected String getItem() {
        return mKeys.getName(PhoneApp.instance);
    }

    @Override
    protected String getDescription() {
        // A null function, as in a row built by the no-argument constructor or JSON without "fun",
        // reads as UNDEFINE's label.
        InCallSTFuntions funtions = fun != null ? fun : InCallSTFuntions.UNDEFINE;
        return funtions.getName(PhoneApp.instance);
    }
}
