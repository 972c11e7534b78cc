/*
 * Plain data holder with a getter and setter for each field and no checks; every field except
 * loaded describes the pack as the translation data lists it.
 */
package com.elvator.phoneapp.translation.bean;

/**
 * One app translation pack listed in the translation data: the app and version it is made for,
 * the pack's update version and where to download it.
 */
public class AppItem {
    private String packageName;
    private String appName;
    private String versionName;
    private int versionCode;
    private int updateVersion;
    private String url;
    /**
     * Not part of the pack data: PackListPage sets it on every list fill from whether the pack's
     * file exists on disk, so a stored value can be out of date between fills.
     */
    private boolean loaded;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The pack has been downloaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
