/*
 * PackListPage treats a null object or a null or empty appItems list as a failed download.
 */
package com.elvator.phoneapp.translation.bean;

import java.util.List;

/**
 * The list of app translation packs (traslatedata.zip).
 */
public class TranslateData {
    private List<AppItem> appItems;

    public List<AppItem> getAppItems() {
        return appItems;
    }

    public void setAppItems(List<AppItem> appItems) {
        this.appItems = appItems;
    }
}
