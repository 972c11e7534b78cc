/*
 * Presents a spoken, list-driven menu for Wi-Fi and mobile data settings, built on
 * CommonListActivity levels. A top connection menu leads to a Wi-Fi menu, a list of scanned access
 * points and a mobile data menu, each opened with enter(); the list and mobile data pages are
 * anonymous fragments built once and reused. A broadcast receiver registered in onCreate keeps the
 * shared fields wifiState, wifiStatusText and connectedSsid current, rebuilds the scan list into
 * SettingsResultHolder and refreshes whichever page is visible, found by comparing the current
 * page by identity. Where the platform blocks direct control, the code opens system settings and
 * clicks through them with accessibility node patterns on Handler delays. onDestroy unregisters
 * the receiver and cancels the mobile data poll.
 */
package com.elvator.settings;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.InputType;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Host activity: onCreate sets wifiManager before registering the receiver, because the receiver
 * and every menu path use it, and then either jumps to a setting named in the launch intent or
 * shows the connection menu.
 */
public class WifiSettingActivity extends CommonListActivity
{
	/**
	 * Top connection menu with one Wi-Fi entry and one mobile data entry, each also paired with a
	 * SettingKey in fillSettingListItemMap.
	 */
	public static class ConnectionSettingFragment extends SettingListFragment
	{
		public ConnectionSettingFragment(CommonListActivity contextActivity)
		{
			super(contextActivity);
		}

		@Override
		public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap)
		{
			settingListItemMap.put(SettingKey.S537, new CommandItem(R.string.wifisetting, mActivity.getString(R.string.wifisetting)));
			settingListItemMap.put(SettingKey.S538, new CommandItem(R.string.threegsetting, mActivity.getString(R.string.threegsetting)));
		}

		/**
		 * For the mobile data entry, the in-app toggle page is used only when the accessibility
		 * service is running and the device either passes supportsDataSwitch or reports one of the
		 * listed manufacturer prefixes; otherwise the system settings are opened.
		 */
		@Override
		public void onCmdItemClicked(CommandItem item)
		{
			WifiSettingActivity wiActivity = (WifiSettingActivity) mActivity;
			switch (item.cmdStrId)
			{
				case R.string.wifisetting:
					ConfigManager.getInstance().speakNow(mActivity.getString(com.elvator.support.R.string.enter));
					wiActivity.showWifiSettings();
					break;
				case R.string.threegsetting:
					// The do/while(false) body runs exactly once; the return inside it leaves the
					// whole method, so showMobileDataSettings is skipped on the fallback path.
					do
					{
						MyAccessibilityService service = MyAccessibilityService.getInstance();
						String mod = CommonUtils.getManufacturer();
						// Only some devices support toggling mobile data through the accessibility service
						if (service == null || (!CommonUtils.supportsDataSwitch() && !mod.startsWith("HUAWEI") && !mod.startsWith("Xiaomi") && !mod.startsWith("HONOR")))
						{
							wiActivity.openMobileNetworkSettings();
							return;
						}
						wiActivity.showMobileDataSettings(service);
					} while (false);
					break;
			}
		}

		@Override
		public String getPromptText()
		{
			return mActivity.getString(R.string.connectionsetting_w);
		}

	}

	static class WifiStatusHelper
	{
		/**
		 * Chooses the status array without an SSID slot when connectedSsid is null, and the one
		 * with it otherwise, then indexes it by the DetailedState ordinal. Returns null when the
		 * ordinal is past the end of the array or the entry is empty; callers read null as nothing
		 * to announce. For example, an ordinal of 6 with a 6-entry array gives null.
		 */
		static String getStatusText(Context context, String connectedSsid,
				NetworkInfo.DetailedState detailedState)
		{
			String[] statusStrings = context.getResources().getStringArray(
					connectedSsid == null ? R.array.wifi_status : R.array.wifi_status_with_ssid);
			int state = detailedState.ordinal();
			if (state >= statusStrings.length || statusStrings[state].length() == 0)
				return null;
			return String.format(statusStrings[state], connectedSsid);
		}
	}

	/**
	 * Wi-Fi menu: on/off toggle showing the current status, the access point list, and a shortcut
	 * into the system Wi-Fi settings.
	 */
	public static class WifiSettingFragment extends SettingListFragment
	{
		public WifiSettingFragment(CommonListActivity contextActivity) {
			super(contextActivity);
		}

		@Override
		public void fillListView(List<ListItem> data) {
			// The status is captured when the list is built, and the spoken lambda captures the
			// same value, so both only change after refreshFragment rebuilds the list, which the
			// receiver and updateConnectionStatus do.
			String status = (((WifiSettingActivity) mActivity).wifiStatusText);
			CommandItem wifiOnOffItem = new CommandItem(R.string.wifionoff, mActivity.getString(R.string.wifionoff), status != null ? status : "");
			wifiOnOffItem.iInstantUpdate = () -> mActivity.getString(R.string.wireless_network) + (status != null ? status : "");
			data.add(wifiOnOffItem);
			data.add(new CommandItem(R.string.wifiaplist, mActivity.getString(R.string.wifiaplist)));
			data.add(new CommandItem(R.string.system_wlan_setting, mActivity.getString(R.string.system_wlan_setting)));
		}

		@Override
		public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
			// Only the access point list has a SettingKey here; handleSettingIntent delays entry
			// for S539 by one second.
			settingListItemMap.put(SettingKey.S539, new CommandItem(R.string.wifiaplist, mActivity.getString(R.string.wifiaplist)));
		}

		@Override
		public void onCmdItemClicked(CommandItem item) {
			WifiSettingActivity wiActivity = (WifiSettingActivity) mActivity;
			switch (item.cmdStrId) {
				case R.string.wifionoff:
					// Reads the live state instead of the receiver-maintained field so the toggle
					// acts on the current state even if a broadcast has not arrived yet.
					wiActivity.wifiState = wiActivity.wifiManager.getWifiState();
					if (wiActivity.wifiState == WifiManager.WIFI_STATE_ENABLING) {
						ConfigManager.getInstance().speakNow(mActivity.getString(R.string.wireless_network_is));
					} else if (wiActivity.wifiState == WifiManager.WIFI_STATE_DISABLING) {
						ConfigManager.getInstance().speakNow(mActivity.getString(R.string.the_wireless_networ));
					}
					else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						if (wiActivity.wifiState == WifiManager.WIFI_STATE_DISABLED) {
							if (MyAccessibilityService.instance != null) {
								// Confirm the system permission prompt that may appear when enabling Wi-Fi
								wiActivity.handler.postDelayed(() -> AccessibilityNodeHelper.clickNodeFromRoot(OKNODE, true, new int[0]), 500);
			}
			new Thread() {
				public void run() {
					wiActivity.wifiManager.setWifiEnabled(true);
				}
			}.start();
				ConfigManager.getInstance().speakNow(mActivity.getString(R.string.wireless_network_is));
			}
		else if (wiActivity.wifiState == WifiManager.WIFI_STATE_ENABLED) {
			wiActivity.wifiManager.setWifiEnabled(false);
			ConfigManager.getInstance().speakNow(mActivity.getString(R.string.the_wireless_networ));
		}
		else {
			ConfigManager.getInstance().speakNow(mActivity.getString(R.string.wireless_network_co));
		}
	} else {
							// From Android 10 on, the toggle goes through the system settings
							// screen, which needs the accessibility service; without it the user
							// is asked to turn it on and nothing else happens.
							if (MyAccessibilityService.getInstance() == null) {
								ConfigManager.getInstance().speak(mActivity.getString(R.string.please_turn_on_poin));
								return;
							}
							try {
								Intent settingLanIntent = new Intent();
								settingLanIntent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
								settingLanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								mActivity.startActivity(settingLanIntent);

								// From Android 10 apps cannot toggle Wi-Fi directly, so the switch in the system settings is clicked instead
								new Thread() {
									public void run() {
										try {
											// Runs on a background thread so the two-second wait
											// for the system Wi-Fi screen to appear does not block
											// the UI.
											Thread.sleep(2000);
											// Tries the CheckBox pattern and then the Switch
											// pattern; if neither matches, views not marked
											// important are included for one more attempt, and
											// then the setting is put back to the SuperReading
											// preference so the user's choice is kept.
											if (!AccessibilityNodeHelper.clickFirstMatch(new String[] { "{\"childCount\":0,\"className\":\"android.widget.CheckBox\",\"index\":-1}", "{\"childCount\":0,\"className\":\"android.widget.Switch\",\"index\":-1}" }))
											{
												MyAccessibilityService.getInstance().appController.setIncludeNotImportantViews(true);
												AccessibilityNodeHelper.clickFirstMatch(new String[] { "{\"childCount\":0,\"className\":\"android.widget.CheckBox\",\"index\":-1}", "{\"childCount\":0,\"className\":\"android.widget.Switch\",\"index\":-1}" });
												boolean superReading = Config.getInstance().GBool("SuperReading", false);
												MyAccessibilityService.getInstance().appController.setIncludeNotImportantViews(superReading);
											}
											// After a short pause the settings screen is closed
											// and the result is spoken from isWifiEnabled, so the
											// announcement reflects what actually happened rather
											// than what was attempted.
											Thread.sleep(500);
											MyAccessibilityService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);// 关闭网络设置
											SpeakServiceForApp.speakNowToEnd(wiActivity.wifiManager.isWifiEnabled() ?
													WifiSettingFragment.this.mActivity.getString(R.string.wireless_network_opened) :
													WifiSettingFragment.this.mActivity.getString(R.string.wireless_network_closed));
										} catch (Exception ignored) {
										}
									}
								}.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					break;
				case R.string.wifiaplist:
					do {
						ConfigManager.getInstance().speakNow(mActivity.getString(com.elvator.support.R.string.enter));
						// The location check runs first unless the device skips it;
						// ensureLocationEnabled opens the location settings when both providers
						// are off. When this page was entered directly at level 0, each failure
						// path finishes the activity instead of leaving an empty menu.
						if (!CommonUtils.skipLocationCheck() && !wiActivity.ensureLocationEnabled()) {
							ConfigManager.getInstance().speakNow(mActivity.getString(R.string.location_service_mu));
							if (mActivity.mCurrentLevel == 0) {
								mActivity.finish();
							}
							break;
						}
						// Uses the wifiState field set by the receiver or by the toggle;
						// refreshWifiList returns false only when CommonUtils.appContext is null.
						if (wiActivity.wifiState == WifiManager.WIFI_STATE_ENABLED) {
							if (wiActivity.refreshWifiList())
							{
								wiActivity.showWifiList();
								// On devices flagged by shouldPollScanResults, the list is
								// rechecked every second until scan results appear; see
								// wifiListRefresher.
								if (CommonUtils.shouldPollScanResults()) {
									wiActivity.handler.postDelayed(wiActivity.wifiListRefresher, 1000);
								}
								break;
							}
							else {
								ConfigManager.getInstance().speakNow(mActivity.getString(R.string.no_scan_to_connecti));
								if (mActivity.mCurrentLevel == 0) {
									mActivity.finish();
								}
							}
						}
						else {
							ConfigManager.getInstance().speakNow(mActivity.getString(R.string.wireless_network_no));
							if (mActivity.mCurrentLevel == 0) {
								mActivity.finish();
							}
						}
					} while (false);
					break;
				case R.string.system_wlan_setting:
					// Opens the system Wi-Fi screen in a fresh task; if it cannot be started, the
					// failure is spoken.
					try {
						Intent settingLanIntent = new Intent();
						settingLanIntent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
						settingLanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mActivity.startActivity(settingLanIntent);
					} catch (Exception e) {
						Fusion.syncTTS(mActivity.getString(R.string.failed_to_open));
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public String getPromptText() {
			return mActivity.getString(R.string.wifisetting_w);
		}
	}

	/**
	 * Last known Wi-Fi state, written by the receiver and by the toggle, and read by the access
	 * point list and updateConnectionStatus.
	 */
	private int wifiState;
	/**
	 * selectedSsid and securityType carry the chosen network from the list click to
	 * onActivityResult or to the password callback.
	 */
	private String selectedSsid;
	private int securityType;
	/**
	 * Stays null until the first Wi-Fi state broadcast; the Wi-Fi menu then shows an empty status.
	 */
	private String wifiStatusText = null;

	private CommonListFragment wifiListFragment;
	private CommonListFragment mobileDataFragment;
	private WifiSettingFragment wifiSettingFragment;

	/**
	 * SSID of the current connection with its surrounding quotes removed; it marks the connected
	 * entry in the list and makes a click on that entry offer to disconnect instead of connect.
	 */
	private String connectedSsid;

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				// A missing extra falls back to WIFI_STATE_UNKNOWN and therefore to the error
				// text.
				wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				switch (wifiState)
				{
					case WifiManager.WIFI_STATE_DISABLING:
						wifiStatusText = context.getString(R.string.closing);
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						wifiStatusText = context.getString(R.string.closed);
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						wifiStatusText = context.getString(R.string.opening);
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						wifiStatusText = context.getString(R.string.opened);
						// Starting a scan as soon as Wi-Fi is on leads to a SCAN_RESULTS_AVAILABLE
						// broadcast, which fills the access point list.
						wifiManager.startScan();
						break;
					default:
						wifiStatusText = context.getString(R.string.error);
						break;

				}

				// Only the visible page is refreshed and announced; other pages pick up the shared
				// fields the next time they are built.
				CommonListLevel commonListLevel = getCurrentLevel();
				if (commonListLevel != null)
				{
					if (commonListLevel.getCurrentPage() == wifiSettingFragment)
					{
						ConfigManager.getInstance().speak(context.getString(R.string.wireless_network) + wifiStatusText);
						wifiSettingFragment.refreshFragment();
					}
					else if (commonListLevel.getCurrentPage() == wifiListFragment)
					{
						if (refreshWifiList())
						{
							ConfigManager.getInstance().speak(context.getString(R.string.wireless_network) + wifiStatusText);
							wifiListFragment.refreshFragment();
						}
					}
				}

			}
			else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
			{
				CommonUtils.log("UtilBug", "Got SUPPLICANT_STATE_CHANGED_ACTION from " + "settings");
				// The supplicant state is turned into a DetailedState so both supplicant and
				// network broadcasts share one update path.
				updateConnectionStatus(WifiInfo.getDetailedStateOf((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE)));
			}
			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				CommonUtils.log("UtilBug", "Got NETWORK_STATE_CHANGED_ACTION from " + "settings");
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				updateConnectionStatus(info.getDetailedState());
			}
			else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
			{
				// Scan results are always stored, but the list is only redrawn when it is the
				// current page.
				refreshWifiList();
				CommonListLevel scanLevel = getCurrentLevel();
				if (scanLevel != null && wifiListFragment != null && scanLevel.getCurrentPage() == wifiListFragment)
					wifiListFragment.refreshFragment();
			}
		}
	};

	/**
	 * The fragment is created on the first call, and its callbacks keep using the service passed
	 * on that call.
	 */
	private void showMobileDataSettings(final MyAccessibilityService service) {
		if (mobileDataFragment == null) {
			mobileDataFragment = new CommonListFragment(this) {
				@Override
				public void fillListView(List<ListItem> data) {
					// Records the service and the data state at build time so mobileDataRefresher
					// can tell when the state has changed; the first label offers to disable when
					// data is on and to enable when it is off.
					WifiSettingActivity.this.accessibilityService = service;
					WifiSettingActivity.this.mobileDataOn = service.isMobileDataEnabled();
					data.add(new CommandItem(0, WifiSettingActivity.this.getString(R.string.mobile_network) + " " + (WifiSettingActivity.this.mobileDataOn ? WifiSettingActivity.this.getString(R.string.disable) : WifiSettingActivity.this.getString(R.string.enable))));
					data.add(new CommandItem(1, WifiSettingActivity.this.getString(R.string.mobile_network_sett_2)));
				}

				@Override
				public void onCmdItemClicked(CommandItem cmd) {
					switch (cmd.cmdStrId) {
						case 0:
							// After the toggle, the first check is made at 2 s, then up to three
							// more follow one second apart: with retryCount 3 the checks run at 2,
							// 3, 4 and 5 s, and the polling stops once the state differs or the
							// count reaches 0.
							ShortcutHandler.getInstance().executeShortcut(service, STFuntions.SWITCH_ONOFF_DATA_NETWORK);
							WifiSettingActivity.this.retryCount = 3;
							WifiSettingActivity.this.handler.postDelayed(WifiSettingActivity.this.mobileDataRefresher, 2000);
							return;
						case 1:
							WifiSettingActivity.this.openMobileNetworkSettings();
							return;
						default:
							return;
					}
				}

				@Override
				public String getPromptText() {
					return WifiSettingActivity.this.getString(R.string.mobile_network_sett_1);
				}
			};
		}
		enter(mobileDataFragment);
	}

	/**
	 * retryCount, mobileDataOn and accessibilityService are shared between the mobile data
	 * fragment and mobileDataRefresher.
	 */
	private int retryCount = 0;
	private boolean mobileDataOn;
	private MyAccessibilityService accessibilityService;
	/**
	 * Guards onDestroy so unregisterReceiver is called only after registration succeeded.
	 */
	private boolean receiverRegistered = false;
	// Polls until the mobile data state changes, then refreshes the list
	private Runnable mobileDataRefresher = new Runnable() {

		// Stops as soon as the mobile data page is no longer current, so a pending check never
		// refreshes a page the user has left.
		public void run() {
			CommonListLevel level = WifiSettingActivity.this.getCurrentLevel();
			if ((level != null) && (level.getCurrentPage() == WifiSettingActivity.this.mobileDataFragment)) {
				boolean state = WifiSettingActivity.this.accessibilityService.isMobileDataEnabled();
				if (state != WifiSettingActivity.this.mobileDataOn) {
					WifiSettingActivity.this.mobileDataFragment.refreshFragment();
				} else if (WifiSettingActivity.this.retryCount > 0) {
					WifiSettingActivity.this.retryCount--;
					WifiSettingActivity.this.handler.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Created with the activity, so every posted runnable runs on the thread that created it
	 * rather than a worker thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable wifiListRefresher = new Runnable()
	{
		@Override
		public void run()
		{
			// Clears pending copies of itself so a second postDelayed from the list click cannot
			// stack a parallel polling chain.
			handler.removeCallbacks(this);
			CommonListLevel commonListLevel = getCurrentLevel();
			// Polls every second while the list page is visible and the stored list is empty;
			// leaving the page ends the chain.
			if (commonListLevel != null && (commonListLevel.getCurrentPage() == wifiListFragment))
			{
				refreshWifiList();
				List<SignalListItem> items = SettingsResultHolder.getInstance().getItems();
				if (items != null && !items.isEmpty())
				{
					wifiListFragment.refreshFragment();
				}
				else
				{
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Builds the access point list that the list fragment and wifiListRefresher read from
	 * SettingsResultHolder. Results are sorted by signal bucket, strongest first; entries with a
	 * null or empty SSID or an [IBSS] capability are dropped, and each SSID is kept only once, at
	 * its first and strongest position. The connected network shows wifiStatusText in place of its
	 * security label. When the scan list is null, an empty list is stored. Returns false only when
	 * appContext is null.
	 */
	private boolean refreshWifiList()
	{
		if (CommonUtils.appContext == null) return false;
		String[] capabilityStrings = mContext.getResources().getStringArray(R.array.wifi_security);
		String[] signalStrengthStrings = mContext.getResources().getStringArray(R.array.wifi_signal);
		List<ScanResult> newResults = wifiManager.getScanResults();
		ArrayList<SignalListItem> signalList = new ArrayList<>();
		if (newResults != null) {
			// Strongest signal first
			Collections.sort(newResults, (lhs, rhs) -> Integer.compare(toSignalLevel(rhs.level), toSignalLevel(lhs.level)));
			HashSet<String> usedSsids = new HashSet<>();
			for (ScanResult result : newResults) {
				if ((result.SSID != null) && (result.SSID.length() != 0) && (!result.capabilities.contains("[IBSS]")) && (usedSsids.add(result.SSID))) {
					if ((connectedSsid != null) && (connectedSsid.length() > 0)) {
						signalList.add(new SignalListItem(result.SSID, connectedSsid.equals(result.SSID) ? wifiStatusText : capabilityStrings[SettingsHelper.getSecurityType(result.capabilities)], signalStrengthStrings[(toSignalLevel(result.level))]));
					} else {
						signalList.add(new SignalListItem(result.SSID, capabilityStrings[SettingsHelper.getSecurityType(result.capabilities)], signalStrengthStrings[(toSignalLevel(result.level))]));
					}
				}

			}

		}

		SettingsResultHolder.getInstance().setItems(signalList);
		return true;
	}

	/**
	 * Maps an RSSI to one of four buckets, 0 to 3, with calculateSignalLevel; Integer.MAX_VALUE is
	 * treated as no reading and returns -1, which sorts below every real bucket.
	 */
	private int toSignalLevel(int rssi) {
		if (rssi == Integer.MAX_VALUE)
			return -1;
		return WifiManager.calculateSignalLevel(rssi, 4);
	}

	private void updateConnectionStatus(NetworkInfo.DetailedState state)
	{
		// Ignored unless Wi-Fi is enabled, so stray supplicant or network broadcasts during
		// shutdown do not produce an announcement.
		if (state == null || wifiState != WifiManager.WIFI_STATE_ENABLED)
			return;

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null)
			return;

		String rawSsid = wifiInfo.getSSID();
		// getSSID returns the name in double quotes, for example "\"Home\"", which becomes Home;
		// the length check stops a lone quote character from being cut to an empty string.
		connectedSsid = (rawSsid != null && rawSsid.length() > 1 && rawSsid.startsWith("\"") && rawSsid.endsWith("\"")) ? rawSsid.substring(1, rawSsid.length() - 1) : rawSsid;
		// A completed supplicant handshake is reported as CONNECTED, whatever DetailedState the
		// broadcast carried.
		if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
			state = NetworkInfo.DetailedState.CONNECTED;
		wifiStatusText = WifiStatusHelper.getStatusText(mContext, connectedSsid, state);
		CommonListLevel commonListLevel = getCurrentLevel();
		if (commonListLevel != null)
		{
			if (commonListLevel.getCurrentPage() == wifiSettingFragment)
			{
				if (wifiStatusText != null)
				{
					ConfigManager.getInstance().speak(getString(R.string.wireless_network) + wifiStatusText);
					wifiSettingFragment.refreshFragment();
				}
			}
			else if (commonListLevel.getCurrentPage() == wifiListFragment)
			{
				if (wifiStatusText != null && refreshWifiList())
				{
					ConfigManager.getInstance().speak(getString(R.string.wireless_network) + wifiStatusText);
					wifiListFragment.refreshFragment();
				}
			}
		}

	}

	private boolean ensureLocationEnabled()
	{
		// Before Android N the check is skipped. From N on, one enabled provider, GPS or network,
		// is enough; otherwise the location settings screen is opened and false is returned even
		// if opening it fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean flag1 = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean flag2 = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (flag1 || flag2)
				return true;
		}
		else
		{
			return true;
		}

		try
		{
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.Settings$LocationSettingsActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private void showWifiList()
	{
		if (wifiListFragment == null)
		{
			wifiListFragment = new CommonListFragment(this)
			{
				@Override
				public void fillListView(List<ListItem> data)
				{
					List<SignalListItem> items = SettingsResultHolder.getInstance().getItems();
					if (items != null)
					{
						data.addAll(items);
					}
				}

				@Override
				public void onDataItemClicked(ListItem item)
				{
					// Security is derived from the item's value through the same helper used on
					// scan capabilities. The connected network gets a disconnect confirmation
					// (request 8), type 0 gets a connect confirmation (request 7), and any other
					// type asks for a password and connects straight from the input callback.
					SignalListItem sli = (SignalListItem) item;
					selectedSsid = sli.name;
					securityType = SettingsHelper.getSecurityType(sli.value);
					Intent intent;
					if (connectedSsid != null && connectedSsid.equals(selectedSsid))
					{
						intent = new Intent(WifiSettingActivity.this.getApplication(), com.elvator.common.DialogActivity.class);
						intent.putExtra("PromptString", WifiSettingActivity.this.getString(R.string.are_you_sure_disconnect_hotspot, selectedSsid));
						WifiSettingActivity.this.startActivityForResult(intent, 8);
					}
					else if (securityType == 0)
					{
						intent = new Intent(WifiSettingActivity.this.getApplication(), com.elvator.common.DialogActivity.class);
						intent.putExtra("PromptString", WifiSettingActivity.this.getString(R.string.are_you_sure_connect_wifi) + selectedSsid
								+ WifiSettingActivity.this.getString(R.string.network));
						WifiSettingActivity.this.startActivityForResult(intent, 7);
					}
					else
					{
						InputDialog.openInput(WifiSettingActivity.this, WifiSettingActivity.this.getString(R.string.please_enter_the_wi), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputDialog.DefaultValidator, (input) -> {
							SettingsHelper.connectWifi(WifiSettingActivity.this, selectedSsid, input, securityType);
						});
					}
				}

				@Override
				public String getPromptText()
				{
					return WifiSettingActivity.this.getString(R.string.wifiaplist_w);
				}
			};
		}

		enter(wifiListFragment);
	}

	private void openMobileNetworkSettings() {
		try {
			// Opens the system settings root in a fresh task; the runnable below then navigates to
			// the mobile network entry when accessibility is on.
			Intent intent = new Intent("android.settings.SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			if (CommonUtils.isAccessibilityEnabled(mContext)) {
				// Scrolls the system settings list until the mobile network entry is found, then opens it
				handler.postDelayed(new Runnable()
				{

					int step = 0;
					int retryCount = 3;

					public void run() {
						// Search text is the mobile network label with " network" removed; for
						// example a label "Mobile network" becomes "Mobile".
						String net = WifiSettingActivity.this.getString(R.string.mobile_network).replace(" network", "");
						switch (step) {
							case 0:
								// Step 0: if the entry is found and clicked, step 1 runs 500 ms
								// later. Otherwise the settings list is scrolled and the search
								// repeats after 500 ms, for at most three scrolls and four
								// searches in total. It stops early if the list cannot be found or
								// the scroll fails.
								if (AccessibilityNodeHelper.clickNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":false,\"text\":\"" + net + "\"}", false, new int[] { -1 })) {
									step += 1;
								} else {
									if (retryCount <= 0) {
										return;
									}
									retryCount -= 1;

									AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findNodeFromRoot(WifiSettingActivity.RECYCLERVIEW, false);
									if (node == null) {
										return;
									}
									boolean isSuccess = node.performAction(8192);
									AccessibilityNodeInfoUtils.recycleNodes(new AccessibilityNodeInfoCompat[] { node });
									if (!isSuccess) {
										return;
									}
								}
								handler.postDelayed(this, 500);
								return;
							case 1:
								// Step 1 clicks the entry a second time unless the last foreground
								// package is already the phone app, which means the first click
								// has opened the page.
								if (!TextUtils.equals("com.android.phone", MyAccessibilityService.getLastPackageName()))
									AccessibilityNodeHelper.clickNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":false,\"text\":\"" + net + "\"}", false, new int[] { -1 });
								break;
						}
					}
				}, 500);
			}
		} catch (Exception e) {
			ConfigManager.getInstance().speak(getString(R.string.sorry_unable_to_en));
		}
	}

	private void showWifiSettings()
	{
		if (wifiSettingFragment == null)
		{
			wifiSettingFragment = new WifiSettingFragment(this);
		}

		enter(wifiSettingFragment);
	}

	/**
	 * Entry point when the launch intent names no setting, or naming one fails.
	 */
	protected void showDefaultLevel()
	{
		enter(new ConnectionSettingFragment(this));
	}

	/**
	 * Reads a SettingKey name and a fragment class from the launch intent and builds the fragment
	 * through its CommonListActivity constructor. Any failure, such as an unknown key name, a
	 * missing class or a missing constructor, is caught and returns false so onCreate falls back
	 * to the default menu. For S539 the entry is delayed by one second and mEnterString is set
	 * first.
	 */
	protected boolean handleSettingIntent()
	{
		final Intent intent = getIntent();
		String settingKeyTag = intent.getStringExtra("setting_name");
		if (settingKeyTag != null)
		{
			try
			{
				SettingKey key = SettingKey.valueOf(settingKeyTag);
				final Class<?> firstFragClass = (Class<?>) intent.getSerializableExtra("fragment_class_name");
				final SettingListFragment fragment =
						(SettingListFragment) firstFragClass.getConstructor(CommonListActivity.class).newInstance(this);
				if (key == SettingKey.S539) {
					mEnterString = getString(R.string.wireless_network_ac);
					handler.postDelayed(() -> fragment.enterSetting(key), 1000);
				} else {
					fragment.enterSetting(key);
				}
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 8 is the disconnect confirmation and request 7 the connect confirmation for an
		// open network, which connects with an empty password; a cancelled dialog is only spoken,
		// and a confirmed one also returns to the previous level.
		if (requestCode == 8)
		{
			if (resultCode != RESULT_OK)
				ConfigManager.getInstance().speakNow(getString(R.string.unset));
			else
			{
				SettingsHelper.disconnectWifi(mContext);
				notifyBackToPreviousLevel(this);
			}
		}
		else if (requestCode == 7)
		{
			if (resultCode != RESULT_OK)
				ConfigManager.getInstance().speakNow(getString(R.string.unconnect));
			else
			{
				SettingsHelper.connectWifi(WifiSettingActivity.this, selectedSsid, "", securityType);
				notifyBackToPreviousLevel(this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// At level 1 the default back behaviour applies; at any other level back is spoken and the
		// activity moves up one level instead.
		if (mCurrentLevel == 1)
			super.onBackPressed();
		else
		{
			ConfigManager.getInstance().speakNow(getString(R.string.back));
			notifyBackToPreviousLevel(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.wifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		try {
			// The filter covers the Wi-Fi state, supplicant, network and scan broadcasts, which
			// are the four branches handled by wifiReceiver.
			this.intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

			this.intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

			this.intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

			this.intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(this.wifiReceiver, this.intentFilter);
			this.receiverRegistered = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// A setting named in the intent takes priority over the default connection menu.
		if (!handleSettingIntent())
			showDefaultLevel();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when registration succeeded, and clears the flag afterwards.
		if (this.receiverRegistered) {
			this.mContext.unregisterReceiver(this.wifiReceiver);
			this.receiverRegistered = false;
		}
		// Cancels any pending mobile data check so it cannot run after the activity is gone.
		this.handler.removeCallbacks(this.mobileDataRefresher);
		super.onDestroy();
	}

	/**
	 * Node pattern for the button clicked 500 ms after Wi-Fi is enabled before Android 10.
	 */
	private static final String OKNODE = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"matcheWithEquals\":true,\"text\":\"允许\"}";

	/**
	 * Node pattern for the settings list that is scrolled while searching for the mobile network
	 * entry.
	 */
	private static final String RECYCLERVIEW = "{\"childCount\":2147483647,\"className\":\"androidx.recyclerview.widget.RecyclerView\",\"index\":-1,\"matcheWithEquals\":false}";

	private IntentFilter intentFilter;

	/**
	 * Set in onCreate and used by the toggle, the receiver, refreshWifiList and
	 * updateConnectionStatus.
	 */
	private WifiManager wifiManager;
}
