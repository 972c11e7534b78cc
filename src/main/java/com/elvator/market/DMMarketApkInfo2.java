/*
 * Holds one market app parsed from a server JSON object and works out its spoken status and the
 * commands a user may run on it. The constructor reads the fields once. Install and download state
 * are looked up again through MarketHelper on every call, so results follow changes on the device
 * without rebuilding the item. getCmdStrIds feeds the action list, while getItem, getDescription
 * and getSpeakString supply the row and speech text.
 */
package com.elvator.market;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用条目。
 */
public class DMMarketApkInfo2 extends ListItem {
    /**
     * Server id; together with filePath and the constant 1, it locates this app's download task.
     */
    private int appId = -1;
    private String name = null;
    /**
     * Human-readable size, formatted once from size in the constructor.
     */
    private String sizeText = null;
    private String versionName = null;
    /**
     * The server's version code, compared with the installed package's versionCode to choose
     * between upgrade, same and replace.
     */
    private int versionCode = 0;
    private String packageName = null;
    private int downloadCount = 0;
    private long updateDate;
    private String introduction = null;
    private String filePath = null;
    private long size = 0;

    /**
     * Every key read here must be present, or JSONException is thrown and no item is built.
     */
    public DMMarketApkInfo2(JSONObject object, Context context) throws JSONException {
        if (object == null || context == null) {
            throw new NullPointerException();
        }

        appId = object.getInt("id");
        name = object.getString("name");
        size = object.getLong("size");
        sizeText = MarketHelper.formatFileSize(context, size);
        versionCode = object.getInt("versioncode");
        versionName = object.getString("versionname");
        packageName = object.getString("pname");
        downloadCount = object.getInt("downloadcount");
        updateDate = object.getLong("updatedate");
        introduction = object.getString("introduction");
        // 作者字段不保存，但必须存在
        object.getString("author");
        filePath = object.getString("filePath");
    }

    public long getSize() {
    	return size;
    }

    /**
     * Installed with no download, or a failed one: upgrade when the server version is higher,
     * replace when it is lower, then uninstall. Installed with another download status: download
     * detail, then uninstall. Not installed with no live task: install. For example, installed
     * version 3 against server version 5 on an ordinary ROM gives upgrade, uninstall, detail view,
     * the history entries when showFull is false, and lecture.
     */
    public int[] getCmdStrIds(boolean showFull) {
        DownloadTask downloadTask = MarketHelper.findDownload(1, appId, filePath);
        PackageInfo installed = MarketHelper.getInstalledPackage(packageName);
        ArrayList<Integer> ids = new ArrayList<>();

        if (installed != null) {
            //当前已安装该命令条目
            if (downloadTask == null || downloadTask.getStatus() == DownloadManager.STATUS_FAILED) {
                if (installed.versionCode != versionCode) {
                    if (installed.versionCode < versionCode) {
                        // Special ROMs get separate automatic and manual variants in place of the
                        // single command.
                        if (MarketHelper.isSpecialRom()) {
                            ids.add(R.string.upgrade_auto);
                            ids.add(R.string.upgrade_manual);
                        } else {
                            ids.add(R.string.upgrade);
                        }
                    } else if (installed.versionCode > versionCode) {
                        ids.add(R.string.replace);
                    }
                }
            } else {
                ids.add(R.string.downloaddetail);
            }
            ids.add(R.string.uninstall);
        } else {
            //当前未安装该命令条目
            if (downloadTask == null || downloadTask.getStatus() == DownloadManager.STATUS_FAILED) {
                if (MarketHelper.isSpecialRom()) {
                    ids.add(R.string.install_auto);
                    ids.add(R.string.install_manual);
                } else {
                    ids.add(R.string.install);
                }
            } else {
                // A successful task offers install_app only while the downloaded file still
                // exists; otherwise it falls back to install, which downloads again. Other
                // statuses get just download detail.
                if (downloadTask.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                    File apkFile = getApkFile();
                    ids.add((apkFile != null && apkFile.exists()) ? R.string.install_app : R.string.install);
                }
                ids.add(R.string.downloaddetail);
            }
        }

        ids.add(R.string.detailview);
        if (!showFull) {
            ids.add(R.string.historyview);
            // History-version is offered only for packages under the two listed prefixes.
            if (packageName.startsWith("com.elvator") || packageName.startsWith("com.dmrjkj.")) {
                ids.add(R.string.historyversion);
            }
        }
        ids.add(R.string.lecture);

        // Copies the list into an int array, unboxing each Integer.
        int[] ret = new int[ids.size()];
        for (int i=0; i<ret.length; i++)
            ret[i] = ids.get(i);
        return ret;
    }

    /**
     * 获取该应用的下载任务
     *
     * @return 下载任务，如果没有下载任务就返回null
     */
    public DownloadTask getDownloadTask() {
        return MarketHelper.findDownload(1, appId, filePath);
    }

    /**
     * 获取该应用已下载的APK文件
     *
     * @return 应用已下载的APK文件
     */
    public File getApkFile() {
        // When findDownload finds no task, getDownloadedFile receives null.
        return MarketHelper.getDownloadedFile(MarketHelper.findDownload(
                1, appId, filePath));
    }

    /**
     * 获取应用更新日期。
     *
     * @return 应用更新日期
     */
    public long getUpdateDate() {
        return updateDate;
    }

    /**
     * 查看该应用是否已安装。
     *
     * @return 该应用已安装就返回true，否则返回false
     */
    public boolean isInstalled() {
        return MarketHelper.getInstalledPackage(packageName) != null;
    }

    /**
     * 查看该应用是否可升级。
     *
     * @return 该应用已安装而且可升级就返回true，否则返回false
     */
    public boolean isUpgradable() {
        PackageInfo installed = MarketHelper.getInstalledPackage(packageName);
        // An installed package with an equal or higher version is not upgradable.
        return installed != null && installed.versionCode < versionCode;
    }

    @Override
    protected String getDescription() {
        // Joins size, version, formatted date and download count with commas; getSpeakString
        // appends this after the status.
        return sizeText + "," + PhoneApp.instance.getString(R.string.version, versionName) + ","
                + MarketHelper.formatDate(updateDate) + ","
                + PhoneApp.instance.getString(R.string.downloads_found, downloadCount);
    }

    public int getId() {
        return appId;
    }

    /**
     * @return 应用名称加上安装或下载状态
     */
    @Override
    protected String getItem() {
        // Download state is checked first, so a paused, pending, running, or
        // finished-but-not-installed upgrade is reported in place of the install status. Only
        // otherwise does the version comparison choose upgradeable, installed or replaceable. For
        // example, installed version 2, server version 4 and a running task at 40% gives the name
        // followed by [40%].
        PackageInfo pinfo = MarketHelper.getInstalledPackage(packageName);
        DownloadTask download = MarketHelper.findDownload(
                1, appId, filePath);
        String status;

        if (pinfo != null) {
            //已安装，如果下载状态是暂停则返回下载暂停，如果下载状态是进行中则返回下载进度
            if (download != null) {
                int downStatus = download.getStatus();
                if (downStatus == DownloadManager.STATUS_PAUSED) {
                    return name + PhoneApp.instance.getString(R.string.app_download_paused);
                }
                if (downStatus == DownloadManager.STATUS_PENDING
                        || downStatus == DownloadManager.STATUS_RUNNING) {
                    return name + "[" + download.getProgress() + "%]";
                }
                // A successful download counts only while the installed version is still older;
                // once the update is installed, control falls through to the version check.
                if (downStatus == DownloadManager.STATUS_SUCCESSFUL
                        && pinfo.versionCode < versionCode) {
                    return name + PhoneApp.instance.getString(R.string.app_downloaded);
                }
            }
            if (pinfo.versionCode < versionCode) {
                status = PhoneApp.instance.getString(R.string.app_upgradeable);
            } else if (pinfo.versionCode == versionCode) {
                status = PhoneApp.instance.getString(R.string.app_installed);
            } else {
                status = PhoneApp.instance.getString(R.string.app_replaceable);
            }
        } else {
            //未安装
            status = MarketHelper.getStatusText(download,
            		PhoneApp.instance.getString(R.string.not_installed));
        }

        return name + status;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        // Ranks upgradable 3, not installed 2 and installed-current 1. An upgradable app is also
        // installed, so the upgrade check has to come first.
        return isUpgradable() ? 3 : (isInstalled() ? 1 : 2);
    }

    @Override
    protected String getSpeakString() {
        return getItem() + "," + getDescription();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        // Multi-line summary with one localized line per field; the detail view in
        // AppOperateFragment shows it.
        return PhoneApp.instance.getString(R.string.name_desc, name) + "\n"
                + PhoneApp.instance.getString(R.string.size_desc, sizeText) + "\n"
                + PhoneApp.instance.getString(R.string.versionname_desc, versionName) + "\n"
                + PhoneApp.instance.getString(R.string.versioncode_desc, versionCode) + "\n"
                + PhoneApp.instance.getString(R.string.updatedate_desc, MarketHelper.formatDate(updateDate)) + "\n"
                + PhoneApp.instance.getString(R.string.downloads_found, downloadCount) + "\n"
                + PhoneApp.instance.getString(R.string.introduction_desc, introduction) + "\n";
    }
}
