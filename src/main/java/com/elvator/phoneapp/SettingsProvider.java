/*
 * Content provider that queues log and stat records in a local SQLite table, exposes backup config
 * files, and tracks the current default input method in static flags. insert writes a pending row
 * (upload=0) and schedules a repeating broadcast alarm. triggerUpload runs UploadLogTask, which
 * marks pending rows, remembers single-key stat values in the "upload_stat" preferences, then
 * deletes marked rows and cancels the alarm once nothing is pending. A settings observer refreshes
 * the input-method flags, and triggerVersionReport records a report time at most once per 24
 * hours. triggerUpload, triggerVersionReport and reportGestures do nothing until onCreate sets
 * instance.
 */
package com.elvator.phoneapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.gesture.shortcut.GestureMapper;
import app.stats.log.StatReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.shortcut.bean.Gestures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;

public class SettingsProvider extends ContentProvider {

    private static SettingsProvider instance;
    private static final int CLOUD_CONFIG = 1;
    private static final int CLOUD_RESUME = 2;
    private static final int LOG_ADD = 3;
    private static final int STAT_ADD = 4;
    private static final int DOWNLOAD_LIST_THEME = 5;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.elvator.phoneapp", "backup_settings", CLOUD_CONFIG);
        uriMatcher.addURI("com.elvator.phoneapp", "resume_settings", CLOUD_RESUME);
        uriMatcher.addURI("com.elvator.phoneapp", "add_log", LOG_ADD);
        uriMatcher.addURI("com.elvator.phoneapp", "add_stat", STAT_ADD);
        uriMatcher.addURI("com.elvator.phoneapp", "get_list_theme", DOWNLOAD_LIST_THEME);
    }

    private final Handler handler = new Handler();
    private AlarmManager alarmManager;
    private PendingIntent uploadIntent;

    private class UploadLogTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("logstat", new String[]{"id", "action", "packagename", "data", "type"},
                    "upload=0", null, null, null, null);
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("upload", 1);
                // An exception on any row, such as unparsable JSON, ends the loop: rows before it
                // stay marked, and later rows stay pending for the next run.
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        cursor.getString(1);
                        cursor.getString(2);
                        String data = cursor.getString(3);
                        String statNode = null;
                        // Stat rows carry a JSON object; when it has exactly one key, that key
                        // names the preference holding the row's full data text. Example: data
                        // {"volume":3} is stored under "volume" unless that exact text is already
                        // there.
                        if (cursor.getInt(4) != LOG_ADD) {
                            Map<String, Object> dataMap = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                            });
                            if (dataMap != null && dataMap.size() == 1) {
                                for (String key : dataMap.keySet()) {
                                    statNode = key;
                                }
                                if (TextUtils.equals(statPrefs.getString(statNode, null), data)) {
                                    database.update("logstat", values, "id=" + id, null);
                                } else {
                                    database.update("logstat", values, "id=" + id, null);
                                    // Remember the last stat value stored for this key
                                    if (statNode != null) {
                                        statPrefs.edit().putString(statNode, data).commit();
                                    }
                                }
                            } else {
                                database.update("logstat", values, "id=" + id, null);
                            }
                        } else {
                            database.update("logstat", values, "id=" + id, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread after doInBackground. It deletes the marked rows and cancels
            // the alarm only when no pending rows remain, for instance none inserted while the
            // task was running.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("logstat", "upload=1", null);
            Cursor cursor = db.query("logstat", null, "upload=0", null, null, null, null);
            if (cursor.getCount() == 0) {
                alarmManager.cancel(uploadIntent);
            }
            cursor.close();
        }
    }

    /**
     * Both flags read true until refreshInputMethod first runs at the end of onCreate; inputMethod
     * stays null until then, so containsInputMethod returns false.
     */
    private static boolean isElvatorInputMethod = true;
    private static String inputMethod;
    private static boolean isDmInputMethod = true;

    public static boolean containsInputMethod(CharSequence input) {
        if (inputMethod == null || input == null) {
            return false;
        }
        return inputMethod.contains(input);
    }

    public static boolean isElvatorInputMethodSet() {
        return isElvatorInputMethod;
    }

    public static boolean isDmInputMethodSet() {
        return isDmInputMethod;
    }

    /** Browsing an edit field's characters stays on (not disabled): no file writes a setting for it, so none can be read. */
    public static boolean isEditCharBrowseDisabled() {
        return false;
    }

    /** One back press while an input method shows: no file writes a setting for it, so none can be read. */
    public static boolean isSingleBackEnabled() {
        return false;
    }

    public static void triggerUpload() {
        if (instance != null) {
            instance.uploadLogs();
        }
    }

    private void registerInputMethodObserver() {
        // The platform delivers changes to the two-argument onChange, which reports and refreshes
        // here; the one-argument form is left empty.
        ContentObserver contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                StatReporter.reportInputMethod(getContext());
                refreshInputMethod();
            }
        };
        Uri uri2 = Uri.withAppendedPath(Settings.Secure.CONTENT_URI, "default_input_method");
        getContext().getContentResolver().registerContentObserver(uri2, false, contentObserver);
    }

    public static void reportGestures() {
        if (instance != null && Build.VERSION.SDK_INT >= 16 ) {
            GestureMapper mapper = new GestureMapper();
            for (Gestures gesture : new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight}) {
                // Reads each gesture's mapping from the indexed Config key (index -1), with the
                // ConfigManager int under gestureKey as the other input, and reports the mapped
                // function name as the event value.
                String indexedKey = mapper.indexedGestureKey(gesture, -1);
                StatReporter.reportEvent(instance.getContext(),
                        gesture.name(),
                        mapper.loadGestureItem(gesture, Config.getInstance().GString(indexedKey, null), ConfigManager.getInstance().getInt(mapper.gestureKey(gesture), -1)).getmFuntions().name());
            }
        }
    }

    private SQLiteOpenHelper dbHelper;
    private SharedPreferences statPrefs;

    private UploadLogTask uploadTask;

    private VersionReportTask versionReportTask;

    private long lastReportTime;

    public static void triggerVersionReport() {
        if (instance != null) {
            instance.reportVersionIfDue();
        }
    }

    private void refreshInputMethod() {
        String string = Settings.Secure.getString(getContext().getContentResolver(), "default_input_method");
        boolean z = true;
        // A null setting, as when no default input method is set, leaves both flags false.
        isElvatorInputMethod = string != null && (string.contains("com.elvator.inputmethod.kc") || string.contains("com.elvator.phoneapp"));
        if (string != null) {
            string.contains("com.iflytek.inputmethod");
        }
        if (string == null || !string.contains("com.dm.ime")) {
            z = false;
        }
        isDmInputMethod = z;
        inputMethod = string;
    }

    private void reportVersionIfDue() {
        // Skips when the last report lies within the past 24 hours (86,400,000 ms); a stored time
        // in the future, such as after the clock moved back, does not block a new report. Example:
        // a report 10 hours ago skips, and one 25 hours ago runs.
        if (System.currentTimeMillis() >= this.lastReportTime && System.currentTimeMillis() - this.lastReportTime <= 86400000) {
            return;
        }
        AsyncTask asyncTask = this.versionReportTask;
        // Only one task runs at a time; a pending or running task makes this call a no-op.
        if (asyncTask == null || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.versionReportTask = new VersionReportTask();
            if (Build.VERSION.SDK_INT >= 14) {
                // Each start creates a new cached thread pool rather than using AsyncTask's
                // default executor.
                this.versionReportTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            } else {
                this.versionReportTask.execute(new Void[0]);
            }
        }
    }

    private void uploadLogs() {
        if (this.uploadTask == null || this.uploadTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.uploadTask = new UploadLogTask();
            if (Build.VERSION.SDK_INT >= 14) {
                this.uploadTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            } else {
                this.uploadTask.execute(new Void[0]);
            }
        }
    }

    public void scheduleUpload() {
        // Repeats about every 900,000 ms (15 minutes) starting now. Setting it again replaces the
        // earlier alarm for the same PendingIntent, so each insert restarts the schedule.
        alarmManager.setInexactRepeating(1, System.currentTimeMillis(), 900000L, uploadIntent);
    }

    @Override
    public boolean onCreate() {
        instance = this;
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.elvator.phoneapp.action.upload");
        intent.setPackage("com.elvator.phoneapp");
        // The same PendingIntent object both schedules and cancels, so both refer to one alarm,
        // and the broadcast is limited to this package.
        this.uploadIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 268435456);
        this.statPrefs = getContext().getSharedPreferences("upload_stat", 0);
        // Defaults to 0 when nothing is stored, so the first triggerVersionReport always starts a
        // task.
        this.lastReportTime = this.statPrefs.getLong("last_report_version_state_key", 0);
        this.dbHelper = new SQLiteOpenHelper(getContext(), "db_logstat", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // New rows start pending (upload 0) and typed 3, which matches LOG_ADD.
                db.execSQL("create table if not exists logstat(id integer primary key autoincrement, action varchar(255), packagename varchar(128), upload integer default 0, data text, type integer default 3)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        registerInputMethodObserver();
        // reportGestures reads Config, which PhoneApp.onCreate initializes; the platform creates
        // providers before calling Application.onCreate, so these reports run 3 s later rather
        // than here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatReporter.reportInputMethod(getContext());
                reportGestures();
            }
        }, 3000);
        refreshInputMethod();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        // Log rows need action and packagename, with data optional; stat rows need data and
        // packagename and store no action. A missing field returns null and writes nothing.
        if (match == LOG_ADD || match == STAT_ADD) {
            ContentValues row = new ContentValues();
            row.put("type", match);
            String action = values.getAsString("action");
            String packageName = values.getAsString("packagename");
            String data = values.getAsString("data");
            if (match == LOG_ADD) {
                if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
                    return null;
                }
                row.put("action", action);
                row.put("packagename", packageName);
                if (!TextUtils.isEmpty(data)) {
                    row.put("data", data);
                }
            } else {
                if (TextUtils.isEmpty(data) || TextUtils.isEmpty(packageName)) {
                    return null;
                }
                row.put("packagename", packageName);
                row.put("data", data);
            }
            // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the last
            // path segment.
            long rowId = dbHelper.getWritableDatabase().insert("logstat", null, row);
            try {
                return Uri.withAppendedPath(uri, String.valueOf(rowId));
            } finally {
                scheduleUpload();
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // For the get_list_theme URI, the stored theme setting is returned through the count
        // result, defaulting to LISTTOUCHFORMTHEME_1; every other URI returns 0.
        if (uriMatcher.match(uri) != DOWNLOAD_LIST_THEME) {
            return 0;
        }
        return Config.getInstance().GInt("ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int type = uriMatcher.match(uri);
        switch (type) {
            case CLOUD_CONFIG:
                // Without a ConfigBackupManager instance, the base openFile handles the call, and
                // it throws FileNotFoundException.
                if (ConfigBackupManager.getInstance() != null) {
                    return ParcelFileDescriptor.open(ConfigBackupManager.getInstance().getConfigFile(), 268435456);
                }
                return super.openFile(uri, mode);
            case CLOUD_RESUME:
                // Each call replaces cloud_backup_config.xml with an empty file, so earlier
                // contents are gone before the caller gets the descriptor. If createNewFile fails,
                // the error is only logged, and open may then throw.
                File confFile = new File(getContext().getFilesDir(), "cloud_backup_config.xml");
                confFile.delete();
                try {
                    confFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ParcelFileDescriptor.open(confFile, 805306368);
            default:
                return super.openFile(uri, mode);
        }
    }

    private class VersionReportTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Waits 10 s, then records the current time in lastReportTime and in the
                // preferences; an interrupt returns null and leaves both unchanged.
                Thread.sleep(10000);
                lastReportTime = System.currentTimeMillis();
                statPrefs.edit().putLong("last_report_version_state_key", lastReportTime).commit();
                return 200;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
