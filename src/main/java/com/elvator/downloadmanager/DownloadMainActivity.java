/*
 * Presents a leveled, spoken list UI over this app's download records. The top menu offers
 * completed, in-progress and failed downloads plus a settings entry; picking one leads to a list
 * of downloads, then to an operation menu for the chosen item. Each list choice stores a query in
 * a field and rebuilds the shared cursor from it; the list builder turns that cursor into
 * DownloadItem entries, and the same query is rerun after each action and whenever the downloads
 * content URI changes. Every operation except resume and open first shows a confirmation dialog
 * and is carried out in onActivityResult, keyed by request code, against the item saved in
 * selectedItem.
 */
package com.elvator.downloadmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import app.remote.operation.SystemOperation;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigFileHelper;
import com.elvator.common.ConfigManager;
import com.elvator.common.CommonUtils;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.market.MarketHelper;
import com.elvator.market.MarketServiceManager;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.market.download.DownloadManagerHelper.DownloadQuery;
import com.elvator.market.download.DownloadUris;
import com.elvator.market.providers.downloads.DownloadService;
import com.elvator.market.providers.downloads.FileWriteHelper;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DownloadMainActivity extends ListTouchFormActivity {

	/**
	 * Shared by the menu handlers, the list builder, refreshDownloads and the observer; each
	 * closes the previous cursor before assigning a new one.
	 */
	private Cursor cursor = null;
	private DownloadManagerHelper downloadManager;
	/**
	 * Last list query chosen from the main menu; refreshDownloads and DownloadObserver rerun it,
	 * so it must be set before either acts on a download list.
	 */
	private DownloadQuery query = null;
	/**
	 * Built during field initialization, so its Handler binds to the thread constructing the
	 * activity and onChange is delivered on that thread.
	 */
	private DownloadObserver contentObserver = new DownloadObserver();
	/**
	 * These column indexes are read once from the onCreate query and reused for every later
	 * cursor, so all later queries must return the same column layout.
	 */
	private int idColumn;
	private int titleColumn;
	private int statusColumn;
	private int reasonColumn;
	private int totalSizeColumn;
	private int bytesSoFarColumn;
	private int lastModifiedColumn;
	private int localUriColumn;
	private int mediaTypeColumn;
	private int uriColumn;
	/**
	 * Null until the option service connects and again after it disconnects; file deletion checks
	 * for null and falls back to File.delete.
	 */
	private SystemOperation downloadService;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			downloadService = SystemOperation.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			downloadService = null;
		}
	};

	/**
	 * Taken from the launching intent; it filters the list queries, keys the default-path setting
	 * and scopes the bulk removals. It stays null if the extra is absent.
	 */
	private String packageName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The config loading and the bound flag run only while the shared market service manager
		// reports unbound; the bind call below runs on every create.
		if (!MarketServiceManager.getInstance().getBound()) {
			CommonUtils.init(this);
			String configPath = getFilesDir().getAbsolutePath() + "/config.data";
			ConfigFileHelper.load(configPath);
			ConfigManager.getInstance().initialize(this);
			MarketServiceManager.getInstance().setBound(true);
		}
		ConfigManager.bindMarketService(this, MarketServiceManager.serviceConnection);

		// The option service is bound only when DownloadService reports running; otherwise
		// downloadService stays null for this activity.
		if (DownloadService.isRunning(this)) {
			Intent serviceIntent = new Intent("com.elvator.SystemOptionService");
			serviceIntent.setPackage("com.elvator.dmoption");
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		packageName = getIntent().getStringExtra("PackageName");
		// Both the helper and the probe query are limited to this app's own downloads.
		downloadManager = new DownloadManagerHelper(getContentResolver(), getPackageName());
		downloadManager.setOnlyOwn(true);
		DownloadQuery initialQuery = new DownloadQuery();
		initialQuery.setOnlyOwn(true);
		initialQuery.orderBy("last_modified_timestamp", 2);
		// This probe cursor is used only to look up column indexes and is closed right after.
		cursor = downloadManager.query(initialQuery);

		dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		if (cursor != null) {
			idColumn = cursor.getColumnIndexOrThrow("_id");
			titleColumn = cursor.getColumnIndexOrThrow("title");
			statusColumn = cursor.getColumnIndexOrThrow("status");
			reasonColumn = cursor.getColumnIndexOrThrow("reason");
			totalSizeColumn = cursor.getColumnIndexOrThrow("total_size");
			bytesSoFarColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
			mediaTypeColumn = cursor.getColumnIndexOrThrow("media_type");
			lastModifiedColumn = cursor.getColumnIndexOrThrow("last_modified_timestamp");
			localUriColumn = cursor.getColumnIndexOrThrow("local_uri");
			uriColumn = cursor.getColumnIndexOrThrow("uri");
			cursor.close();
		}
		// notifyForDescendants is true, so changes to any URI below CONTENT_URI also reach
		// onChange; onDestroy unregisters it.
		getContentResolver().registerContentObserver(DownloadUris.CONTENT_URI, true, contentObserver);

		// The order here sets the menu order; mainMenuClickListener dispatches on these string
		// ids, not on position.
		int[] itemStrIds = { R.string.downloadcompletes, R.string.downloadings, R.string.downloadfails, R.string.download_setting };
		ListLevel level = new ListLevel(itemStrIds, mainMenuClickListener, null, null);
		level.setStrings(getString(R.string.main_activity), getString(R.string.main_activity));
		notifyNewLevelEnter(this, level);
	}

	@Override
	protected void onDestroy() {
		// Each unbind is wrapped on its own because a connection may not be bound (the option
		// service binds only conditionally), and unbindService throws for an unregistered
		// connection.
		try {
			unbindService(MarketServiceManager.serviceConnection);
		} catch (Exception e) {
		}
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
		}
		// Closes whichever list cursor the last query left open.
		closeCursor();
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// At level 1 back falls through to the normal activity behavior; at any other level it
		// only steps back one level.
		if (mCurrentLevel == 1) {
			super.onBackPressed();
		} else {
			notifyBackToPreviousLevel(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to a nested level whose list is now empty steps back instead of showing the
		// empty list.
		if (mCurrentLevel > 1 && mItemList.size() == 0) {
			this.notifyBackToPreviousLevel(this);
		}
	}

	private void closeCursor() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Each download entry runs a fresh query for packageName and one status value, keeps it in
	 * query and cursor, and enters the list level only when rows exist. An empty result speaks a
	 * notice and a null cursor returns silently, so level is non-null whenever the switch breaks.
	 */
	private OnItemClickListener mainMenuClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			ListLevel level = null;
			String name = null;
			String speakName = null;

			switch (((CommandItem) mItemList.get(index)).cmdStrId) {

			case R.string.downloadcompletes:
				closeCursor();
				query = new DownloadQuery();
				query.filterByPackage(packageName);
				// 8 is the code getStatusText treats as finished; the failed list below uses 16.
				query.filterByStatus(8);
				query.orderBy("last_modified_timestamp", 2);
				cursor = downloadManager.query(query);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						level = new ListLevel(null, downloadItemClickListener, downloadListBuilder, downloadListBuilder);
						name = getString(R.string.download_list_level);
						speakName = getString(R.string.download_list_level);
						break;
					} else {
						ConfigManager.getInstance().speakInterrupt(getString(R.string.no_downloaded_tasks));
						return;
					}
				} else {
					return;
				}
			case R.string.downloadings:
				closeCursor();
				query = new DownloadQuery();
				query.filterByPackage(packageName);
				// 7 equals 1 + 2 + 4, the three codes getStatusText treats as downloading or
				// paused.
				query.filterByStatus(7);
				query.orderBy("last_modified_timestamp", 2);
				cursor = downloadManager.query(query);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						level = new ListLevel(null, downloadItemClickListener, downloadListBuilder, downloadListBuilder);
						name = getString(R.string.download_list_level);
						speakName = getString(R.string.download_list_level);
						break;
					} else {
						ConfigManager.getInstance().speakInterrupt(getString(R.string.no_tasks_are_downlo));
						return;
					}
				} else {
					return;
				}
			case R.string.downloadfails:
				closeCursor();
				query = new DownloadQuery();
				query.filterByPackage(packageName);
				query.filterByStatus(16);
				query.orderBy("last_modified_timestamp", 2);
				cursor = downloadManager.query(query);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						level = new ListLevel(null, downloadItemClickListener, downloadListBuilder, downloadListBuilder);
						name = getString(R.string.download_list_level);
						speakName = getString(R.string.download_list_level);
						break;
					} else {
						ConfigManager.getInstance().speakInterrupt(getString(R.string.no_download_failed));
						return;
					}
				} else {
					return;
				}
			// Settings runs no query, so cursor and query keep their previous values.
			case R.string.download_setting:
				level = new ListLevel(null, settingClickListener, settingMenuBuilder, settingMenuBuilder);
				name = getString(R.string.download_setting_level);
				speakName = getString(R.string.download_setting_level);
				break;
			default:
				return;
			}

			level.setStrings(name, speakName);
			notifyNewLevelEnter(DownloadMainActivity.this, level);
		}

	};

	/**
	 * Integer percent, truncated. With totalSize 200 and bytesSoFar 50 this is 5000 / 200 = 25. A
	 * total of zero or less returns 0 instead of dividing.
	 */
	public int getProgressPercent(long totalSize, long bytesSoFar) {
		if (totalSize <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps precision, and doing it in long avoids int overflow
		// for large byte counts.
		return (int) ((bytesSoFar * 100) / totalSize);
	}

	/**
	 * Rebuilds the item list from the current cursor, one DownloadItem per row in query order; the
	 * cursor must be open and match the column layout captured in onCreate.
	 */
	private ItemListBuilder downloadListBuilder = new ItemListBuilder() {

		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// adds nothing.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				mItemList.add(new DownloadItem(cursor.getInt(idColumn), cursor.getString(titleColumn), cursor.getInt(statusColumn),
						cursor.getInt(reasonColumn), cursor.getLong(totalSizeColumn), cursor.getLong(bytesSoFarColumn), cursor
								.getLong(lastModifiedColumn), cursor.getString(localUriColumn), cursor.getString(mediaTypeColumn), cursor
								.getString(uriColumn)));
				cursor.moveToNext();
			}
		}

	};

	/**
	 * One download row used as a list entry; its fields are copied from the cursor, so they do not
	 * follow later changes until the list is rebuilt.
	 */
	class DownloadItem extends CommandItem {
		public int status;
		public int downloadId;
		public String fileName;
		public long totalSize;
		public String localUri;
		public String uri;
		public long bytesSoFar;
		public long lastModified;

		public DownloadItem(int downloadId, String fileName, int status, int reason, long totalSize, long bytesSoFar, long lastModified,
				String localUri, String mediaType, String uri) {
			this.downloadId = downloadId;
			this.fileName = fileName;
			this.status = status;
			this.totalSize = totalSize;
			this.bytesSoFar = bytesSoFar;
			this.lastModified = lastModified;
			this.localUri = localUri;
			this.uri = uri;
		}

		/**
		 * Spoken text joins the name, formatted size and status text, adds a progress percent
		 * depending on status, and ends with formatTime of the last change.
		 */
		@Override
		protected String getSpeakString() {
			StringBuilder sb = new StringBuilder();
			sb.append(fileName);
			sb.append(getString(R.string.n2_file_size));
			sb.append(MarketHelper.formatFileSize(DownloadMainActivity.this, totalSize));
			sb.append(",");
			sb.append(getStatusText());
			// 已完成的下载不播报进度
			if (status != 8) {
				sb.append(getString(R.string.downloaded_1));
				sb.append(getProgressPercent(totalSize, bytesSoFar));
				sb.append("%");
			}
			sb.append(getString(R.string.download_time));
			sb.append(formatTime(lastModified));
			return sb.toString();
		}

		/**
		 * Unlike the spoken text, the shown description includes the percent for every status.
		 */
		@Override
		protected String getDescription() {
			return getStatusText() + "   " + getProgressPercent(totalSize, bytesSoFar) + "%" + "   " + formatTime(lastModified);
		}

		/**
		 * A null or empty name falls back to the unknown-file string, without the size.
		 */
		@Override
		protected String getItem() {
			if (fileName != null && fileName.length() > 0) {
				return fileName + "--" + MarketHelper.formatFileSize(DownloadMainActivity.this, totalSize);
			}
			return getString(R.string.unknown_file);
		}

		/**
		 * Maps the status code to a string: 1 and 2 share the downloading text, 4 is paused, 8
		 * finished and 16 failed; any other code returns null.
		 */
		public String getStatusText() {
			String ret = null;
			switch (status) {
			case 1:
			case 2:
				ret = getString(R.string.download_downloading_status);
				break;
			case 8:
				ret = getString(R.string.download_finish_status);
				break;
			case 16:
				ret = getString(R.string.download_failed_status);
				break;
			case 4:
				ret = getString(R.string.download_pause_status);
				break;
			}
			return ret;
		}
	}

	/**
	 * Set in onCreate: a long date for items older than today and a short time for today's.
	 */
	private DateFormat dateFormat;
	private DateFormat timeFormat;

	/**
	 * Times before today's local midnight show the date only; later times show the clock time
	 * only. Midnight itself counts as today because before is strict.
	 */
	private String formatTime(long when) {
		Date then = new Date(when);
		Date dateOnly = getTodayStart();
		if (then.before(dateOnly)) {
			return dateFormat.format(then);
		} else {
			return timeFormat.format(then);
		}
	}

	/**
	 * Takes the current moment and zeroes the time-of-day fields in the default time zone, giving
	 * the start of the current day.
	 */
	private Date getTodayStart() {
		Calendar now = new GregorianCalendar();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		Date dateOnly = now.getTime();
		return dateOnly;
	}

	/**
	 * Saves the clicked entry in selectedItem before entering the operation level, because
	 * operationMenuBuilder and every later action read it.
	 */
	private AdapterView.OnItemClickListener downloadItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int selectedIndex, long arg3) {
			selectedItem = (DownloadItem) (mItemList.get(selectedIndex));
			ListLevel level = new ListLevel(null, operationClickListener, operationMenuBuilder, operationMenuBuilder);
			level.setStrings(getString(R.string.operateview), getString(R.string.operateview));
			notifyNewLevelEnter(DownloadMainActivity.this, level);
		}
	};

	/**
	 * Dispatches on the command string id. Resume and open act at once; every other known command
	 * opens DialogActivity with a prompt and a request code that onActivityResult maps back to the
	 * action. Unknown ids return before startActivityForResult, so intent is used only when
	 * assigned.
	 */
	private AdapterView.OnItemClickListener operationClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			Intent intent;
			int requestCode = 0;

			switch (((CommandItem) mItemList.get(index)).cmdStrId) {
			case R.string.pause_my_download:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_pause_download));
				requestCode = 2;
				break;
			// Resume takes effect without confirmation, then the list is refreshed to show the new
			// state.
			case R.string.resume_my_download:
				downloadManager.resume(selectedItem.downloadId);
				refreshDownloads();
				return;
			case R.string.delete_my_download:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_del_download));
				requestCode = 3;
				break;
			case R.string.delete_my_download_and_file:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_del_download_file));
				requestCode = 4;
				break;
			case R.string.retry_my_download:
			case R.string.retry_my_download2:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_redownload));
				requestCode = 5;
				break;
			case R.string.delete_all_running:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_you_wa_21));
				requestCode = 6;
				break;
			case R.string.delete_all_fail:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_del_download_faileds));
				requestCode = 7;
				break;
			case R.string.delete_all_successful:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_you_wa_25));
				requestCode = 8;
				break;
			case R.string.delete_all_successful_and_file:
				intent = new Intent(DownloadMainActivity.this, DialogActivity.class);
				intent.putExtra("PromptString", getString(R.string.are_you_sure_you_wa_20));
				requestCode = 9;
				break;
			case com.elvator.support.R.string.open:
				// localUri must be a file URI string; URI.create throws for null and the File
				// constructor throws for a non-file URI.
				File file = new File(URI.create(selectedItem.localUri));
				if (file.exists()) {
					openFile(file);
				} else {
					ConfigManager.getInstance().speak(getString(R.string.file_does_not_exist));
				}
				return;
			default:
				return;
			}
			startActivityForResult(intent, requestCode);
		}
	};

	/**
	 * Builds commands from the selected item's status: 1 and 2 get pause and delete options, 4
	 * gets resume and delete options, 8 gets open, redownload and delete options, 16 gets retry
	 * and delete options; any other code leaves the menu empty.
	 */
	private ItemListBuilder operationMenuBuilder = new ItemListBuilder() {
		public void doSomethingWithItemList() {
			mItemList.clear();
			switch (selectedItem.status) {
			case 1:
			case 2:
				mItemList.add(new CommandItem(R.string.pause_my_download, getString(R.string.pause_my_download)));
				mItemList.add(new CommandItem(R.string.delete_my_download, getString(R.string.delete_my_download)));
				mItemList.add(new CommandItem(R.string.delete_all_running, getString(R.string.delete_all_running)));
				break;
			case 8:
				mItemList.add(new CommandItem(com.elvator.support.R.string.open, getString(com.elvator.support.R.string.open)));
				// Redownload, like retry below, is left out when packageName is this music
				// package.
				if (!"com.elvator.music.kc".equals(packageName)) {
					mItemList.add(new CommandItem(R.string.retry_my_download2, getString(R.string.retry_my_download2)));
				}
				mItemList.add(new CommandItem(R.string.delete_my_download, getString(R.string.delete_my_download)));
				mItemList.add(new CommandItem(R.string.delete_my_download_and_file, getString(R.string.delete_my_download_and_file)));
				mItemList.add(new CommandItem(R.string.delete_all_successful, getString(R.string.delete_all_successful)));
				mItemList.add(new CommandItem(R.string.delete_all_successful_and_file, getString(R.string.delete_all_successful_and_file)));
				break;
			case 4:
				mItemList.add(new CommandItem(R.string.resume_my_download, getString(R.string.resume_my_download)));
				mItemList.add(new CommandItem(R.string.delete_my_download, getString(R.string.delete_my_download)));
				mItemList.add(new CommandItem(R.string.delete_all_running, getString(R.string.delete_all_running)));
				break;
			case 16:
				if (!"com.elvator.music.kc".equals(packageName)) {
					mItemList.add(new CommandItem(R.string.retry_my_download, getString(R.string.retry_my_download)));
				}
				mItemList.add(new CommandItem(R.string.delete_my_download, getString(R.string.delete_my_download)));
				mItemList.add(new CommandItem(R.string.delete_all_fail, getString(R.string.delete_all_fail)));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reruns the stored query after an action. If rows remain it steps back one level to the list;
	 * if none remain it backs out with target level 2 when deeper than that, and otherwise speaks
	 * a notice and finishes the activity.
	 */
	private void refreshDownloads() {
		closeCursor();
		cursor = downloadManager.query(query);
		if (cursor.getCount() > 0)
			notifyBackToPreviousLevel(this);
		else {
			if (mCurrentLevel > 2) {
				notifyBackToPreviousLevel(this, 2);
			} else {
				ConfigManager.getInstance().speak(getString(R.string.no_more_download_ta));
				this.finish();
			}
		}
	}

	/**
	 * Set by downloadItemClickListener; the operation menu and every confirmed action use this
	 * item, even after the list is refreshed.
	 */
	private DownloadItem selectedItem = null;

	/**
	 * Request code 1 returns from the folder picker; codes 2 through 9 return from the
	 * confirmation dialog and act only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null && resultCode == RESULT_OK) {
				String changePath = data.getStringExtra("changePath");
				// The test write runs only while DownloadService is not running; otherwise the
				// path is saved without it.
				if (!DownloadService.isRunning(this)) {
					// 写入测试文件以确认所选目录可写
					File f = new File(changePath + "/test.txt");
					OutputStream outputStream = null;
					try {
						outputStream = FileWriteHelper.getOutputStream(this, f);
					} catch (Exception e) {
						ConfigManager.getInstance().speakInterrupt(getString(R.string.setting_failed_you));
						return;
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException ignored) {
							}
						}
						// Being in finally, this runs after any open attempt, including before the
						// early return on failure.
						f.delete();
					}
				}
				// Saving, refreshing the config and rebuilding the settings entry in place lets
				// the new path description show without leaving the level.
				ConfigManager.getInstance().saveDefaultPath(packageName, changePath);
				ConfigManager.getInstance().refresh();
				ConfigManager.getInstance().speakInterrupt(getString(R.string.set_successfully));
				settingMenuBuilder.doSomethingWithItemList();
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				downloadManager.pause(new long[] { selectedItem.downloadId });
				refreshDownloads();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// Both the download record and the market helper's entry for the source uri are
				// removed.
				downloadManager.removeDownloads(new long[] { selectedItem.downloadId });
				MarketHelper.removeDownload(selectedItem.uri);
				refreshDownloads();
				ConfigManager.getInstance().speakInterrupt(getString(R.string.deleted_successfull));
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				downloadManager.removeDownloads(new long[] { selectedItem.downloadId });
				MarketHelper.removeDownload(selectedItem.uri);
				// The list is refreshed before the file is handled, but selectedItem still holds
				// the removed row's localUri, so the path stays available.
				refreshDownloads();
				boolean rlt = false;
				File f = new File(URI.create(selectedItem.localUri));
				if (f.exists()) {
					// With the option service bound, rlt is its checkPermission result for the
					// path, and a RemoteException leaves it false; without the service, rlt is the
					// result of File.delete.
					if (downloadService != null) {
						try {
							rlt = downloadService.checkPermission(f.getAbsolutePath());
						} catch (RemoteException ex) {
						}
					} else {
						rlt = f.delete();
					}
				}
				// Only when rlt is true is the matching audio row deleted from the media store by
				// its _data path.
				if (rlt) {
					String path = f.getAbsolutePath();
					this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { path });
				}
				ConfigManager.getInstance().speakInterrupt(getString(R.string.deleted_successfull));
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				downloadManager.retry(new long[] { selectedItem.downloadId });
				refreshDownloads();
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				downloadManager.removeRunning(packageName);
				refreshDownloads();
				ConfigManager.getInstance().speakInterrupt(getString(R.string.deleted_successfull));
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				downloadManager.removeFailed(packageName);
				refreshDownloads();
				ConfigManager.getInstance().speakInterrupt(getString(R.string.deleted_successfull));
			}
			break;
		case 8:
			if (resultCode == RESULT_OK) {
				downloadManager.removeSuccessful(packageName);
				refreshDownloads();
				ConfigManager.getInstance().speakInterrupt(getString(R.string.deleted_successfull));
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				// This local query and cursor shadow the fields, so the displayed list's query and
				// cursor are left untouched.
				DownloadQuery query = new DownloadQuery();
				query.filterByPackage(packageName);
				query.filterByStatus(8);
				Cursor cursor = downloadManager.query(query);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						int columnIndex = cursor.getColumnIndexOrThrow("local_uri");
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							boolean rlt = false;
							String localUri = cursor.getString(columnIndex);
							// No exists check here, unlike the single-item case; File.delete
							// simply returns false for a missing file.
							File f = new File(URI.create(localUri));
							if (downloadService != null) {
								try {
									rlt = downloadService.checkPermission(f.getAbsolutePath());
								} catch (RemoteException ex) {
								}
							} else {
								rlt = f.delete();
							}
							if (rlt) {
								String path = f.getAbsolutePath();
								this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
										new String[] { path });
							}
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
				// The records are removed only after the loop, since the loop needs their
				// local_uri values to find the files.
				downloadManager.removeSuccessful(packageName);
				refreshDownloads();
				ConfigManager.getInstance().speakInterrupt(getString(R.string.deleted_successfull));
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A single settings entry whose description is the current default download path for
	 * packageName.
	 */
	private ItemListBuilder settingMenuBuilder = new ItemListBuilder() {
		public void doSomethingWithItemList() {
			mItemList.clear();
			mItemList.add(new CommandItem(R.string.set_default_path, getString(R.string.set_default_path), ConfigManager.getInstance()
					.getPathDescription(packageName, DownloadManagerHelper.getDefaultPath(DownloadMainActivity.this, packageName))));
		}
	};

	/**
	 * Opens the folder picker with request code 1; its chosen path is handled in onActivityResult.
	 */
	private AdapterView.OnItemClickListener settingClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			Intent intent;

			switch (((CommandItem) mItemList.get(index)).cmdStrId) {
			case R.string.set_default_path:
				intent = new Intent(mContext, FileExplorer.class);
				startActivityForResult(intent, 1);
				return;
			default:
				return;
			}
		}
	};

	private void openFile(File f) {
		String name = f.getName();
		// Text after the last dot; with no dot lastIndexOf gives -1, so the whole name is used.
		// For song.MP3 this yields MP3.
		String typeString = name.subSequence(name.lastIndexOf(".") + 1, name.length()) + "";
		// Lowercasing with a fixed locale makes MP3 match mp3 on any device language. Listed audio
		// extensions map to audio, txt and dmzip to book, apk to apk, and anything else not listed
		// to unknow.
		String type = typeString.toLowerCase(Locale.CHINA).equals("mp3") || typeString.toLowerCase(Locale.CHINA).equals("m4a")
				|| typeString.toLowerCase(Locale.CHINA).equals("3gp") || typeString.toLowerCase(Locale.CHINA).equals("wav")
				|| typeString.toLowerCase(Locale.CHINA).equals("amr") || typeString.toLowerCase(Locale.CHINA).equals("aac")
				|| typeString.toLowerCase(Locale.CHINA).equals("wma") ? "audio" : typeString.toLowerCase(Locale.CHINA).equals("txt")
				|| typeString.toLowerCase(Locale.CHINA).equals("dmzip") ? "book" : typeString.toLowerCase(Locale.CHINA).equals("apk") ? "apk"
				: typeString.toLowerCase(Locale.CHINA).equals("rar") ? "rar" : typeString.toLowerCase(Locale.CHINA).equals("zip") ? "zip"
						: "unknow";

		if (type.equals("book")) {
			MarketHelper.openBook(DownloadMainActivity.this, f);
		} else if (type.equals("audio")) {
			MarketHelper.playBook(DownloadMainActivity.this, f);
		} else if (type.equals("apk")) {
			CommonUtils.installApk(DownloadMainActivity.this, f);
		} else if (type.equals("unknow")) {
			try {
				// Unlisted extensions ask the system for a viewer, taking the MIME type from the
				// platform extension map; if no activity handles it, the catch speaks and shows a
				// notice.
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				String fileURIString = Uri.fromFile(f).toString();
				String extension = MimeTypeMap.getFileExtensionFromUrl(fileURIString);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				myIntent.setDataAndType(Uri.fromFile(f), mimeType);
				startActivity(myIntent);
			} catch (Exception e) {
				ConfigManager.getInstance().speak(getString(R.string.no_have_not_found_a));
				Toast.makeText(DownloadMainActivity.this, getString(R.string.no_have_not_found_a), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps an open download list in step with the provider by rerunning the stored query on each
	 * change.
	 */
	private class DownloadObserver extends ContentObserver {

		public DownloadObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Acts only while the current list holds DownloadItem entries, judged by the first
			// item; menu, operation and settings levels are ignored.
			if (mItemList.size() > 0 && (mItemList.get(0) instanceof DownloadItem)) {
				closeCursor();
				cursor = downloadManager.query(query);
				// If the query now returns no rows, step back out of the empty list.
				if (cursor.getCount() == 0) {
					notifyBackToPreviousLevel(DownloadMainActivity.this);
				} else if ((((DownloadItem) mItemList.get(0)).status == 8 || ((DownloadItem) mItemList.get(0)).status == 16)
						&& mItemList.size() == cursor.getCount()) {
					// 已完成或失败的列表条目数未变，无需刷新
				} else {
					// Otherwise the items are rebuilt from the new cursor and the adapter is told
					// to redraw.
					downloadListBuilder.doSomethingWithItemList();
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
