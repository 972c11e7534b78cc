/*
 * Downloads an app package for a given package name in the background, then installs it.
 * startDownload keeps one static current task and refuses a new one, with a spoken notice, until
 * the previous task reaches FINISHED. doInBackground asks a market server for the file URL through
 * resolveDownloadUrl, then fetches it with downloadFile. onPostExecute speaks the outcome,
 * installs on success and deletes the partial file on failure. onResult is a dialog callback that
 * opens a settings activity with the app name.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.net.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

public class DownloadTask extends AsyncTask<Void, Void, Boolean> implements FullScreenDialog.onResultListener {
    /**
     * Static, so it is shared by every caller of startDownload and acts as the single-download
     * guard.
     */
    private static DownloadTask currentDownload;

    private final File apkFile;
    private final String packageName;
    private final String appName;
    private final Activity activity;
    /**
     * Cached result of resolveDownloadUrl; once it is non-empty, that method's retry loop stops.
     */
    private String resolvedUrl;

    public DownloadTask(Activity activity, String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
        // Target path is the external storage root plus the download_path string resource plus
        // appName and ".apk". If the resource held "Download/" and appName were "Notes", the file
        // would be <root>/Download/Notes.apk.
        this.apkFile = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.download_path) + appName + ".apk");

        this.activity = activity;
    }

    @SuppressLint("NewApi")
    private void installApk() {
        // Stays 0 when the dmoption package is absent, because getPackageInfo throws and the
        // exception is caught, so the fallback branch below is taken.
        int dmoptionVersionCode = 0;
        try {
            dmoptionVersionCode = activity.getPackageManager().getPackageInfo("com.elvator.dmoption", 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With version code 1113 or higher, an automatic install is announced and the apk path is
        // handed to that package's service as a SYSTEM_OPERATION intent with so=installApp.
        // Otherwise CommonUtils.installApk is used.
        if (dmoptionVersionCode >= 1113) {
            ConfigManager.getInstance().speak(activity.getString(com.elvator.phoneapp.kc.R.string.start_automatic_ins));
            Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
            intent.setPackage("com.elvator.dmoption");
            intent.putExtra("so", "installApp");
            intent.putExtra("path", apkFile.getAbsolutePath());
            activity.startService(intent);
        } else {
            CommonUtils.installApk(activity, apkFile);
        }
    }

    @SuppressLint("NewApi")
    public static boolean startDownload(Activity activity, String packageName, String appName) {
        // A PENDING or RUNNING task blocks a new download. A null or FINISHED one is replaced.
        if (currentDownload != null && currentDownload.getStatus() != Status.FINISHED) {
            ConfigManager.getInstance().speak(currentDownload.appName + activity.getString(com.elvator.phoneapp.kc.R.string.downloading_please));
            return false;
        } else {
            ConfigManager.getInstance().speak(activity.getString(R.string.start_download));
            currentDownload = new DownloadTask(activity, packageName, appName);
            if (Build.VERSION.SDK_INT >= 14) {
                // From SDK 14 the task runs on a newly created cached thread pool instead of plain
                // execute(); each download gets its own pool.
                currentDownload.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                currentDownload.execute();
            }
            return true;
        }
    }

    // 断点续传下载文件，最多尝试5次
    private boolean downloadFile(String path) {
        // Up to five attempts. Only a non-2xx response or an exception uses up an attempt; a
        // completed stream returns at once.
        int count = 5;
        final byte[] bs = new byte[8192];

        // Any old file is removed first, so attempt one sends "bytes=0-" and later attempts resume
        // from what earlier ones wrote.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        while (count > 0) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream os = null;
            try {
                conn = (HttpURLConnection) (new URL(path)).openConnection();
                conn.setConnectTimeout(5000);
                conn.setUseCaches(false);
                // Resumes from the current file length. After 3000 bytes were written and a
                // failure, the next request asks for "bytes=3000-".
                conn.setRequestProperty("Range", String.format("bytes=%d-", apkFile.length()));
                int respCode = conn.getResponseCode();
                Log.e("Util_", "------------------respCode:" + respCode);
                if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (!apkFile.getParentFile().exists()) apkFile.getParentFile().mkdirs();
                    is = conn.getInputStream();
                    // Appends only on 206 Partial Content. A 200 means the server sent the whole
                    // body, so the file is rewritten from the start.
                    os = new FileOutputStream(apkFile, respCode == HttpURLConnection.HTTP_PARTIAL);
                    int cnt = 0;
                    while ((cnt = is.read(bs)) > 0) {
                        os.write(bs, 0, cnt);
                    }
                    os.flush();
                    // Success means the stream ended without an exception; the finally block still
                    // closes streams and disconnects.
                    return true;
                } else {
                    // Any other status waits two seconds and counts as a failed attempt.
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Exceptions such as timeouts or read errors also wait two seconds before the
                    // next attempt.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            count--;
        }
        return false;
    }

    private String resolveDownloadUrl() {
        // Up to three attempts; the loop ends early once resolvedUrl is non-empty.
        int count = 3;
        HttpRequest request;
        while (count > 0 && TextUtils.isEmpty(resolvedUrl)) {
            try {
                // The server base comes from a system property with a built-in default. The POST
                // carries the form fields from=desktop and the package name.
                request = HttpRequest.post(System.getProperty("com.elvator.marketsite.server", "http://market.example:8080/") + "MarketSite/getfullurl.do");
                request.form("from", "desktop");
                request.form("package", packageName);
                // A failed request or a non-200 code waits three seconds and uses up an attempt.
                if (!request.ok() || request.code() != 200) {
                    Thread.sleep(3000);
                    count--;
                    continue;
                }

                JSONObject json = JSON.parseObject(request.body());
                String filePath = json.getString("filePath");// 文件路径
                String mirror = json.getString("mirror");// 下载地址中的域名
                // A response without filePath is treated like a failed request and retried.
                if (filePath == null || filePath.length() <= 0) {
                    Thread.sleep(3000);
                    count--;
                    continue;
                }

                // URLEncoder encodes the whole path, "/" included. With mirror "M/" and filePath
                // "d/app v2.apk" the result is "M/d%2Fapp+v2.apk".
                resolvedUrl = mirror + URLEncoder.encode(filePath, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions use up an attempt without the three-second wait.
                count--;
            }
        }
        // Returns null when every attempt failed, since the field starts unset.
        return resolvedUrl;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = resolveDownloadUrl();
        boolean result = false;
        // A null or empty URL skips the download and reports failure.
        if (!TextUtils.isEmpty(url)) {
            result = downloadFile(url);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread and speaks appName followed by the success or failure string.
        ConfigManager.getInstance().speak(appName + (result ? activity.getString(com.elvator.phoneapp.kc.R.string.download_succeeded) : activity.getString(com.elvator.phoneapp.kc.R.string.download_failed)));
        if (result) {
            installApk();
        } else {
            if (apkFile.exists()) apkFile.delete();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResult(boolean result) {
        // Acts only on confirmation. It launches SystemSettingActivity in the phoneapp.kc package
        // as a fresh cleared task, with LaunchMode 7 and the app name as LaunchParams.
        if (result) {
            String oldPkg = "com.elvator.phoneapp.kc";
            String oldClz = "com.elvator.settings.SystemSettingActivity";
            ComponentName compName = new ComponentName(oldPkg, oldClz);
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.setComponent(compName);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            it.putExtra("LaunchMode", 7);
            it.putExtra("LaunchParams", appName);
            activity.startActivity(it);
        }
    }
}
