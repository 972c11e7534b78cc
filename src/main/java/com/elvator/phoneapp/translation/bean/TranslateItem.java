/*
 * Plain pair of a path and its content with getters and setters and no checks; either field stays
 * null until it is set.
 */
package com.elvator.phoneapp.translation.bean;

/**
 * One translated text of an app: the view path it belongs to and the translation.
 */
public class TranslateItem {
    private String path;
    private String content;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
