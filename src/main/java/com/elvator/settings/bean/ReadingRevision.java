/*
 * Pairs a source string with a revision string as a list item: the source is the item text, the
 * revision is the description, and the spoken form is "[irr]" followed by "source,revision".
 * jsonFilter limits fastjson output to just those two properties.
 */
package com.elvator.settings.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.ListItem;

public class ReadingRevision extends ListItem {
    /**
     * A fastjson PropertyFilter keeps a property when apply returns true. Passing this filter to
     * toJSONString therefore writes only "source" and "revision", and every property inherited
     * from ListItem is dropped.
     */
    public static PropertyFilter jsonFilter = new PropertyFilter() {
        @Override
        public boolean apply(Object object, String name, Object value) {
            return "source".equals(name) || "revision".equals(name);
        }
    };
    private String revision;
    private String source;

    /**
     * With this no-argument constructor, fastjson can create an instance while parsing and then
     * fill both fields through their setters.
     */
    public ReadingRevision() {
    }

    public ReadingRevision(String source, String revision) {
        this.source = source;
        this.revision = revision;
    }

    @Override
    protected String getDescription() {
        return this.revision;
    }

    @Override
    protected String getItem() {
        return this.source;
    }

    public String getRevision() {
        return this.revision;
    }

    public String getSource() {
        return this.source;
    }

    @Override
    protected String getSpeakString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[irr]");
        sb.append(this.source);
        sb.append(",");
        sb.append(this.revision);
        return sb.toString();
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
