/*
 * A radio item with a title, a description, a collection flag and a list of inner entries. It has
 * no address field of its own. getUrl takes the playable address from the first inner entry that
 * has one, so callers get a URL only through the datas list.
 */
package com.elvator.dmvoice.entity;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class RadioEntity extends BaseDataEntity
{
    private List<RadioInnerEntity> datas;
    private String desc;
    private boolean collection;
    private String title;

    public RadioEntity()
    {
    }

    public List<RadioInnerEntity> getDatas()
    {
        return this.datas;
    }

    public String getDesc()
    {
        return this.desc;
    }

    public String getTitle()
    {
        return this.title;
    }

    /**
     * Scans the entries in list order and returns the first URL that is neither null nor empty.
     * For example, entries with URLs "", null and "x" give "x". The result is null when datas is
     * null or empty, or when no entry has a URL.
     */
    public String getUrl()
    {
        if (this.datas != null) {
            Iterator<RadioInnerEntity> localIterator = this.datas.iterator();
            while (localIterator.hasNext()) {
                RadioInnerEntity radioInnerEntity = localIterator.next();
                if (!TextUtils.isEmpty(radioInnerEntity.getUrl())) {
                    return radioInnerEntity.getUrl();
                }
            }
        }
        return null;
    }

    public boolean isCollection() {
        return this.collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public void setDatas(List<RadioInnerEntity> paramList) {
        this.datas = paramList;
    }

    public void setDesc(String paramString) {
        this.desc = paramString;
    }

    public void setTitle(String paramString) {
        this.title = paramString;
    }
}
