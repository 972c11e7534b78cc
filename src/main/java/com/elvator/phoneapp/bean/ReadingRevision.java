/*
 * A list item that pairs a target text with the text that replaces it. The target is shown as the
 * item, the replacement as its description, and both are spoken together. The static filter limits
 * fastjson output to these two properties.
 */
package com.elvator.phoneapp.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.ListItem;

public class ReadingRevision extends ListItem {
    /**
     * Give this to fastjson serialization to write only "source" and "revision". Every other
     * property name returns false and is left out.
     */
    public static PropertyFilter jsonFilter = new PropertyFilter() {
        @Override
        public boolean apply(Object object, String name, Object value) {
            if("source".equals(name) || "revision".equals(name)) {
                return true;
            }
            return false;
        }
    };

    /**
     * 被修改目标
     */
    private String source;

    /**
     * 修改结果
     */
    private String revision;

    public ReadingRevision() {
    }

    public ReadingRevision(String source, String revision) {
        this.source = source;
        this.revision = revision;
    }

    @Override
    protected String getDescription() {
        return revision;
    }

    @Override
    protected String getItem() {
        return source;
    }

    public String getRevision() {
        return revision;
    }

    public String getSource() {
        return source;
    }

    @Override
    protected String getSpeakString() {
        // Joins the two strings with a comma, so source "a" and revision "b" speak as "a,b". A
        // null field appears as the text "null".
        return source + "," + revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
