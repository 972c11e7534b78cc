package com.elvator.phoneapp.translation.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.phoneapp.TranslationDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTranslateData {
    private Map<String, List<TranslateItem>> data;

    /**
     * An empty package is ignored. Each package and path pair holds at most one item: a repeated
     * path overwrites the content, and empty text removes the item instead of storing it. The map
     * and lists are created on demand, and a list emptied by removals stays in the map.
     */
    private void addOrUpdate(String pkg, String path, String text) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (null == data) {
            data = new HashMap<>();
        }
        List<TranslateItem> list = data.get(pkg);
        if (null == list) {
            list = new ArrayList<>();
            data.put(pkg, list);
        }
        TranslateItem item = null;
        for (TranslateItem node : list) {
            if (TextUtils.equals(path, node.getPath())) {
                item = node;
                break;
            }
        }
        if (TextUtils.isEmpty(text)) {
            if (null != item) {
                list.remove(item);
            }
        } else {
            if (null != item) {
                item.setContent(text);
            } else {
                item = new TranslateItem();
                item.setPath(path);
                item.setContent(text);
                list.add(item);
            }
        }
    }

    public void addOrUpdate(TranslationDbHelper.AppInfo info) {
        addOrUpdate(info.packageName, info.path, info.translation);
    }

    /**
     * Merges the other set entry by entry, so its empty contents delete matching local items. The
     * other set's map must not be null.
     */
    public void addOrUpdate(CustomTranslateData customTranslateData) {
        for (Map.Entry<String, List<TranslateItem>> entry : customTranslateData.getData().entrySet()) {
            String packageName = entry.getKey();
            List<TranslateItem> value = entry.getValue();
            for (TranslateItem item : value) {
                addOrUpdate(packageName, item.getPath(), item.getContent());
            }
        }
    }

    /**
     * Kept out of the JSON output. Two packages with 3 and 2 items give 5.
     */
    @JSONField(serialize = false)
    public int getCount() {
        if (null == data) {
            return 0;
        }
        int count = 0;
        for (List<TranslateItem> items : data.values()) {
            count += items.size();
        }
        return count;
    }

    /**
     * Returns null both when nothing was ever added and when the package has no entry.
     */
    public List<TranslateItem> getData(String packageName) {
        return null == data ? null : data.get(packageName);
    }

    public Map<String, List<TranslateItem>> getData() {
        return data;
    }

    public void setData(Map<String, List<TranslateItem>> data) {
        this.data = data;
    }
}
