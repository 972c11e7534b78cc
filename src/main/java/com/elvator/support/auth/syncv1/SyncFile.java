package com.elvator.support.auth.syncv1;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.text.Formatter;

import java.util.Date;

/**
 * One backup held by the sync server, as listed in a SyncFragment: its id (used to restore it),
 * when it was made, its size and the device it came from.
 */
public class SyncFile extends ListItem {
    private int id;
    private Date cdate;
    private long size;
    private String model;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCdate() {
        return cdate;
    }

    public void setCdate(Date cdate) {
        this.cdate = cdate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @JSONField(serialize = false)
    @Override
    protected String getItem() {
        return cdate == null ? String.valueOf(id) : Formatter.formatShortDateTime(cdate.getTime());
    }

    @JSONField(serialize = false)
    @Override
    protected String getDescription() {
        String sizeText = Formatter.formatSize(PhoneApp.instance, size);
        return model == null ? sizeText : sizeText + " " + model;
    }
}
