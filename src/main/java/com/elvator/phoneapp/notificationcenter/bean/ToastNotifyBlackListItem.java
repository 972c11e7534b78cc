/*
 * An immutable row holding one bubble message with its app, package, text and time. The list shows
 * the text as the title and the app below it, with a locale-formatted date and time added for
 * records.
 */
package com.elvator.phoneapp.notificationcenter.bean;

import android.text.format.DateUtils;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

/**
 * A row of the bubble (toast) records or of the bubble content blacklist (ToastMsgProvider). A
 * blacklist row has no package and a cdate of -1.
 */
public class ToastNotifyBlackListItem extends ListItem {
    private final int id;
    private final String app;
    private final String pkgName;
    private final String content;
    /**
     * Milliseconds since the epoch for a record, as DateUtils.formatDateTime expects, or -1 for a
     * blacklist row.
     */
    private final long cdate;

    public ToastNotifyBlackListItem(int id, String app, String pkgName, String content, long cdate) {
        this.id = id;
        this.app = app;
        this.pkgName = pkgName;
        this.content = content;
        this.cdate = cdate;
    }

    public int getId() {
        return id;
    }

    public String getApp() {
        return app;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getContent() {
        return content;
    }

    @Override
    protected String getItem() {
        return content;
    }

    /**
     * The app, and for a record the time it was shown.
     */
    @Override
    protected String getDescription() {
        // Any value not above zero, including the blacklist's -1, leaves the time out. Date and
        // time follow the device locale.
        if (cdate > 0) {
            return app + " " + DateUtils.formatDateTime(PhoneApp.instance, cdate,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }
        return app;
    }
}
