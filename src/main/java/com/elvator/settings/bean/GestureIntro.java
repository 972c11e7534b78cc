/*
 * Gesture introduction row whose name is both the shown text and the spoken text; contents is kept
 * for callers and used by neither.
 */
package com.elvator.settings.bean;

import com.elvator.common.ListItem;

public class GestureIntro extends ListItem {
    private String name;
    private String[] contents;
    public String[] getContents() {
        return contents;
    }

    public String getName() {
        return name;
    }

    public void setContents(String[] contents) {
        this.contents = contents;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected String getItem() {
        return name;
    }

    @Override
    protected String getSpeakString() {
        return name;
    }

}
