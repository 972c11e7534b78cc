/*
 * Holds the fields of one package entry (names, version, size, paths, checksum and status flags)
 * and shows it as a list item through three ListItem overrides. getItem gives the name followed by
 * a localized selected or not-selected word, getDescription puts the version name into a localized
 * format string, and getSpeakString joins the two with a comma. The other members are plain
 * get/set pairs with no checks, so any value, null included, is stored as given.
 */
package com.elvator.settings.bean;

import android.content.Context;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class MarketApkInfo extends ListItem {
    private String author;
    private String deltaPath;
    private int downloadcount;
    private String fileMD5;
    private String filePath;
    private boolean forceUpdate;
    private int id;
    private String introduction;
    private boolean isInstalled;
    private boolean isNewVersionAvailable;
    private String mirror;
    private String name;
    private String pname;
    private long size;
    private long updatedate;
    private int versioncode;
    private String versionname;

    public String getAuthor() {
        return this.author;
    }

    public String getDeltaPath() {
        return this.deltaPath;
    }

    @Override
    protected String getDescription() {
        // PhoneApp.instance must be set before this is called; versionname is passed into the
        // format argument unchanged, even when null.
        return PhoneApp.instance.getString(R.string.version, new Object[]{this.versionname});
    }

    public int getDownloadcount() {
        return this.downloadcount;
    }

    public String getFileMD5() {
        return this.fileMD5;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getId() {
        return this.id;
    }

    public String getIntroduction() {
        return this.introduction;
    }

    @Override
    protected String getItem() {
        Context context = PhoneApp.instance;
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        // The selection word comes from ListItem's isMultiSelected and is appended straight after
        // the name with no separator. For example, a name "Reader" gives "Reader" followed
        // directly by the selected or not-selected text.
        sb.append(context.getString(isMultiSelected() ? R.string.selected : R.string.not_selected));
        return sb.toString();
    }

    public String getMirror() {
        return this.mirror;
    }

    public String getName() {
        return this.name;
    }

    public String getPname() {
        return this.pname;
    }

    public long getSize() {
        return this.size;
    }

    @Override
    protected String getSpeakString() {
        StringBuilder sb = new StringBuilder();
        // Because this reuses getItem and getDescription, the spoken text carries both the
        // selection state and the version. For example, it reads as "Reader" plus the selection
        // word, then ",", then the localized version text.
        sb.append(getItem());
        sb.append(",");
        sb.append(getDescription());
        return sb.toString();
    }

    public long getUpdatedate() {
        return this.updatedate;
    }

    public int getVersioncode() {
        return this.versioncode;
    }

    public String getVersionname() {
        return this.versionname;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public boolean isInstalled() {
        return this.isInstalled;
    }

    public boolean isNewVersionAvailable() {
        return this.isNewVersionAvailable;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDeltaPath(String deltaPath) {
        this.deltaPath = deltaPath;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setMirror(String mirror) {
        this.mirror = mirror;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewVersionAvailable(boolean isNewVersionAvailable) {
        this.isNewVersionAvailable = isNewVersionAvailable;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdatedate(long updatedate) {
        this.updatedate = updatedate;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }
}
