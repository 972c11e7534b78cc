/*
 * Asks the market server for a package's download address, then saves the APK to external storage
 * on a background thread. doInBackground chains the two steps: requestDownloadUrl posts the
 * package name and builds the URL from the reply, and downloadApk streams that URL into localFile
 * with retries. onPostExecute runs on the UI thread, records the outcome and deletes the file when
 * the download failed. Nothing here installs the file or tells the user anything.
 */
package com.elvator.tools.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.settings.bean.MarketApkInfo;
import com.elvator.support.R;
import com.elvator.support.net.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AppDownloadAndInstallTask extends AsyncTask<Void, Void, Boolean> {

    private final MarketApkInfo marketApkInfo;
    private boolean isDownloadSuccess;

    private final File localFile;

    private String mDownloadUrl;

    public AppDownloadAndInstallTask(MarketApkInfo info) {
        marketApkInfo = info;
        // Target is the external storage root plus the download_path string, the app name and
        // ".apk"; for example, name Foo gives download_path followed by Foo.apk.
        localFile = new File(Environment.getExternalStorageDirectory(),
                PhoneApp.instance.getString(R.string.download_path)
                        + info.getName() + ".apk");
    }

    private boolean downloadApk(String url) {
        HttpURLConnection httpUrl = null;
        InputStream inStream = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[8192];
        // Any earlier file is removed, so the first request sends a Range starting at byte 0.
        if (localFile.exists()) {
            localFile.delete();
        }

        int retry = 5;
        while(retry > 0) {
            try {
                httpUrl = (HttpURLConnection) new URL(url).openConnection();
                httpUrl.setConnectTimeout(5000);
                httpUrl.setUseCaches(false);
                // Later attempts resume from the bytes already written: if a failed attempt saved
                // 4096 bytes, the next one sends bytes=4096-.
                httpUrl.setRequestProperty("Range",
                        String.format("bytes=%d-", localFile.length()));
                int code = httpUrl.getResponseCode();
                if (code == 200 || code == 206) {
                    if (!localFile.getParentFile().exists()) {
                        localFile.getParentFile().mkdirs();
                    }
                    inStream = httpUrl.getInputStream();
                    // A 206 reply appends to the partial file; a 200 reply carries the whole body,
                    // so the file is overwritten.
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
                // Runs after every attempt, including the successful return, so at most five
                // attempts are made and the streams and connection are released each time.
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

    private String requestDownloadUrl() {
        int retry = 3;
        HttpRequest request;
        // Stops as soon as mDownloadUrl is set, after at most three attempts. A non-200 reply or
        // an empty filePath waits 3 s before the next try, while an exception retries at once.
        while(retry > 0 && TextUtils.isEmpty(mDownloadUrl)) {
            try {
                request = HttpRequest
                        .post(System.getProperty("com.elvator.marketsite.server", "http://market.example:8080/") + "market/getfullurl.do");
                request.form("from", "desktop");
                request.form("package", marketApkInfo.getPname());
                if (request.ok() && request.code() == 200) {
                    JSONObject json = JSON.parseObject(request.body());
                    String filePath = json.getString("filePath");
                    String mirror = json.getString("mirror");
                    if (filePath != null && filePath.length() > 0) {
                        // Only filePath is URL-encoded before being appended to mirror; for
                        // example, a b.apk becomes a+b.apk.
                        mDownloadUrl = mirror + URLEncoder.encode(filePath, "utf-8");
                    } else {
                        Thread.sleep(3000);
                    }
                } else{
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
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

    public boolean isDownloadTaskStarted() {
        // True once execute has been called, whether the task is still running or already
        // finished.
        return getStatus() != Status.PENDING;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is stored on the UI thread, and a failed run leaves no partial APK behind.
        isDownloadSuccess = result;
        if(!isDownloadSuccess && localFile.exists()) {
            localFile.delete();
        }
    }

}
