package com.elvator.market;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.AppUtil;
import com.elvator.common.AppUpdater;
import com.elvator.common.ConfigFileHelper;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ListTouchFormActivity.ItemListBuilder;
import com.elvator.common.ListTouchFormActivity.ListLevel;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.market.download.DownloadUris;
import com.elvator.market.providers.downloads.DownloadProvider;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMarket extends CommonListActivity implements MarketHelper.PathCallback, MarketDataLoader.LoadCallback {

	public static int marketId;

	private AppUpdater appUpdater;
	private DownloadManagerHelper downloadHelper;

	private MarketDataLoader loadTask;
	private MarketHelper.PathFetchTask auditionHandle;

	private MarketBundleItem currentApp;
	private MarketAppItem currentMusicItem;
	private MarketFileItem currentBookItem;
	private DMMarketApkInfo2 currentPackageItem;

	@SuppressLint("HandlerLeak")
	private final Handler uiHandler = new Handler();

	private final ContentObserver downloadObserver = new ContentObserver(uiHandler) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			int type = DownloadProvider.uriMatcher.match(uri);
			if (type == 2 || type == 4) {
				int id = Integer.valueOf(uri.getPathSegments().get(1));
				MarketHelper.refreshProgress(downloadHelper, id);
				mListAdapter.notifyDataSetChanged();
			}
		}
	};

	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.elvator.action.DOWNLOAD_COMPLETE"))
			{
				MarketHelper.loadDownloads(downloadHelper, AppMarket.this);
				if (mItemList.size() > 0) {
					if (mItemList.get(0) instanceof DMMarketApkInfo2 || 
							mItemList.get(0) instanceof MarketAppItem ||
							mItemList.get(0) instanceof MarketFileItem) {
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	};

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isChanged = action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED)
					|| action.equals(Intent.ACTION_PACKAGE_INSTALL)
					|| action.equals(Intent.ACTION_PACKAGE_CHANGED);
			if (isChanged){
				MarketHelper.refreshInstalledPackages(AppMarket.this);
				if (mCurrentLevel == 1) {
					listRefresher.doSomethingWithItemList();
					mListAdapter.notifyDataSetChanged();
				}
				if (mItemList.size() > 0) {
					if (mItemList.get(0) instanceof DMMarketApkInfo2) {
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	ItemListBuilder listRefresher = new ListTouchFormActivity.ItemListBuilder() {

		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			JSONObject latest = MarketDataLoader.getLatestResponse();
			if (latest != null) {
				JSONObject current = MarketDataLoader.getLatestResponse();
				try {
					parseContent(current);
				} catch (JSONException e) {
					CommonUtils.log("Util_", "------JSONException-----"+e.getMessage());
				}
				if (mCurrentLevel == 1) {
					mItemList.add(0, new CommandItem(com.elvator.support.R.string.search, getString(com.elvator.support.R.string.search)));
					addBatchUpdateItem();
					mItemList.add(new CommandItem(R.string.downloadmanager, getString(R.string.downloadmanager)));
					mItemList.add(new CommandItem(R.string.app_updata_warnning, getString(R.string.app_updata_warnning), Config.getInstance().GBool("AppUpdateWarnning", true)
							? getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close)));
				}
			} else {
				String appJSON = MarketHelper.getCachedCategoryId(0);
				if (appJSON != null)
				{
					try {
						JSONObject current = new JSONObject(appJSON);
						MarketDataLoader.addResponse(current);
						parseContent(current);
						if (mCurrentLevel == 1) {
							mItemList.add(0, new CommandItem(com.elvator.support.R.string.search, getString(com.elvator.support.R.string.search)));
							addBatchUpdateItem();
							mItemList.add(new CommandItem(R.string.downloadmanager, getString(R.string.downloadmanager)));
							mItemList.add(new CommandItem(R.string.app_updata_warnning, getString(R.string.app_updata_warnning), Config.getInstance().GBool("AppUpdateWarnning", true)
									? getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close)));
						}
					} catch (JSONException e) {
						startLoad(0);
						mItemList.add(new CommandItem(0, getString(R.string.warnofloading)));
					}
				} else {
					startLoad(0);
					mItemList.add(new CommandItem(0, getString(R.string.warnofloading)));
				}
			}
		}

	};

	private void cancelLoad() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	private void parseContent(JSONObject result) throws JSONException{
		int contentType = result.getInt("content_type");
		JSONArray array = result.getJSONArray("content");
		if (contentType == 0) {
			for (int j  = 0; j < array.length(); j++) {
				JSONObject object = (JSONObject) array.get(j);
				MarketBundleItem item = new MarketBundleItem(object, this);
				if (item.getId() != 2) {
					mItemList.add(item);
				}
			}
		} else if (contentType == 1) {
			int count = 0;
			JSONArray pNameVerCode = new JSONArray();
			List<DMMarketApkInfo2> tempArray = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject appObj = (JSONObject) array.get(i);
				DMMarketApkInfo2 item = new DMMarketApkInfo2(appObj, this);
				if (TextUtils.equals(item.getPackageName(), "com.elvator.clock")) {
					continue;
				}
				if (TextUtils.equals(item.getPackageName(), "com.elvator.dmvoice")) {
					continue;
				}
				tempArray.add(item);
				count ++;
				String pName = item.getPackageName();
				int versionCode = item.getVersionCode();
				JSONObject o = new JSONObject();
				o.put("pname", pName);
				o.put("versioncode", versionCode);
				pNameVerCode.put(o);
			}
			// keep the cached category entry in step with the apps actually listed
			if (count != currentApp.getCount()) {
				if (MarketDataLoader.getPreviousResponse() != null) {
					JSONArray categorys = MarketDataLoader.getPreviousResponse().getJSONArray("content");
					for (int i = 0; i < categorys.length(); i++) {
						JSONObject category = categorys.getJSONObject(i);
						if (TextUtils.equals(category.getString("name"), currentAppName)) {
							categorys.getJSONObject(i).put("count", pNameVerCode.length());
							categorys.getJSONObject(i).put("details", pNameVerCode);
							break;
						}
					}
				}
			}
			Collections.sort(tempArray, new Comparator<DMMarketApkInfo2>() {
				@Override
				public int compare(DMMarketApkInfo2 lhs, DMMarketApkInfo2 rhs) {
					return -(lhs.getPriority() - rhs.getPriority());
				}
			});
			mItemList.addAll(tempArray);

		} else if (contentType == 3) {
			for (int j  = 0; j < array.length(); j++) {
				JSONObject object = (JSONObject) array.get(j);
				MarketFileItem item = new MarketFileItem(object, this);
				mItemList.add(item);
			}
		} else if (contentType == 2) {
			for (int j  = 0; j < array.length(); j++) {
				JSONObject object = (JSONObject) array.get(j);
				MarketAppItem item = new MarketAppItem(object, this);
				mItemList.add(item);
			}
		}
	}

	private String currentAppName = "";
	AdapterView.OnItemClickListener mainItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mItemList.get(position) instanceof CommandItem) {
				CommandItem aCommand = (CommandItem) mItemList.get(position);
				final int res = aCommand.cmdStrId;
				if (res == R.string.app_updata_warnning) {
					boolean isWarnning = Config.getInstance().GBool("AppUpdateWarnning", true);
					Config.getInstance().PBool("AppUpdateWarnning", !isWarnning);
					ConfigManager.getInstance().prompt(getString(isWarnning ? R.string.closed : R.string.opened));
					aCommand.cmdDes = isWarnning ? getString(com.elvator.support.R.string.close) : getString(com.elvator.support.R.string.switch_on);
					mListAdapter.notifyDataSetChanged();
				} else if (res == R.string.downloadmanager) {
					MarketHelper.openDownloadManager(AppMarket.this);
				} else if (res == com.elvator.support.R.string.search) {
					InputDialog.setBackConfirm(false);
					InputDialog.openInput(AppMarket.this, getString(R.string.please_enter_search), null, null, 1,
							InputDialog.DefaultValidator, new InputDialog.IInputHandler() {

						@Override
						public void onInput(String content) {
							//过滤特殊字符
							searchApps(content.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", ""));
						}
					});
				} else if (res == R.string.dmapps_batch_update) {
					UpgradeListFragment upgradesFrag =  new UpgradeListFragment(AppMarket.this,
							downloadHelper);
				 	enter(upgradesFrag);
				}
			} else if (mItemList.get(position) instanceof MarketBundleItem) {
				final MarketBundleItem aApp = (MarketBundleItem) mItemList.get(position);
				String latestResponse = MarketHelper.getCachedCategoryId(aApp.getId());
				currentApp = aApp;
				currentAppName = aApp.getName();
				if (latestResponse != null) {
					JSONObject response;
					try {
						response = new JSONObject(latestResponse);
						MarketDataLoader.addResponse(response);
						ListLevel newLevel = new ListLevel(null, mainItemClickListener, listRefresher, listRefresher);
						newLevel.setStrings(currentAppName + getString(R.string.interface_w), currentAppName + getString(R.string.interface_w));
						notifyNewLevelEnter(AppMarket.this, newLevel);
						return;
					} catch (JSONException ignored) {}
				} else {
					if (aApp.getCount() <= 0) {
						ConfigManager.getInstance().alert(getString(R.string.no_content_in_this));
						return;
					}
				}
				startLoad(aApp.getId());
			} else if (mItemList.get(position) instanceof DMMarketApkInfo2) {
				currentPackageItem = (DMMarketApkInfo2) mItemList.get(position);
				enter(new AppOperateFragment(AppMarket.this, AppMarket.this, downloadHelper, currentPackageItem, false));
			} else if (mItemList.get(position) instanceof MarketAppItem) {
				currentMusicItem = (MarketAppItem) mItemList.get(position);
				ListLevel newLevel = new ListLevel(currentMusicItem.getActionLabels(), musicItemClickListener, null, null);
				newLevel.setStrings(getString(R.string.musicoperateview), getString(R.string.musicoperateview));
				notifyNewLevelEnter(AppMarket.this, newLevel);
			} else if (mItemList.get(position) instanceof MarketFileItem) {
				currentBookItem = (MarketFileItem) mItemList.get(position);
				ListLevel newLevel = new ListLevel(currentBookItem.getCmdStrIds(), bookItemClickListener, null, null);
				newLevel.setStrings(getString(R.string.bookoperateview), getString(R.string.bookoperateview));
				notifyNewLevelEnter(AppMarket.this, newLevel);
			}
		}

	};
	AdapterView.OnItemClickListener musicItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (MarketHelper.isFetching(auditionHandle)) {
				return;
			}
			int res = ((CommandItem) mItemList.get(position)).cmdStrId;
			switch (res) {
			case R.string.audition:
				auditionHandle = MarketHelper.startPathFetch(AppMarket.this, currentMusicItem.getId());
				break;
			case R.string.download:
				DownloadTask downloadInfo = currentMusicItem.getDownloadInfo();
				if (downloadInfo != null) {
					downloadHelper.removeDownloads(new long[] {downloadInfo.getId()});
				}
				String filename = currentMusicItem.getName();
				MarketHelper.downloadByIds(AppMarket.this, downloadHelper, filename, 2, currentMusicItem.getId(), currentAppName);
				break;
			case R.string.open_file:
				MarketHelper.playBook(AppMarket.this, currentMusicItem.getLocalFile());
				break;
			case R.string.downloaddetail:
				MarketHelper.openDownloadManager(AppMarket.this);
				break;
			case R.string.detailview:
				ContentDetailEditor.startFromContent(AppMarket.this, currentMusicItem.toString(), "");
				break;
			}
		}
	};
	AdapterView.OnItemClickListener bookItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int res = ((CommandItem) mItemList.get(position)).cmdStrId;
			switch (res) {
			case R.string.download:
				DownloadTask downloadInfo = currentBookItem.getDownloadTask();
				if (downloadInfo != null) {
					downloadHelper.removeDownloads(new long[] {downloadInfo.getId()});
				}
				String filename = currentBookItem.getName();
				MarketHelper.downloadByIds(AppMarket.this, downloadHelper, filename, 3, currentBookItem.getId(), currentAppName);
				break;
			case R.string.open_file:
				MarketHelper.openBook(AppMarket.this, currentBookItem.getApkFile());
				break;
			case R.string.downloaddetail:
				MarketHelper.openDownloadManager(AppMarket.this);
				break;
			case R.string.detailview:
				ContentDetailEditor.startFromContent(AppMarket.this, currentBookItem.toString(), "");
				break;
			}
		}
	};
	private final Handler keyHandler = new Handler();

	private void startLoad(int page) {
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			ConfigManager.getInstance().prompt(getString(R.string.warnofloading));
			return;
		}
		loadTask = MarketDataLoader.start(AppMarket.this, this, page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		marketId = AppUtil.getAppId(this, getPackageName());
		if (!MarketServiceManager.getInstance().getBound()) {
			CommonUtils.init(this);
			String configPath = this.getFilesDir().getAbsolutePath() + "/config.data";
			ConfigFileHelper.load(configPath);
			ConfigManager.getInstance().init(this);
			MarketServiceManager.getInstance().setBound(true);
		}

		ConfigManager.bindMarketService(this, MarketServiceManager.serviceConnection);

		String tip = getString(R.string.unable_to_connect_t);
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
			ConfigManager.getInstance().promptOnExit(this, tip);
			finish();
			return;
		} else {
			if (!CommonUtils.isStorageReady(this)) {
				tip = getString(R.string.there_is_no_data_ca);
				Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
				ConfigManager.getInstance().promptOnExit(this, tip);
				finish();
				return;
			} else {
				downloadHelper = new DownloadManagerHelper(getContentResolver(), getPackageName());
				MarketHelper.loadDownloads(downloadHelper, this);
			}
		}

		MarketDataLoader.clearResponses();
		ListLevel newLevel = new ListLevel(null, mainItemClickListener, listRefresher, listRefresher);
		newLevel.setStrings(getString(R.string.mainview), getString(R.string.mainview));
		notifyNewLevelEnter(this, newLevel);
		MarketHelper.refreshInstalledPackages(this);
		MarketHelper.detectSpecialRom(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("com.elvator.action.DOWNLOAD_COMPLETE");
		registerReceiver(downloadCompleteReceiver, filter);

		appUpdater = new AppUpdater(getString(com.elvator.support.R.string.app_name), "phoneapp", this);
		appUpdater.check();

		if(android.os.Build.VERSION.SDK_INT >= 30){
			if (!Environment.isExternalStorageManager()) {
				ConfirmDialog.open(this, getString(R.string.in_order_to_be_able), (isOpen) ->{
					if (isOpen){
						//跳转到开启页面
						Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, 100);
						if (MyAccessibilityService.instance != null) {
							Handler handler = MyAccessibilityService.instance.handler;
							//延时1s点击开启按钮
							handler.postDelayed(() -> {
								AccessibilityNodeHelper.clickFirstMatch(new String[]{"{\"childCount\":0,\"className\":\"android.widget.Switch\",\"index\":-1}",
										"{\"childCount\":0,\"className\":\"android.widget.CheckBox\",\"index\":-1}"});
								//延时后跳回本程序
								handler.postDelayed(() -> {
									if (Environment.isExternalStorageManager()) {
										MyAccessibilityService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
									}
								}, 1000);
							}, 1000);
						}
					}else {
						finish();
					}
				});
			}
		} else {
			boolean isHasPermission = c.l.a.b_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (!isHasPermission) {
				String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
				c.l.a.e_2.b_2 permissionRequest = c.l.a.b_2.a(this);
				permissionRequest.a(permissions);
				permissionRequest.a(110, new c.l.a.c_2() {
					@Override
					public void a(c.l.a.a_2 permissionResult) {
					}
					@Override
					public void a() {
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		cancelLoad();
		MarketHelper.cancelFetch(auditionHandle);
		if (mCurrentLevel > 1) {
			if (mItemList.size() > 0) {
				if (!(mItemList.get(0) instanceof CommandItem)) {
					MarketDataLoader.removeLatestResponse();
				}
			}
			notifyBackToPreviousLevel(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		MarketHelper.cancelFetch(auditionHandle);
		try {
			unregisterReceiver(packageReceiver);
			unregisterReceiver(downloadCompleteReceiver);
		} catch (Exception ignored) { }
		super.onDestroy();
	}

	private void searchApps(String key) {
		AsyncPostDialog requester = new AsyncPostDialog(AppMarket.this, null, getString(R.string.searching));
		requester.setHeader("type", String.valueOf(4));
		requester.setHeader("key", key);
		requester.request(MarketHelper.getStoreServer() + "market/search.do", new SearchTask(this, key));
	}

	private boolean addBatchUpdateItem() {
		int count = 0;
		for (ListItem item : mItemList) {
			if (item instanceof MarketBundleItem) {
				count += ((MarketBundleItem) item).upgradableCount;
			}
		}
		if (count > 0) {
			mItemList.add(1, new CommandItem(R.string.dmapps_batch_update, getString(R.string.dmapps_batch_update), getString(R.string.item_count, count)));
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (CommonUtils.isKeyShortcutEnabled()) {
			if (keyCode == KeyEvent.KEYCODE_STAR) {
				keyHandler.sendEmptyMessageDelayed(keyCode, 1000);
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (keyHandler.hasMessages(KeyEvent.KEYCODE_STAR)) {
					int count = 0;
					for (int i = 0; i < mItemList.size(); i++) {
						ListItem item = mItemList.get(i);
						if (item instanceof DMMarketApkInfo2) {
							DMMarketApkInfo2 info = (DMMarketApkInfo2) item;
							if (info.isUpgradable()) {
								if (info.getDownloadTask() == null) {
									MarketHelper.downloadApp(AppMarket.this, downloadHelper, info, 3);
									count ++;
								} else {
									break;
								}
							} else {
								break;
							}
						} else {
							break;
						}
					}
					ConfigManager.getInstance().alert(getString(R.string.app_s_have_been_a, count));
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(downloadObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MarketHelper.loadDownloads(downloadHelper, this);
		getContentResolver().registerContentObserver(
				DownloadUris.CONTENT_URI, true, downloadObserver);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPathFetched(String key, int type) {
		if (type == 4) {
			MarketHelper.playSongFromMarket(AppMarket.this, currentMusicItem.getName(),
					key);
		}
	}

	@Override
	public void onResponse(String key) {
		String cachedRsp = MarketHelper.getCachedCategoryId(2);
		if (cachedRsp != null) {
			try {
				JSONObject categoryRsp = new JSONObject(cachedRsp);
				List<DMMarketApkInfo2> versions = new ArrayList<>();
				try {
					JSONArray array = categoryRsp.getJSONArray("content");
					for (int i = 0; i < array.length(); i++) {
						JSONObject appObj = (JSONObject) array.get(i);
						DMMarketApkInfo2 item = new DMMarketApkInfo2(appObj, this);
						if (item.getPackageName().equals(key)) {
							versions.add(item);
						}
					}
				} catch (Exception ignored) {
				}
				if (versions.isEmpty()) {
					ConfigManager.getInstance().prompt(getString(R.string.no_historical_versi));
					return;
				}
				Collections.sort(versions, new Comparator<DMMarketApkInfo2>() {

					@Override
					public int compare(DMMarketApkInfo2 lhs, DMMarketApkInfo2 rhs) {
						return -(lhs.getVersionCode() - rhs.getVersionCode());
					}
				});
				MarketDataLoader.addResponse(new JSONObject(cachedRsp));
				ListLevel newLevel = new ListLevel(null, (parent, view, position, id) -> {
						DMMarketApkInfo2 aApp = (DMMarketApkInfo2)mItemList.get(position);
						enter(new AppOperateFragment(AppMarket.this, AppMarket.this, downloadHelper, aApp, true));
					}, () -> {
					mItemList.clear();
					mItemList.addAll(versions);
				}, () -> {
					mItemList.clear();
					mItemList.addAll(versions);
				});

				newLevel.setStrings(getString(R.string.history_version_lis), getString(R.string.history_version_lis));
				notifyNewLevelEnter(AppMarket.this, newLevel);
				return;
			} catch (JSONException ignored) {
			}
		}
		startLoad(2);
	}

	@Override
	public void onResult(int id, int result_code) {
		if (result_code == 5) {
			SearchResultActivity.startFromLastUpdate(AppMarket.this, MarketDataLoader.lastUpdateResponse, true);
		} else if (result_code >= 0 && result_code <= 3) {
			ConfigManager.getInstance().prompt(getString(R.string.loading_success));
			if (mCurrentLevel == 1 && mItemList.size() == 1 && mItemList.get(0) instanceof CommandItem) {
				listRefresher.doSomethingWithItemList();
				mListAdapter.notifyDataSetChanged();
			} else {
				if (result_code == 1  && id == 2) {
					onResponse(currentPackageItem.getPackageName());
				} else {
					ListLevel newLevel = new ListLevel(null, mainItemClickListener, listRefresher, listRefresher);
					newLevel.setStrings(currentAppName + getString(R.string.interface_w), currentAppName + getString(R.string.interface_w));
					notifyNewLevelEnter(AppMarket.this, newLevel);
				}
			}
		} else if (result_code == -2) {
			ConfigManager.getInstance().prompt(getString(R.string.the_system_is_busy));
		} else {
			startLoad(id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			if (resultCode == -1) {
				appUpdater.continueUpdate();
			}
		}else if(requestCode == 100 && android.os.Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
