/*
 * Notice row shown in a list. The title is the row text and the creation time formatted by
 * CommonUtils.formatDate is the description. The spoken text joins the title and a formatDate
 * result with a full stop. The two formatDate calls pass false and true as the last argument, so
 * the shown and the spoken date can differ in form.
 */
package com.elvator.settings.bean;

import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;

public class DMNotice extends ListItem {
    private long id;
    private long cdate;
    private String title;
    private String content;

    public long getCdate() {
        return cdate;
    }
    public String getContent() {
        return content;
    }
    public long getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public void setCdate(long cdate) {
        this.cdate = cdate;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    protected String getItem() {
        return title;
    }

    @Override
    protected String getDescription() {
        return CommonUtils.formatDate(PhoneApp.instance, cdate, false);
    }

    @Override
    protected String getSpeakString() {
        return title + "。" + CommonUtils.formatDate(PhoneApp.instance, cdate, true);
    }
}
