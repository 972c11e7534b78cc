/*
 * Checks the download server for a different app edition on a worker thread, asks the user on the
 * UI thread, then downloads and installs the apk on another worker thread. The server's answer is
 * kept in updateUrl and updateMd5, which download reads later. A check therefore has to run before
 * checkUpdate or continueUpdate can do anything. When installing from unknown sources is not yet
 * allowed, the download waits until the settings screen returns and its handler calls checkUpdate.
 * Every failure ends quietly, with a printed stack trace or a spoken download-failed message.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.digest.MessageDigestUtil;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.net.HttpRequest;

import java.io.File;
import java.net.URLEncoder;

/**
 * Looks for a newer edition of the app on the download server. When there is one and the user
 * agrees, it is downloaded and handed to the system installer. Where the system first wants the
 * user to allow installing apps, the settings screen is opened under request code 1000, and the
 * screen's result handler goes on with checkUpdate (or continueUpdate).
 */
public class AppUpdater {

    /**
     * The server base comes from the system property when it is set, else from the built-in
     * default, and the endpoint path is always appended to it.
     */
    private static final String URL_SERVER = System.getProperty("com.elvator.marketsite.server", "http://market.example:8080/") + "MarketSite/getfullurl.do";
    private static final int REQUEST_INSTALL_PERMISSION = 1000;

    private final String appName;
    private final String appKey;
    private final Activity activity;

    /** The update found by the last check: where to fetch it and its MD5. */
    private String updateUrl;
    /**
     * Null or empty when the server sends no fileMD5; download then skips the checksum test.
     */
    private String updateMd5;

    public AppUpdater(String appName, String appKey, Activity activity) {
        this.appName = appName;
        this.appKey = appKey;
        this.activity = activity;
    }

    /**
     * Asks the server for the app's current edition, in the background.
     */
    public void check() {
        // Network calls may not run on the main thread, so the query goes to a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryServer();
            }
        }).start();
    }

    public void startUpdate() {
        check();
    }

    /**
     * Goes on with the update found, once installing apps is allowed.
     */
    public void checkUpdate() {
        // updateUrl is set only by a check that found a different edition, so before such a check
        // this does nothing.
        if (updateUrl != null) {
            download();
        }
    }

    public void continueUpdate() {
        checkUpdate();
    }

    private void queryServer() {
        try {
            // A form post with 10-second connect and read limits. A non-OK status ends the check
            // silently, and a body that is not JSON throws into the catch below.
            HttpRequest request = HttpRequest.post(URL_SERVER);
            request.connectTimeout(10000);
            request.readTimeout(10000);
            request.form("from", "desktop");
            request.form("package", activity.getPackageName());
            if (!request.ok()) {
                return;
            }
            JSONObject json = JSON.parseObject(request.body());
            if (json == null) {
                return;
            }
            String filePath = json.getString("filePath");
            String mirror = json.getString("mirror");
            String versionName = json.getString("versionname");
            // Without a file path or an edition name there is nothing to compare or download.
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(versionName)) {
                return;
            }
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Compared as plain strings with the installed versionName: an equal name means up to
            // date, and any other name leads on to the prompt.
            if (versionName.equals(info.versionName)) {
                return;
            }
            // The mirror (empty when missing) is a prefix, and the whole path is URL-encoded after
            // it, so apps/a b.apk becomes apps%2Fa+b.apk.
            updateUrl = (mirror != null ? mirror : "") + URLEncoder.encode(filePath, "utf-8");
            updateMd5 = json.getString("fileMD5");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    askUser();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void askUser() {
        // A finishing activity cannot host the dialog, so no prompt is shown, though the found
        // update stays stored.
        if (activity.isFinishing()) {
            return;
        }
        String text = appName + activity.getString(R.string.new_version_detecte) + "，"
                + activity.getString(R.string.are_you_sure_upgrade);
        ConfirmDialog.open(activity, text, ok -> {
            // When install permission is missing, installAllowed has just opened the settings
            // screen, and the download waits for checkUpdate.
            if (ok && installAllowed()) {
                download();
            }
        });
    }

    /**
     * True when apps may be installed; otherwise opens the screen where the user allows it.
     */
    private boolean installAllowed() {
        // Before Android 8 (API 26) there is no per-app install grant to ask for.
        if (Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls()) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void download() {
        // Copied into finals for the worker thread, so a later check that changes the fields does
        // not affect this download.
        final String url = updateUrl;
        final String md5 = updateMd5;
        // getExternalFilesDir gives null when external storage is unavailable, and then internal
        // storage is used.
        final File dir = activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null)
                : activity.getFilesDir();
        final File apk = new File(dir, appKey + ".apk");
        ConfigManager.getInstance().speak(activity.getString(R.string.start_download));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An old file of the same name is removed first, so the existence and length
                // checks below only see this download.
                apk.delete();
                // Called directly rather than started, so the checks below run after it on this
                // thread.
                new DownloadTask(url, dir.getAbsolutePath(), apk.getName(), null, -1).run();
                // Success needs a non-empty file and, when the server sent an MD5, a
                // case-insensitive match with the file's digest.
                boolean ok = apk.exists() && apk.length() > 0
                        && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(
                                MessageDigestUtil.create(activity, apk.getAbsolutePath()).getMd5()));
                if (ok) {
                    CommonUtils.installApk(activity, apk);
                } else {
                    // A failed or mismatched file is removed so that no partial apk stays in the
                    // directory.
                    apk.delete();
                    ConfigManager.getInstance().speak(appName + activity.getString(R.string.download_failed));
                }
            }
        }).start();
    }
}
