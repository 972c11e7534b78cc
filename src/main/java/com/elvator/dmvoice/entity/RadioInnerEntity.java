/*
 * Holds a single url string with a plain getter and setter and no other state.
 */
package com.elvator.dmvoice.entity;

/**
 * One stream of a radio station; RadioEntity plays the first one with a url.
 */
public class RadioInnerEntity {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
