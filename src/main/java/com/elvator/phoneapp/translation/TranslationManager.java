/*
 * Keeps per-app interface translations on disk and loads the ones for a given package into
 * AccessibilityNodeHelper's result cache. check() runs a background task: it refreshes a
 * language-specific index zip when the version is unknown, the index file is missing or a day has
 * passed, and picks the index entry closest to the installed version. It then downloads that
 * entry's zip if absent, removes older zips for the same package, and caches each item's path and
 * content. User-made custom translations live in a JSON file, load lazily into a shared field, and
 * are cached in a finally block, so they apply even when downloads fail. Import, edit and clear
 * also go through that field; the index version and last check time persist in Config until
 * onLanguageChanged resets them.
 */
package com.elvator.phoneapp.translation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.AppUtil;
import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.TranslationDbHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.translation.bean.AppItem;
import com.elvator.phoneapp.translation.bean.CustomTranslateData;
import com.elvator.phoneapp.translation.bean.TranslateData;
import com.elvator.phoneapp.translation.bean.TranslateItem;
import com.elvator.support.net.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TranslationManager {
    /**
     * Eagerly built singleton, so the constructor runs when the class is first used and needs
     * PhoneApp.instance to be set by then.
     */
    private static final TranslationManager INSTANCE = new TranslationManager();
    /**
     * Last started task; isChecking reads its status so only one check runs at a time.
     */
    private AsyncTask<String, Integer, Boolean> checkTask = null;
    private static final String PRE_DATA_VERSION = "apptranslate_version";// 翻译数据版本
    private static final String PRE_LAST_CHECK_UPDATE = "apptranslate_version_last_check_time";// 上次检查更新时间
    /**
     * Index version held locally; -1 means unknown and forces a remote check.
     */
    private int appTranslateVersion = -1;
    private final File traslatedataFile;//翻译数据文件
    private CustomTranslateData customTranslateData;//自定义翻译的数据
    private final File customTranslateDataFile;
    private long lastCheckUpdateTime;// 上次检查更新时间
    private final File traslatedataDir;
    /**
     * Package of the most recent accepted check; set before the task runs, so a repeat call for
     * the same package is skipped even if that task failed.
     */
    private String lastCheckPackageName;

    public static TranslationManager getInstance() {
        return INSTANCE;
    }

    private TranslationManager() {
        Context context = PhoneApp.instance;
        // Restores the stored version and time, defaulting to -1 so the first check always
        // contacts the server.
        appTranslateVersion = Config.getInstance().GInt(PRE_DATA_VERSION, -1);
        lastCheckUpdateTime = Config.getInstance().GLong(PRE_LAST_CHECK_UPDATE, -1L);
        traslatedataDir = new File(context.getFilesDir(), "apptranslate");
        if (!traslatedataDir.exists()) {
            traslatedataDir.mkdir();
        }
        traslatedataFile = new File(traslatedataDir, "traslatedata.zip");
        customTranslateDataFile = new File(traslatedataDir, "customtraslatedata.json");
        // translationDB.json in the files directory is deleted each time the manager is built.
        File file = new File(context.getFilesDir(), "translationDB.json");
        file.delete();
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    public void check(final String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Package names matching this pattern are never checked.
        if (Pattern.matches("^(com|cn)\\.(dm|dianming|dmrjkj)\\..+$", packageName)) {
            return;
        }

        if (isChecking()) {
            return;
        }

        if (TextUtils.equals(packageName, lastCheckPackageName)) {
            return;
        }
        lastCheckPackageName = packageName;
        // Cached results are cleared before the new package's translations are added.
        AccessibilityNodeHelper.clearResultCache();
        checkTask = new AsyncTask<String, Integer, Boolean>() {
            protected Boolean doInBackground(String... params) {
                try {
                    //检查版本
                    TranslateData data = null;
                    int remoteVersion = -1;
                    // 1000*60*60*24 is 86,400,000 ms, one day. Math.abs also triggers a check if
                    // the clock moved back. A stored time of -1 gives a huge difference, so it
                    // always checks.
                    if (appTranslateVersion == -1 || !traslatedataFile.exists() || Math.abs(System.currentTimeMillis() - lastCheckUpdateTime) > (1000 * 60 * 60 * 24)) {
                        remoteVersion = getRemoteVersion();
                        // getRemoteVersion returns -1 on a non-200 reply, so a failed request
                        // never counts as newer and the local index is used.
                        if (remoteVersion > appTranslateVersion) {
                            data = getRemoteTranslateData();
                        }
                        lastCheckUpdateTime = System.currentTimeMillis();
                        Config.getInstance().PLong(PRE_LAST_CHECK_UPDATE, lastCheckUpdateTime);
                    }
                    AppItem appItem = null;
                    // data is non-null only when a newer index was downloaded and parsed; only
                    // then is the new version stored. Otherwise the index is read from the local
                    // zip.
                    if (data != null) {
                        appTranslateVersion = remoteVersion;
                        Config.getInstance().PInt(PRE_DATA_VERSION, remoteVersion);
                        appItem = getAppItem(data, packageName);
                    } else {
                        data = parseObject(traslatedataFile, TranslateData.class);
                        appItem = getAppItem(data, packageName);
                    }
                    // If the index lacks this package, appItem is null and this call throws; the
                    // catch absorbs it and the finally still loads custom translations.
                    String url = appItem.getUrl();
                    final File itemFile = getAppItemFile(appItem);
                    // A per-app zip is fetched only when absent, since its name holds the update
                    // version; a new update version gives a new name.
                    if (!itemFile.exists()) {
                        File downloadFile = downloadDate(url);
                        if (moveFile(downloadFile, itemFile)) {//下载文件
                            final String currentAppItemName = itemFile.getName();
                            // After a successful move, other files named packageName_<digits>.zip
                            // are deleted, keeping only the current one for this package.
                            File[] oldList = itemFile.getParentFile().listFiles(new FileFilter() {
                                public boolean accept(File file) {
                                    if (file.isFile()) {
                                        String name = file.getName();
                                        if (!TextUtils.equals(currentAppItemName, name)) {
                                            return Pattern.matches("^" + packageName + "_\\d+\\.zip", name);
                                        }
                                    }
                                    return false;
                                }
                            });
                            if (oldList != null && oldList.length > 0) {
                                for (int i = 0; i < oldList.length; i++) {
                                    oldList[i].delete();
                                }
                            }
                        }
                    }
                    // parseArray deletes a zip it cannot parse, so the next check for this package
                    // downloads it again.
                    List<TranslateItem> items = parseArray(itemFile, TranslateItem.class);
                    for (TranslateItem item : items) {
                        AccessibilityNodeHelper.cacheResult(packageName, item.getPath(), item.getContent());
                    }
                } catch (Exception e) {
                    // 下载或解析失败时仍加载自定义翻译
                } finally {
                    try {
                        // Runs after success and failure alike, so custom entries are cached after
                        // the downloaded ones.
                        loadCustomTranslateData();
                        if (customTranslateData != null) {
                            List<TranslateItem> items = customTranslateData.getData(packageName);
                            if (items != null) {
                                for (TranslateItem item : items) {
                                    AccessibilityNodeHelper.cacheResult(packageName, item.getPath(), item.getContent());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The result is not used; nothing consumes the task's return value.
                return false;
            }
        };

        //开始运行
        checkTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 获取远程翻译数据
     *
     * @return 翻译数据
     */
    public TranslateData getRemoteTranslateData() {
        StringBuilder builder = new StringBuilder();
        // Base URL comes from a system property, with a built-in default; the language folder
        // follows, then the zip name.
        builder.append(System.getProperty("com.elvator.apptranslate.server", "https://cdn.example/apptranslationInternational/"));
        builder.append(PhoneApp.language);
        builder.append("/");
        builder.append("traslatedata.zip");
        builder.append("?t=");
        // The current time as a query value gives each request a distinct URL.
        builder.append(System.currentTimeMillis());
        String url = builder.toString();
        File file = downloadDate(url);
        // A null download makes moveFile fail, so null is returned and the stored version stays
        // unchanged.
        if (!moveFile(file, traslatedataFile)) {
            return null;
        }
        return parseObject(traslatedataFile, TranslateData.class);
    }

    /**
     * 获取远程翻译数据的版本号
     *
     * @return 远端的版本号
     */
    private int getRemoteVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append(System.getProperty("com.elvator.apptranslate.server", "https://cdn.example/apptranslationInternational/"));
        builder.append("traslatevc");
        builder.append("?t=");
        builder.append(System.currentTimeMillis());
        String url = builder.toString();
        HttpRequest request = HttpRequest.get(url);
        if (request.ok() && request.code() == 200) {
            // A body that is not an integer throws NumberFormatException, which reaches check's
            // catch.
            int version = Integer.valueOf(request.body().trim());
            return version;
        }
        return -1;
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     * @return 下载的临时文件
     */
    public File downloadDate(String url) {
        FileOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            // One host name in the URL is swapped for another before the request.
            url = url.replace("store.example", "cdn.example");
            HttpRequest request = HttpRequest.get(url);
            if (request.ok() && request.code() == 200) {
                // Written to a temp file first, so a failed transfer does not overwrite the stored
                // copy; moveFile later places it.
                File file = File.createTempFile("apptransalte_temp", "zip");
                outputStream = new FileOutputStream(file);
                bufferedInputStream = request.buffer();
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies in 1 KB chunks until read returns no more bytes.
                while ((len = bufferedInputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed separately so a failure closing one does not skip the other.
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bufferedInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null on any failure and deletes the file so it is fetched again later.
     */
    public <T> List<T> parseArray(File file, Class<T> clazz) {
        try {
            String content = getContent(file);
            return JSON.parseArray(content, clazz);
        } catch (Exception e) {
            file.delete();
        }
        return null;
    }

    /**
     * Same as parseArray but for one object; used for the index zip, which a failed parse also
     * deletes.
     */
    private <T> T parseObject(File file, Class<T> clazz) {
        try {
            String content = getContent(file);
            return JSON.parseObject(content, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        return null;
    }

    /**
     * Reads only the first entry of the zip as text. Lines are joined without separators, which
     * suits JSON. An empty zip makes nextElement throw.
     */
    private String getContent(File file) throws IOException {
        ZipFile zipFile = new ZipFile(file);
        ZipEntry entry = zipFile.entries().nextElement();
        BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        zipFile.close();
        return builder.toString();
    }

    public File getAppItemFile(AppItem item) {
        // Example: package name plus update version 7 gives <package>_7.zip, the pattern check
        // uses to find old copies.
        return new File(traslatedataDir, item.getPackageName() + "_" + item.getUpdateVersion() + ".zip");
    }

    /**
     * Picks the entry for packageName whose versionCode best fits the installed app. An exact
     * match returns at once; otherwise the nearest newer version wins, and the nearest older only
     * if no newer one exists. Example: installed 10, entries 8, 12, 11. 8 is taken first; 12 has
     * difference +2 against -2, and newer beats older, so 12; 11 has +1 against +2, both newer and
     * closer, so 11 is returned. Null if data is null or no entry matches.
     */
    public AppItem getAppItem(TranslateData data, String packageName) {
        AppItem item = null;
        if (data != null) {
            int versionCode = AppUtil.getVersionCode(PhoneApp.instance, packageName);
            for (AppItem app1 : data.getAppItems()) {
                if (TextUtils.equals(app1.getPackageName(), packageName)) {
                    if (item == null) {
                        if (app1.getVersionCode() == versionCode) {
                            return app1;
                        }
                        item = app1;
                    } else {
                        if (app1.getVersionCode() == versionCode) {
                            return app1;
                        }
                        int currentSub = app1.getVersionCode() - versionCode;
                        int oldSub = item.getVersionCode() - versionCode;
                        if ((currentSub > 0 && oldSub > 0)
                                || (currentSub < 0 && oldSub < 0)) {
                            if (Math.abs(currentSub) < Math.abs(oldSub)) {
                                item = app1;
                            }
                        } else if (currentSub > 0) {
                            item = app1;
                        }
                    }
                }
            }
        }
        return item;
    }

    public void customTranslate(TranslationDbHelper.AppInfo info) throws IOException {
        // Loads from disk first so the edit merges into saved entries instead of replacing them.
        loadCustomTranslateData();
        if (customTranslateData == null) {
            customTranslateData = new CustomTranslateData();
        }
        customTranslateData.addOrUpdate(info);
        saveToFile(customTranslateData, customTranslateDataFile);
    }

    /**
     * 导出自定义翻译信息
     *
     * @param context 上下文
     * @return 返回个数，0 表示没有数据
     * @throws IOException
     */
    public int exportCustomTranslation(Context context) throws IOException {
        // Export does not load custom data from disk. Until check() or an edit loads it, it is
        // null here and export returns 0.
        if (customTranslateData == null) {
            return 0;
        }
        // A count of zero writes nothing.
        int count = customTranslateData.getCount();
        if (count == 0) {
            return count;
        }
        File dst = DeviceUtil.getExternalStorageDirectory(context);
        // Target file sits in external storage, named by a string resource.
        dst = new File(dst, context.getString(R.string.elvator_graphic));
        saveToFile(customTranslateData, dst);
        return count;
    }

    public int importCustomTranslation(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        // Imported file is plain JSON, not a zip.
        CustomTranslateData customTranslateData = JSON.parseObject(builder.toString(), CustomTranslateData.class);
        if (customTranslateData == null) {
            return 0;
        }
        // Returns the number of entries in the imported file, not the merged total.
        int count = customTranslateData.getCount();
        if (count == 0) {
            return count;
        }
        loadCustomTranslateData();
        // this. is required because the local variable shadows the field.
        if (this.customTranslateData == null) {
            this.customTranslateData = new CustomTranslateData();
        }
        this.customTranslateData.addOrUpdate(customTranslateData);
        saveToFile(this.customTranslateData, customTranslateDataFile);
        return count;
    }

    /**
     * 清楚自定义翻译信息
     */
    public void cleanCustomTranslation() {
        // Sets an empty object rather than null, so loadCustomTranslateData does not reread the
        // file before it is deleted and later writes start empty.
        customTranslateData = new CustomTranslateData();
        customTranslateDataFile.delete();
    }

    private void saveToFile(Object object, File file) throws IOException {
        FileWriter writer = new FileWriter(file);
        // Pretty-printed JSON that replaces the whole file.
        String content = JSON.toJSONString(object, true);
        writer.append(content);
        writer.flush();
        writer.close();
    }

    private void loadCustomTranslateData() throws IOException {
        // Reads only when nothing is loaded yet, so in-memory changes are never overwritten. A
        // parse failure leaves the field null; read errors propagate.
        if (customTranslateData == null && customTranslateDataFile.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(customTranslateDataFile));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            try {
                customTranslateData = JSON.parseObject(builder.toString(), CustomTranslateData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移动一个文件
     */
    public boolean moveFile(File srcFile, File dstFile) {
        // Copies the bytes and deletes the source, which works across directories, such as from
        // the temp directory. A null or missing source throws inside and returns false.
        try {
            int size = 1024;
            FileInputStream in = new FileInputStream(srcFile);
            FileOutputStream out = new FileOutputStream(dstFile);
            int len;
            byte[] buffer = new byte[size];
            while (-1 != (len = in.read(buffer))) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            srcFile.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isChecking() {
        // True while the task is pending or running.
        return checkTask != null && (checkTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    public void onLanguageChanged() {
        // Resetting both values makes the next check fetch the index again for the new language.
        // Downloaded per-app zips and lastCheckPackageName stay as they are.
        appTranslateVersion = -1;
        lastCheckUpdateTime = -1;
        Config config = Config.getInstance();
        config.remove(PRE_DATA_VERSION);
        config.remove(PRE_LAST_CHECK_UPDATE);
    }
}
