/*
 * List row for a downloadable effect theme with localized titles and remarks. Rows of type 1 show
 * the title plus a marker telling whether a file with that title exists in the app's external
 * clockeffects folder; other rows pick a Korean, English or default title by the device language.
 * The description adds a localized remark and, when a creation date is set, the publish date and
 * the size. The spoken text joins the row text and the description.
 */
package com.elvator.settings.bean;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EffectTheme extends ListItem {
    private int id;
    /** 1 表示时钟特效文件。 */
    private int type;
    /**
     * Multiplied by 1024 in getDescription before being formatted as a file size.
     */
    private int size;
    private long cdate;
    private String title;
    private String titleKo;
    private String titleEn;
    private String remark;
    private String remarkKo;
    private String remarkEn;
    private String url;
    public long getCdate() {
        return cdate;
    }
    public int getId() {
        return id;
    }
    public String getRemark() {
        return remark;
    }
    public String getRemarkEn() {
        return remarkEn;
    }
    public String getRemarkKo() {
        return remarkKo;
    }
    public int getSize() {
        return size;
    }
    public String getTitle() {
        return title;
    }
    public String getTitleEn() {
        return titleEn;
    }
    public String getTitleKo() {
        return titleKo;
    }
    public int getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }
    public void setCdate(long cdate) {
        this.cdate = cdate;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setRemarkEn(String remarkEn) {
        this.remarkEn = remarkEn;
    }
    public void setRemarkKo(String remarkKo) {
        this.remarkKo = remarkKo;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }
    public void setTitleKo(String titleKo) {
        this.titleKo = titleKo;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected String getItem() {
        Context context = PhoneApp.instance;
        if (type == 1) {
            String fileTitle = title;
            // The title is used as the file name inside the external clockeffects folder, so
            // changing the title changes which file is checked.
            File effectFile = new File(context.getExternalFilesDir("clockeffects"), fileTitle);
            if (!effectFile.exists()) {
                fileTitle += context.getString(com.elvator.phoneapp.kc.R.string.not_downloaded);
            } else {
                fileTitle += context.getString(com.elvator.phoneapp.kc.R.string.available_with);
            }
            return fileTitle;
        } else {
            // contains matches the language codes ko and en. An empty localized field falls back
            // to the default title; for example, an English device with an empty titleEn shows
            // title.
            String lang = context.getResources().getConfiguration().locale.getLanguage();
            if (lang.contains("ko") && !TextUtils.isEmpty(titleKo)) {
                return titleKo;
            } else if (lang.contains("en") && !TextUtils.isEmpty(titleEn)) {
                return titleEn;
            } else {
                return title;
            }
        }
    }

    @Override
    protected String getDescription() {
        Context context = PhoneApp.instance;
        StringBuilder sb = new StringBuilder();
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        // Uses the same language choice as getItem, and a separator is added only when a remark is
        // present.
        if (lang.contains("ko") && !TextUtils.isEmpty(remarkKo)) {
            sb.append(remarkKo).append("，");
        } else if (lang.contains("en") && !TextUtils.isEmpty(remarkEn)) {
            sb.append(remarkEn).append("，");
        } else if (!TextUtils.isEmpty(remark)) {
            sb.append(remark).append("，");
        }
        // A zero cdate leaves out the date, and the size is left out too because it sits in the
        // same block.
        if (cdate != 0) {
            SimpleDateFormat df = new SimpleDateFormat(
                    context.getString(R.string.mm_dd_yyyy));
            sb.append(context.getString(com.elvator.phoneapp.kc.R.string.published)).append(df.format(
                    new Date(cdate))).append(",");
            // For example, a size of 512 is passed on as 524288 bytes.
            sb.append(context.getString(R.string.size)).append(
                    CommonUtils.formatFileSize(CommonUtils.FILE_SIZE_FORMAT, size * 1024));
        }
        return sb.toString();
    }

    @Override
    protected String getSpeakString() {
        // Calls both builders again, so the file check and the language lookup run once more.
        return getItem() + "，" + getDescription();
    }
}
