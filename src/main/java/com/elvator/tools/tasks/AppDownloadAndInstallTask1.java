/*
 * Downloads a market app on a background thread and then installs it, telling the user about each
 * stage through ConfigManager announcements. The static execute entry point keeps a single task in
 * INSTANCE, so a request made while one is running is refused. doInBackground resolves the
 * download address and streams the APK to localFile. onPostExecute reports the result on the UI
 * thread, then calls install on success or deletes the file on failure. install passes the file to
 * com.elvator.dmoption when that package is recent enough, and otherwise to
 * CommonUtils.installApk.
 */
package com.elvator.tools.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.support.R;
import com.elvator.support.app.FullScreenDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AppDownloadAndInstallTask1 extends AsyncTask<Void, Void, Boolean> implements FullScreenDialog.onResultListener {

    /**
     * Activity used for strings, the package manager, starting the install service or activity,
     * and registering the install receiver.
     */
    private final Activity context;

    /**
     * Package being fetched; it is sent to the server and matched against package broadcasts after
     * install.
     */
    private final String packageName;
    private final String appName;
    private final File localFile;

    private String mDownloadUrl;

    public AppDownloadAndInstallTask1(Activity ctx, String pname, String name) {
        packageName = pname;
        appName = name;
        localFile = new File(Environment.getExternalStorageDirectory(),
                ctx.getString(R.string.download_path) + appName + ".apk");
        context = ctx;
    }

    private boolean downloadApk(String url) {
        HttpURLConnection httpUrl = null;
        InputStream inStream = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[8192];
        // Clears any earlier file, so the first attempt requests from byte 0 and a fresh download
        // never appends to old data.
        if (localFile.exists()) {
            localFile.delete();
        }

        int retry = 5;
        while(retry > 0) {
            try {
                httpUrl = (HttpURLConnection) new URL(url).openConnection();
                httpUrl.setConnectTimeout(5000);
                httpUrl.setUseCaches(false);
                // On a later attempt the Range resumes after the bytes already saved, for example
                // bytes=4096- once 4096 bytes were written.
                httpUrl.setRequestProperty("Range",
                        String.format("bytes=%d-", localFile.length()));
                int code = httpUrl.getResponseCode();
                if (code == 200 || code == 206) {
                    if (!localFile.getParentFile().exists()) {
                        localFile.getParentFile().mkdirs();
                    }
                    inStream = httpUrl.getInputStream();
                    // Appends only on a 206 partial reply; a 200 reply carries the full body and
                    // overwrites the file.
                    fos = new FileOutputStream(localFile, code == 206);
                    int len = 0;
                    while((len = inStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    return true;
                } else {
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } finally {
                // Decremented after every attempt, so there are at most five attempts, and all
                // resources are closed even on the successful return.
                retry--;
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(httpUrl != null) {
                    httpUrl.disconnect();
                }
            }
        }
        return false;
    }


    /**
     * Shared across calls and holds the latest task, so execute and isAppDownloading can tell
     * whether one is still running.
     */
    private static AppDownloadAndInstallTask1 INSTANCE;

    @SuppressLint("NewApi")
    public static boolean execute(Activity context, String pname, String name) {
        // A new task is created only when none exists or the last one is FINISHED. A PENDING or
        // RUNNING task blocks the request, and the user is told which app is still downloading.
        if (INSTANCE == null || INSTANCE.getStatus() == Status.FINISHED) {
            ConfigManager.getInstance().announce(context.getString(R.string.start_download));
            INSTANCE = new AppDownloadAndInstallTask1(context, pname, name);
            if (Build.VERSION.SDK_INT >= 14) {
                // From API 14 the task runs on a newly created cached thread pool instead of the
                // default executor; older versions use plain execute.
                INSTANCE.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            } else {
                INSTANCE.execute(new Void[0]);
            }
            return true;
        } else {
            ConfigManager.getInstance().announce(INSTANCE.appName + context.getString(com.elvator.phoneapp.kc.R.string.downloading_please));
            return false;
        }
    }

    @SuppressLint("NewApi")
    private void install() {
        // Stays 0 when com.elvator.dmoption is absent or the lookup throws, which selects the
        // fallback installer.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo("com.elvator.dmoption", 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Version 1113 or later of com.elvator.dmoption receives the file path through a service
        // intent; older or absent versions use CommonUtils.installApk.
        if (version >= 1113) {
            ConfigManager.getInstance().announce(context.getString(com.elvator.phoneapp.kc.R.string.start_automatic_ins));
            Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
            intent.setPackage("com.elvator.dmoption");
            intent.putExtra("so", "installApp");
            intent.putExtra("path", localFile.getAbsolutePath());
            context.startService(intent);
            // Listens for package added or changed broadcasts, so success can be announced once
            // the installed package appears.
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("android.intent.action.PACKAGE_ADDED");
            iFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            iFilter.addDataScheme("package");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Matches when the broadcast data string contains packageName. The receiver
                    // then unregisters itself, so it stays registered until such a broadcast
                    // arrives.
                    if (intent.getDataString() != null && intent.getDataString().contains(packageName)) {
                        ConfigManager.getInstance().announce(context.getString(com.elvator.phoneapp.kc.R.string.setup_succeeded));
                        context.unregisterReceiver(this);
                    }
                }
            };
            context.registerReceiver(receiver, iFilter);
        } else {
            CommonUtils.installApk(context, localFile);
        }
    }

    /**
     * True from execute until the task reaches FINISHED after onPostExecute; false if no task was
     * ever started.
     */
    public static boolean isAppDownloading() {
        return INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED;
    }

    private String requestDownloadUrl() {
        int retry = 3;
        HttpClient httpClient;
        HttpPost httpPost;
        HttpResponse response;
        // Up to three attempts, ending early once mDownloadUrl is set. Non-200 replies and an
        // empty filePath wait 3 s, while exceptions retry at once.
        while(retry > 0 && TextUtils.isEmpty(mDownloadUrl)) {
            try {
                // A new client is built on every attempt, and the form sends from=desktop plus the
                // package name, encoded by UrlEncodedFormEntity.
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(System.getProperty("com.elvator.marketsite.server", "http://market.example:8080/") + "market/getfullurl.do");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("from", "desktop"));
                params.add(new BasicNameValuePair("package", packageName));
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject json = JSON.parseObject(EntityUtils.toString(response.getEntity()));
                    String filePath = json.getString("filePath");
                    String mirror = json.getString("mirror");
                    if (filePath != null && filePath.length() > 0) {
                        // Only filePath is URL-encoded before being appended to mirror; for
                        // example, a b.apk becomes a+b.apk.
                        mDownloadUrl = mirror + URLEncoder.encode(filePath, "utf-8");
                    } else {
                        Thread.sleep(3000);
                    }
                } else {
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                retry--;
            }
        }
        return mDownloadUrl;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = requestDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            return downloadApk(url);
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Announces the app name followed by the success or failure string.
        ConfigManager.getInstance().announce(appName + (result ? context.getString(com.elvator.phoneapp.kc.R.string.download_succeeded) : context.getString(com.elvator.phoneapp.kc.R.string.download_failed)));
        // Installs only after a successful download; a failed one deletes any partial file so no
        // broken APK remains.
        if (result) {
            install();
        } else if(localFile.exists()) {
            localFile.delete();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResult(boolean value) {
        // False does nothing. True starts SystemSettingActivity in com.elvator.phoneapp.kc as a
        // new, cleared task, passing LaunchMode 7 and the app name as LaunchParams.
        if (value) {
            ComponentName cn = new ComponentName("com.elvator.phoneapp.kc", "com.elvator.settings.SystemSettingActivity");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("LaunchMode", 7);
            intent.putExtra("LaunchParams", appName);
            context.startActivity(intent);
        }
    }

}
