/*
 * Binds one number-pad digit to a function and its optional argument, and gives ListItem the digit
 * as the item and the function's name as the description. fastjson reads and writes it through the
 * no-argument constructor, the getters and setters, and jsonFilter.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

/**
 * A number of the number pad (universal gesture) and the function bound to it. Stored as JSON
 * under GestureMapper.universalGestureName(num) through jsonFilter.
 */
public class STNumListItem extends ListItem {
    public static final SimplePropertyPreFilter jsonFilter = new SimplePropertyPreFilter(STNumListItem.class,
            "num", "fun", "data");

    private int num;
    private STFuntions fun;
    /**
     * The function's argument, passed with fun to getName so the description can name it; it may
     * be null.
     */
    private String data;

    /**
     * For fastjson.
     */
    public STNumListItem() {
    }

    public STNumListItem(int num, STFuntions fun) {
        this.num = num;
        this.fun = fun;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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
        // The item text is the digit itself, so num 5 shows as "5".
        return String.valueOf(num);
    }

    @Override
    protected String getDescription() {
        // An unbound number, whose fun is null, falls back to UNDEFINE, so its description never
        // fails on null.
        STFuntions funtions = fun != null ? fun : STFuntions.UNDEFINE;
        return funtions.getName(PhoneApp.instance, data);
    }
}
