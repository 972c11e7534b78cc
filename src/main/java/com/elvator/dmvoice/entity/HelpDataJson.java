/*
 * Describes one help topic as a list item named by its service. Its examples are list items as
 * well. The topic's speak string wraps the service name, while each example's speak string is its
 * text unchanged.
 */
package com.elvator.dmvoice.entity;

import com.elvator.common.ListItem;

import java.util.List;

public class HelpDataJson extends ListItem{

    private List<ExampleBean> example;
    private String service;

    @Override
    protected String getDescription() {
        // No description text; the service name alone is supplied.
        return null;
    }

    public List<ExampleBean> getExample() {
        return example;
    }

    @Override
    protected String getItem() {
        return service;
    }

    public String getService() {
        return service;
    }

    public void setExample(List<ExampleBean> example) {
        this.example = example;
    }

    public void setService(String service) {
        this.service = service;
    }

    @Override
    protected String getSpeakString() {
        // Puts [n0] before the service name and a comma after it, so "music" gives "[n0]music,".
        return "[n0]"+service+",";
    }

    public static class ExampleBean extends ListItem{
        private String text;

        @Override
        protected String getItem() {
            return text;
        }

        public String getText() {
            return text;
        }
        @Override
        protected String getSpeakString() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
