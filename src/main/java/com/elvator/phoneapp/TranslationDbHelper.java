/*
 * Stores app and per-screen translation records in a two-table SQLite database through one lazily
 * built helper. The static methods get that helper from getInstance, run a delete, and then call
 * closeDatabase, which closes the open database but keeps the helper. On API 24+ the database file
 * is moved to device-protected storage when the helper is first built. onCreate builds schema
 * version 3, and onUpgrade brings older files forward.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.Serializable;

public class TranslationDbHelper extends SQLiteOpenHelper {

	/**
	 * Serializable holder for one app and screen record; toString lists all eight fields as
	 * label:value pairs.
	 */
	public static class AppInfo implements Serializable {
		public String appName, packageName, version, versionCode, screenName, className, path, translation;

		AppInfo(String appName, String packageName, String version, String versionCode, String screenName, String className, String path, String translation) {
			this.appName = appName;
			this.packageName = packageName;
			this.version = version;
			this.versionCode = versionCode;
			this.screenName = screenName;
			this.className = className;
			this.path = path;
			this.translation = translation;
		}

		@Override
		public String toString() {
			return "AppName:" + appName + ", PackageName:" + packageName + ", Version:" + version + ", VersionCode:" + versionCode + ", ScreenName:" + screenName + ", ClassName:" + className + ", Path:" + path + ", Translation:" + translation;
		}
	}

    /**
     * Non-final names that are concatenated straight into SQL; changing one alters new schemas but
     * renames nothing in existing files.
     */
    public static String packagesTable = "packagestable";
    public static String translationsTable = "translationstable";
    public static String idColumn = "id";
    public static String packageNameColumn = "packagename";
    public static String appNameColumn = "appname";
    public static String versionColumn = "version";
    public static String versionCodeColumn = "versioncode";
	public static String updateVersionCodeColumn = "updateversioncode";
	public static String dirtyColumn = "dirty";
	public static String packageIdColumn = "packageid";
    public static String screenNameColumn = "screenname";
    public static String classNameColumn = "classname";
    public static String pathColumn = "path";
    public static String contentColumn = "content";
    /**
     * Built on the first getInstance call; instanceLock guards only clearAll.
     */
    private static TranslationDbHelper instance;
    private static Object instanceLock = new Object();

	public TranslationDbHelper(Context context) {
		// Raising this version makes SQLiteOpenHelper call onUpgrade with the stored version on
		// the next open.
		super(context, "translationdbnew.db", null, 3); // 数据版本号
	}

	public static void clearAll(Context context) {
		synchronized (instanceLock) {
			getInstance(context).getReadableDatabase().delete(packagesTable, null, null);
			getInstance(context).getReadableDatabase().delete(translationsTable, null, null);
			closeDatabase();
		}
	}

	public static void deleteTranslationsByPath(Context context, String path) {
		String sql = "path=?";
		// Removes the translation rows whose path equals the argument exactly; the path is bound
		// as a parameter.
		getInstance(context).getReadableDatabase().delete(translationsTable, sql, new String[]{path});
		closeDatabase();
	}

	private void stripPathSuffixes(SQLiteDatabase database) {
		// Cuts each path at its first '[': "a/b[3]" becomes "a/b". Paths without '[' are left as
		// they are, and each change is a separate update by id.
		Cursor cursor = database.rawQuery("SELECT " + idColumn + ", " + pathColumn + " FROM " + translationsTable, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String path = cursor.getString(1);
				int addressIndex = path.indexOf("[");
				if (addressIndex >= 0) {
					String newPath = path.substring(0, addressIndex);
					String whereClause = idColumn + "=?";
					String[] args = new String[]{String.valueOf(id)};
					ContentValues values = new ContentValues();
					values.put(pathColumn, newPath);
					database.update(translationsTable, values, whereClause, args);
				}
			}
		}
		cursor.close();
	}

	@SuppressLint("NewApi")
	private static TranslationDbHelper getInstance(Context context) {
		if (instance == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Runs once per process, when no helper exists yet: the file is moved into
				// device-protected storage, and the helper opens it there.
				Context storageContext = context.createDeviceProtectedStorageContext();
				storageContext.moveDatabaseFrom(context, "translationdbnew.db");
				instance = new TranslationDbHelper(storageContext);
			} else {
				instance = new TranslationDbHelper(context);
			}

		}
		return instance;
	}

	public static void closeDatabase() {
    	if (instance != null) {
    		// The instance stays set; SQLiteOpenHelper reopens the database on the next get call.
    		instance.getWritableDatabase().close();
		}
	}

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Creates updateversioncode and dirty directly, so onUpgrade must not add them again to a
        // fresh table. Translations reference packages only through the packageid integer.
        database.execSQL("CREATE TABLE " + packagesTable + "("
                + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + appNameColumn + " TEXT, "
                + packageNameColumn + " TEXT, "
                + versionColumn + " TEXT, "
                + versionCodeColumn + " TEXT, "
				+ updateVersionCodeColumn + " INTEGER, "
				+ dirtyColumn + " INTEGER)");
        database.execSQL("CREATE TABLE " + translationsTable + "("
                + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ packageIdColumn + " INTEGER, "
                + screenNameColumn + " TEXT, "
                + classNameColumn + " TEXT, "
                + pathColumn + " TEXT, "
                + contentColumn + " TEXT)");
    }

    /**
     * 数据库升级操作。
     * @param database 数据库对象
     * @param oldVersion 原版本号
     * @param newVersion 最新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Upgrades step on from oldVersion. Passing 2 on API 18+ drops and recreates both
		// tables at the current schema, losing all rows, while older APIs only strip paths.
		// Passing 3 runs the two column additions.
		if (oldVersion < 2) {
			// On API 18+ the rows are lost, and the return skips the ALTER TABLE block, because
			// onCreate already made those columns; below API 18 the rows stay, the paths are
			// stripped, and the code falls through.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				database.execSQL("DROP TABLE IF EXISTS " + translationsTable + ";");
				database.execSQL("DROP TABLE IF EXISTS " + packagesTable + ";");
				// 重建表结构
				onCreate(database);
				return;
			} else {
				stripPathSuffixes(database);
			}
		}
		// Existing packagestable rows get null in both new columns.
		if (oldVersion < 3) {
			database.execSQL("ALTER TABLE " + packagesTable + " ADD COLUMN " + updateVersionCodeColumn +  " INTEGER;");
			database.execSQL("ALTER TABLE " + packagesTable + " ADD COLUMN " + dirtyColumn + " INTEGER;");
		}

	}
}
