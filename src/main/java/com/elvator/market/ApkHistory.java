/*
 * Holds one entry of an app's version history as parsed from server JSON through the setters. It
 * also serves as a list row whose text is built from those fields. The overridden display getters
 * are marked not to serialize, so only the three data fields go back into JSON.
 */
package com.elvator.market;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * One version in an app's update history from the market server: the version name, when it was
 * published and what changed (opened in the editor when the row is clicked).
 */
public class ApkHistory extends ListItem {
    /**
     * The field names match the server's JSON keys as they stand, because fastjson binds each key
     * through its setter.
     */
    private String versionname;
    private long updatedate;
    private String history;

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public long getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(long updatedate) {
        this.updatedate = updatedate;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * Excluded from serialization so the localized display text does not appear as an extra JSON
     * field.
     */
    @JSONField(serialize = false)
    @Override
    protected String getItem() {
        // Reads the format string from the application instance, so this needs PhoneApp.instance
        // to be set.
        return PhoneApp.instance.getString(R.string.version, versionname);
    }

    @JSONField(serialize = false)
    @Override
    protected String getDescription() {
        return MarketHelper.formatDate(updatedate);
    }

    @JSONField(serialize = false)
    @Override
    protected String getSpeakString() {
        // The spoken text is the row title and the formatted date joined by a comma.
        return getItem() + "," + getDescription();
    }
}
