/*
 * Static helpers shared by the market screens: server addresses, process-wide maps of installed
 * packages and known downloads, enqueuing and querying downloads, a short-lived response cache,
 * status and size formatting, and intents that hand files to other apps. downloadTasks is keyed by
 * each download's source uri. queryDownloads fills it, loadDownloads calls that after clearing the
 * map, and loadDownloadById calls it to add one row. findDownload, getStatusText and
 * getDownloadedFile then read the map. installedPackages is only as current as the last
 * refreshInstalledPackages call.
 */
package com.elvator.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigFileHelper;
import com.elvator.common.ConfigManager;
import com.elvator.downloadmanager.DownloadMainActivity;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.market.download.DownloadUris;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.net.HttpRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class MarketHelper {

	/**
	 * Base address of the market server; the system property com.elvator.market.server points it
	 * elsewhere.
	 */
	public static String getMarketServer() {
		return System.getProperty("com.elvator.market.server", "http://market.example/");
	}

	/**
	 * Base address of the market's store server (search); the system property
	 * com.elvator.store.server points it elsewhere.
	 */
	public static String getStoreServer() {
		return System.getProperty("com.elvator.store.server", "http://store.example/");
	}

	/**
	 * Maps package name to PackageInfo and is rebuilt whole by refreshInstalledPackages;
	 * getInstalledPackage gives null for any package not seen at the last refresh.
	 */
	public final static Map<String, PackageInfo> installedPackages = new HashMap<String, PackageInfo>();

	/**
	 * Maps download source uri to task; findDownload matches keys by suffix, while removeDownload
	 * needs the exact key.
	 */
	public static final Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();

	// Builds the request's ContentValues through the helper's private members so that auto_install can be added.
	public static long enqueueDownload(DownloadManagerHelper mgr, DownloadManagerHelper.DownloadRequestBase request, int autoInstall) {
		// getDeclaredMethod only sees methods declared on that exact class, so method a is looked
		// up on DownloadRequest for that subtype and on DownloadRequestBase for everything else;
		// any reflective or parse failure is printed and gives -1.
		try {
			Method method = null;
			if (request instanceof DownloadManagerHelper.DownloadRequest) {
				method = DownloadManagerHelper.DownloadRequest.class.getDeclaredMethod("a", new Class[] {String.class });
			} else {
				method = DownloadManagerHelper.DownloadRequestBase.class.getDeclaredMethod("a", new Class[] {String.class });
			}
			method.setAccessible(true);
			
			Field packageNameField = DownloadManagerHelper.class.getDeclaredField("b");
			packageNameField.setAccessible(true);
			Field resolverField = DownloadManagerHelper.class.getDeclaredField("a");
			resolverField.setAccessible(true);
			
			// The manager's field b is passed as the argument to a, and the ContentValues it
			// returns are inserted straight into DownloadUris.CONTENT_URI; the new id is the last
			// path segment of the returned row uri.
			ContentValues values = (ContentValues)method.invoke(request, packageNameField.get(mgr));
			values.put("auto_install", autoInstall);
			
			ContentResolver resolver = (ContentResolver)resolverField.get(mgr);
			Uri uri = resolver.insert(DownloadUris.CONTENT_URI, values);
			long id = Long.parseLong(uri.getLastPathSegment());
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static PackageInfo getInstalledPackage(String packageName) {
		return installedPackages.get(packageName);
	}

	/**
	 * Returns the first key that ends with url or with the tid/id suffix; for tid 2 and id 15 that
	 * suffix is &tid=2&id=15, the form downloadByIds builds. HashMap order is unspecified, so when
	 * several keys match, which one comes back is not fixed.
	 */
	public static final DownloadTask findDownload(int tid, int id, String url) {
		Set<String> keys = MarketHelper.downloadTasks.keySet();
		String fullKey = "&tid=" + tid + "&id=" + id;
		for (String key : keys) {
			if (key.endsWith(url) || key.endsWith(fullKey)) {
				return MarketHelper.downloadTasks.get(key);
			}
		}
		return null;
	}

	interface PathCallback {
		public void onPathFetched(String path, int resultTag);
	}

	/**
	 * Posts tid and id to the path lookup endpoint and gives the listener the path from a reply
	 * whose success is true, or null on HTTP failure, false success or an exception, along with
	 * the tag set at construction.
	 */
	static class PathFetchTask extends AsyncTask<Integer, Integer, String> {

		private PathCallback listener = null;

		private int resultTag;

		public PathFetchTask(PathCallback listener, int resultTag) {
			this.listener = listener;
			this.resultTag = resultTag;
		}

		@Override
		protected String doInBackground(Integer... params) {
			int tid = params[0];
			int id = params[1];
			try {
				HttpRequest request = HttpRequest
						.post(getMarketServer() + "market/getpathbyids.do");
				request.form("tid", String.valueOf(tid));
				request.form("id", String.valueOf(id));
				// Cancellation is only checked before the reply is read; once a task is cancelled
				// AsyncTask calls onCancelled instead of onPostExecute, so the listener hears
				// nothing.
				if (isCancelled() || !request.ok() || request.code() != 200) {
					return null;
				}
				JSONObject object = JSON.parseObject(request.body());
				if (object.getBoolean("success")) {
					return object.getString("path");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.listener != null) {
				this.listener.onPathFetched(result, resultTag);
			}
		}
	}

	/**
	 * Shows the in-progress toast and always asks for tid 2 with result tag 4; keep the returned
	 * task for isFetching and cancelFetch.
	 */
	public static PathFetchTask startPathFetch(PathCallback callback, int id) {
		ConfigManager.getInstance().toast(
				PhoneApp.instance.getString(R.string.getting_preview_lin));
		PathFetchTask p = new PathFetchTask(callback, 4);
		if (Build.VERSION.SDK_INT >= 14)
			p.executeOnExecutor(Executors.newCachedThreadPool(), 2, id);
		else
			p.execute(2, id);
		return p;
	}

	/**
	 * Only status 8 tasks count, and their stored path must be an absolute file: URI string,
	 * because new File(URI) throws for anything else; a file deleted after the download gives
	 * null.
	 */
	public static File getDownloadedFile(DownloadTask downloadTask) {
		if (downloadTask != null && downloadTask.getStatus() == 8) {
			final String localPath = downloadTask.getFilePath();
			CommonUtils.log("Util_", "localPath:" + localPath);
			final File localFile = new File(URI.create(localPath));
			if (localFile.exists()) {
				return localFile;
			}
		}
		return null;
	}

	// A cached response is reused for 30 minutes while the app version is unchanged.
	public static String getCachedCategoryId(int requestNumber) {
		// Only request number 2 is ever served from cache; any other number gives null so the
		// caller goes to the network.
		if(requestNumber != 2){
			return null;
		}
		
		int cachedVersion = ConfigFileHelper.getInstance().getInt(
				"cachedversioncodekey_" + requestNumber, 0);
		String cachedCategoryId = ConfigFileHelper.getInstance().getString(
				"categoryidkey_" + requestNumber, "");
		String cachedCategoryTime = ConfigFileHelper.getInstance().getString(
				"categorytimekey_" + requestNumber, "");

		// The value returned is the whole response body that cacheCategory stored. Math.abs also
		// lets a stored time up to 30 minutes ahead count as fresh: stored at 10:00, a call at
		// 10:29 returns the body and one at 10:31 returns null.
		if (!"".equals(cachedCategoryId)
				&& AppMarket.marketId == cachedVersion
				&& Math.abs(System.currentTimeMillis()
						- Long.valueOf(cachedCategoryTime)) < 30 * 60 * 1000) {
			return cachedCategoryId;
		}
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public final static String formatDate(long timestamp) {
		// The pattern comes from a string resource, so the output follows the locale's resources;
		// an invalid pattern is swallowed and gives an empty string.
		try {
			Date date = new Date(timestamp);
			SimpleDateFormat df = new SimpleDateFormat(
					PhoneApp.instance.getString(R.string.mm_dd_dd_yyyy));
			return df.format(date);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Zero is formatted like any other size; only negative sizes become an empty string.
	 */
	public static String formatFileSize(Context context, long fileSize) {
		if (fileSize >= 0) {
			return Formatter.formatFileSize(context, fileSize);
		} else {
			return "";
		}
	}

	/**
	 * Status 8 and 4 replace the text with fixed resource strings, status 1 or 2 with the
	 * bracketed progress such as [45%], and a null task or any other status returns defaultText
	 * unchanged; MarketAppItem appends the result directly to the app name.
	 */
	public final static String getStatusText(DownloadTask task,
			String defaultText) {
		if (task != null) {
			int status = task.getStatus();
			if (status == 8) {
				return PhoneApp.instance.getString(R.string.app_downloaded);
			} else if (status == 4) {
				return PhoneApp.instance.getString(R.string.app_download_paused);
			} else if (status == 1
					|| status == 2) {
				defaultText = "[" + task.getProgress() + "%]";
			}
		}
		return defaultText;
	}

	/**
	 * Writes and commits the three keys that getCachedCategoryId reads, stamping the current
	 * AppMarket.marketId and time; it runs for every request number, although only number 2 is
	 * ever read back.
	 */
	public static void cacheCategory(int requestNumber, String response) {
		ConfigFileHelper.getInstance().putInt("cachedversioncodekey_" + requestNumber, AppMarket.marketId);
		ConfigFileHelper.getInstance().putString("categoryidkey_" + requestNumber, response);
		ConfigFileHelper.getInstance().putString("categorytimekey_" + requestNumber, String.valueOf(System.currentTimeMillis()));
		ConfigFileHelper.getInstance().commit();
	}
	
	/**
	 * Sends the absolute path to a fixed reader activity in another package; if that package is
	 * missing, startActivity throws and the user gets a toast instead.
	 */
	public static void openBook(Activity activity, File bookFile) {
    	if(bookFile == null || !bookFile.exists()) {
			ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.file_does_not_exist));
			return;
    	}
		try {
			ComponentName componetName = new ComponentName("com.elvator.book.kc",  "com.elvator.book.BookContentRead");
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.putExtra("BookPathName", bookFile.getAbsolutePath());
			intent.putExtra("StartFrom", 0);
			intent.setComponent(componetName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		} catch (Exception e) {
			ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.mbook_not_install_w));
		}
    }

	/**
	 * The package name goes unencoded into a market search uri; if no app can handle it, a toast
	 * is shown.
	 */
	public static void openMarketSearch(Activity activity, String packageName) {
		try {
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setData(Uri.parse("market://search?q=" + packageName));
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(localIntent);
		} catch (ActivityNotFoundException anfe) {
			String str = PhoneApp.instance.getString(R.string.point_out_that_this);
			ConfigManager.getInstance().toast(str);
		}
	}

	/**
	 * Set only by detectSpecialRom and false until that has run.
	 */
	private static boolean specialRom = false;

	public static boolean isSpecialRom() {
		return specialRom;
	}
	
	/**
	 * The flag is reset first so that each call reflects the current device. Four brand prefixes
	 * always set it; otherwise a custom ROM sets it only when the helper package reports version
	 * code 1113 or higher.
	 */
	public static void detectSpecialRom(Context context) {
		specialRom = false;
		String romName = CommonUtils.getBrand();
		if (romName.startsWith("Xiaomi") || romName.startsWith("HUAWEI")
				|| romName.startsWith("OPPO") || romName.startsWith("HONOR")) {
			specialRom = true;
		} else if (CommonUtils.isCustomRom()) {
			specialRom = AppUtil.getVersionCode(context, "com.elvator.dmoption") >= 1113;
		}
	}
	
	/**
	 * Adds or replaces only the entry for this id and leaves the other entries in the map as they
	 * are.
	 */
	public static void loadDownloadById(Context context, DownloadManagerHelper mgr, long id) {
		DownloadManagerHelper.DownloadQuery query = new DownloadManagerHelper.DownloadQuery();
		query.setFilterById(new long[] { id });
		queryDownloads(mgr, query);
	}
	
	/**
	 * Passes the path exactly as given, plus two extras that mark it as coming from the market,
	 * and does not check that the file exists first.
	 */
	public static void playSongFromMarket(Context activity, String title, String songPath) {
    	try {
			
			ComponentName componentname = new ComponentName("com.elvator.music.kc", "com.elvator.music.MusicPlayUI");
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.putExtra("MusicPathName", songPath);
			intent.putExtra("music_from_market", true);
			intent.putExtra("songname_from_market", title);
			intent.setComponent(componentname);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
    	}catch(Exception e){
    		ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.mmusic_not_install_w));
    	}
    }
	
	/**
	 * An item that already has an apk file is installed straight away, and a reference to a
	 * missing file only gives a toast. Otherwise a download is enqueued with tid 1, id, size and
	 * package name as header pairs and saved as name plus versionName plus .apk. autoInstall is
	 * stored on the row, and the value 3 skips the spoken confirmation and the step back, so the
	 * caller stays on its screen.
	 */
	public static void downloadApp(ListTouchFormActivity activity, DownloadManagerHelper mgr, DMMarketApkInfo2 item, int autoInstall) {
		File file = item.getApkFile();
		if(file != null){
			if(file.exists()){
				CommonUtils.installApk(activity, file);
			}else{
				ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.file_does_not_exist));
				return;
			}
		}else{
			String url = getMarketServer() + "market/getpathbyids.do&tid=" + 1 + "&id=" + item.getId();
			List<Pair<String, String>> headerIds = new ArrayList<Pair<String, String>>();
			headerIds.add(new Pair<String, String>("tid", String.valueOf(1)));
			headerIds.add(new Pair<String, String>("id", String.valueOf(item.getId())));
			headerIds.add(new Pair<String, String>("size", String.valueOf(item.getSize())));
			headerIds.add(new Pair<String, String>("package_name", item.getPackageName()));
			
			DownloadManagerHelper.DownloadRequest dmRequest = new DownloadManagerHelper.DownloadRequest(Uri.parse(url), headerIds);
			dmRequest.setTitle(item.getName());
			String fileName = item.getName() + item.getVersionName() + ".apk";
			dmRequest.setDestination(activity, fileName, activity.getPackageName());
			
			long id = MarketHelper.enqueueDownload(mgr, dmRequest, autoInstall);
			MarketHelper.loadDownloadById(activity, mgr, id);
			if(autoInstall != 3) {
				ConfigManager.getInstance().speak(PhoneApp.instance.getString(R.string.added_to_download_t));
				activity.notifyBackToPreviousLevel(activity);
			}
		}
	}
	
	/**
	 * Uses the manager's own enqueue, so no auto_install value is added, and a destination is set
	 * only when downPath is non-empty; afterwards the new entry is cached, a confirmation is
	 * spoken and the activity returns a level.
	 */
	public static void downloadByIds(ListTouchFormActivity activity, DownloadManagerHelper mgr, String name, int tid, int id, String downPath){
		List<Pair<String, String>> headerIds = new ArrayList<Pair<String, String>>();
		headerIds.add(new Pair<String, String>("tid", String.valueOf(tid)));
		headerIds.add(new Pair<String, String>("id", String.valueOf(id)));
		String url = getMarketServer() + "market/getpathbyids.do&tid=" + tid + "&id=" + id;
		DownloadManagerHelper.DownloadRequest dmRequest = new DownloadManagerHelper.DownloadRequest(Uri.parse(url), headerIds);
		if (!TextUtils.isEmpty(downPath)) {
			dmRequest.setDestination(activity, downPath + "/", activity.getPackageName());
		}
		dmRequest.setTitle(name);
		long downloadId = mgr.enqueue(dmRequest);
		loadDownloadById(activity, mgr, downloadId);
		ConfigManager.getInstance().speak(
				PhoneApp.instance
						.getString(R.string.added_to_download_t));
		activity.notifyBackToPreviousLevel(activity);
	}

	/**
	 * Sizes are updated in place only if downloadTasks already holds a task with this id, and a
	 * task not loaded yet is ignored; the first match ends the search, and if the cursor has
	 * several rows the last one's sizes are kept.
	 */
	public static void refreshProgress(DownloadManagerHelper mgr, int taskId) {
		for (DownloadTask t : downloadTasks.values()) {
			if (t.getId() == taskId) {
				DownloadManagerHelper.DownloadQuery query = new DownloadManagerHelper.DownloadQuery();
				query.setFilterById(new long[]{ taskId });
				Cursor cursor = mgr.query(query);
				if (cursor != null) {
					int colTotalSize = cursor.getColumnIndex("total_size");
					int bytesSoFar = cursor.getColumnIndex("bytes_so_far");
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							long totalSize = cursor.getLong(colTotalSize);
							long current = cursor.getLong(bytesSoFar);
		                	t.setDownloadedSize(current);
		                	t.setTotalSize(totalSize);
		                } while (cursor.moveToNext());		
					}
					cursor.close();
				}
				break;
			}
		}
	}
	
	/**
	 * Clearing first drops downloads that are gone from the provider; only rows filtered by this
	 * app's package name are reloaded.
	 */
	public final static void loadDownloads(DownloadManagerHelper mgr, Context context) {
		MarketHelper.downloadTasks.clear();
		DownloadManagerHelper.DownloadQuery finishedQuery = new DownloadManagerHelper.DownloadQuery();
		finishedQuery.filterByPackage(context.getPackageName());

		queryDownloads(mgr, finishedQuery);	
	}

	/**
	 * Each task is keyed by its uri column, so rows that share a uri collapse into one and the
	 * later row in cursor order wins.
	 */
	private static void queryDownloads(DownloadManagerHelper mgr, DownloadManagerHelper.DownloadQuery query) {
		Cursor cursor = mgr.query(query);
        if (cursor != null) {
        	int colLocalName = cursor.getColumnIndex("local_uri");
        	int colStatus = cursor.getColumnIndex("status");
        	int colUri = cursor.getColumnIndex("uri");
        	int colId = cursor.getColumnIndex("_id");
        	int colTotalSize = cursor.getColumnIndex("total_size");
        	int bytesSoFar = cursor.getColumnIndex("bytes_so_far");
        	if (cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		do {
        			String localName = cursor.getString(colLocalName);
        			int status = cursor.getInt(colStatus);
        			String uri = cursor.getString(colUri);
        			int id = cursor.getInt(colId);
        			long totalSize = cursor.getLong(colTotalSize);
        			long current = cursor.getLong(bytesSoFar);
                	DownloadTask t = new DownloadTask(id, status, localName, totalSize, current, uri);
                	MarketHelper.downloadTasks.put(uri, t);
                } while (cursor.moveToNext());		
        	}
        	cursor.close();
        }
	}
	
	/**
	 * Returns true, and repeats the in-progress toast, while the task is pending or running so
	 * that callers can refuse a second fetch; a null task counts as idle.
	 */
	public static boolean isFetching(PathFetchTask p) {
		if (p != null && p.getStatus() != AsyncTask.Status.FINISHED) {
			ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.getting_preview_lin));
			return true;
		}
		return false;
	}

	public static void openDownloadManager(Context contex) {
		Intent intent = new Intent(contex, DownloadMainActivity.class);
		intent.putExtra("PackageName", contex.getPackageName());
		ConfigManager.getInstance().speak(PhoneApp.instance.getString(com.elvator.support.R.string.enter));
		contex.startActivity(intent);
	}

	/**
	 * Sends the absolute path to the same player component that playSongFromMarket uses, without
	 * the market extras, after checking that the file exists.
	 */
	public static void playBook(Activity activity, File songFile) {
    	if(songFile == null || !songFile.exists()){
			ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.file_does_not_exist));
			return;
    	}
		try {
			ComponentName componetName = new ComponentName("com.elvator.music.kc",  "com.elvator.music.MusicPlayUI");
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.putExtra("MusicPathName", songFile.getAbsolutePath());
			intent.setComponent(componetName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		} catch (Exception e) {
			ConfigManager.getInstance().toast(PhoneApp.instance.getString(R.string.mmusic_not_install_w));
		}
	}

	/**
	 * Rebuilds the map from scratch with flags 0, so no signatures or permissions are requested
	 * for the stored PackageInfo objects.
	 */
	public static void refreshInstalledPackages(Context context) {
		MarketHelper.installedPackages.clear();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo info : packages) {
			String packageName = info.packageName;
			MarketHelper.installedPackages.put(packageName, info);
		}
	}

	/**
	 * cancel(true) may interrupt the running request, and a cancelled task never reaches
	 * onPostExecute, so its listener is not called.
	 */
	public static void cancelFetch(MarketHelper.PathFetchTask p) {
		if (p != null && p.getStatus() != AsyncTask.Status.FINISHED) {
			p.cancel(true);
		}
	}

	/**
	 * Removes by exact key, unlike the suffix match in findDownload, so url must be the full
	 * stored uri.
	 */
	public static void removeDownload(String url) {
		MarketHelper.downloadTasks.remove(url);
	}

}
