/*
 * Shows the service's shortcut overlays, either a number-entry screen or a list menu, as
 * full-screen windows added through WindowManager, and runs the chosen shortcut after closing
 * them. Both show methods save the last package and screen names, disable reading and push their
 * window onto overlayViews. closeMenu pops every window, restores those names and may re-enable
 * reading. Key events reach the shown view through onKeyEvent, and picks post the shortcut on the
 * shared Handler after a per-function delay. A MenuCallback fills the list and handles picks;
 * ShortcutMenuCallback builds the shortcut and OCR menus from saved config.
 */
package com.elvator.phoneapp.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.gesture.shortcut.GestureMapper;
import app.gesture.shortcut.ShortcutMenuConfig;
import app.gesture.shortcut.ShortcutMenuConfig.MenuType;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.ListItemView;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.EffectPlayer;
import com.elvator.phoneapp.InputServiceHelper;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SettingsTable;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.screenshott.NavOverlay;
import com.elvator.settings.subsettings.NewGestureManager;
import com.elvator.settings.subsettings.RecognitionSettingsActivity;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STMenuListItem;
import com.elvator.shortcut.bean.STNumListItem;
import com.google.android.marvin.utils.Role;
import com.iflytek.tts.TtsService.Tts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One shared instance that is also the item-click listener of the list it shows, so menuItems must
 * stay in step with the list's data.
 */
public class ShortcutMenuManager implements AdapterView.OnItemClickListener {
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that loads this
	 * class; both show methods clear all its pending work.
	 */
	private static final Handler handler = new Handler();
	private static ShortcutMenuManager instance;

    /**
     * Overlay windows currently added to WindowManager; non-empty means a menu is on screen, and
     * every show or close empties it before anything else is added.
     */
    private final LinkedList<LinearLayout> overlayViews = new LinkedList<LinearLayout>();
    private ShortcutNumInputView numberInputView;
    private CommonGestureListView listView;
    /**
     * Function picked from the menu; set before closeMenu so its reading check can see it, and
     * read again when the delayed runnable fires.
     */
    private STFuntions currentFunction;
    /**
     * Backing data for the list; positions from onItemClick and from the enter touch action index
     * into it.
     */
    private final List<ListItem> menuItems = new ArrayList<ListItem>();
	private MyAccessibilityService service;
	/**
	 * Saved when a menu is shown and written back by closeMenu.
	 */
	private String savedPackageName;
	private String savedFocusedName;
	/**
	 * Set through setActivity; closeMenu finishes it and drops the reference.
	 */
	private LaunchHelper activity;
	/**
	 * True right after a menu is shown and until the first event that is not a key-up; while true,
	 * key-ups reaching onKeyEvent are not consumed.
	 */
	private boolean keyHandled = true;

	/**
	 * Falls back to an empty string when the lookup throws for any reason, such as a package that
	 * is not installed.
	 */
	public static String getAppLabel(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds the shortcut or OCR menu from saved config and runs the picked function through
	 * ShortcutHandler.
	 */
	private static class ShortcutMenuCallback extends MenuCallback {
		private final MyAccessibilityService service;
		private final boolean screenReaderOn;
		private final MenuType menuType;

		private final ShortcutMenuConfig menuLoader = new ShortcutMenuConfig();

		private ShortcutMenuCallback(MyAccessibilityService service, MenuType menuType) {
			this.service = service;
			// Sampled once at construction; a later change of the current package does not affect
			// which items load.
			this.screenReaderOn = service.isCurrentPackageWhitelisted();
			this.menuType = menuType;
		}

		@Override
		public void onCommandItemClick(CommandItem item) {
			// Ids match the command items appended at the end of fillItems: 1 for the OCR menu, 2
			// for the shortcut menu.
			switch (item.cmdStrId) {
			case 1:
				final Intent intent = new Intent(service, RecognitionSettingsActivity.class);
				LaunchHelper.launchIntent(service, intent);
				return;
			case 2:
	            ShortcutMenuSettingActivity.launchSettings(service, false);
				break;
			}
		}

		@Override
		public void onListItemSelected(ListItem item) {
			// OCR picks are dropped while speech is still playing; other picks stop speech first,
			// then execute.
			if (menuType == MenuType.OcrMenu && EffectPlayer.isTtsBusy()) {
				return;
			}
			final STFuntions fun = ((STMenuListItem) item).getFun();
			SpeakServiceForApp.stopSpeaking();
			ShortcutHandler.getInstance().executeShortcut(service, fun);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void fillItems(List<ListItem> menuItems) {
			// Each menu type has its own config key for its saved item list and, with a suffix,
			// for its upgrade version.
			String itemType = menuLoader.getConfigKey(menuType);
	        int lastVersion = Config.getInstance().GInt(itemType + "_lastUpgradeVersion", 0);
	        // A newer menu layout version discards the saved item order
	        if (lastVersion < menuType.getOrder()) {
	        	// Example: a stored version of 0 and a menu order of 3 stores 3 and clears the
	        	// saved list, so the load below receives null.
	        	Config.getInstance().PInt(itemType + "_lastUpgradeVersion", menuType.getOrder());
	        	Config.getInstance().PString(itemType, null);
	        }

	        final String savedItems = Config.getInstance().GString(itemType, null);
			List<STMenuListItem> loadedItems = null;
	        // Only the shortcut menu passes screenReaderOn to the loader.
	        switch (menuType) {
	        case OcrMenu:
	        	loadedItems = menuLoader.loadMenuItems(savedItems, false);
	        	break;
			case ShortcutMenu:
				loadedItems = menuLoader.loadValidMenuItems(screenReaderOn, savedItems, false);
				break;
			}

			// Removal goes through the iterator so items can be dropped mid-loop. It drops
			// disabled items, the verification-code item when no code is available, and the
			// accessibility-volume item below API 26 or while the service is inactive. It also
			// drops the scene-TTS item when the Tts check returns true.
			for (final Iterator<STMenuListItem> it = loadedItems.iterator(); it.hasNext(); ) {
	        	STMenuListItem item = it.next();

	        	if (!item.isEnable() || (item.getFun() == STFuntions.INSERT_VERIFICATION_CODE
	        			&& TextUtils.isEmpty(InputServiceHelper.getVerificationCode(service)))
	        			|| (item.getFun() == STFuntions.ADJUST_ACCESSIBILITY_VOLUME
	        				&& (Build.VERSION.SDK_INT < 26 || !MyAccessibilityService.isServiceActive()))
						|| (item.getFun() == STFuntions.SETUP_APP_SCENCE_TTS && Tts.Dm_c())) {
	        		it.remove();
	        		continue;
	        	}
	        	if (item.getFun() == STFuntions.SEEKBAR_SET_PROGRESS) {
	    			final AccessibilityNodeInfoCompat cursor = service.cursorController.getCursor();
	    			try {
	    				// Only offered while the cursor is on a seek bar
	    				if (Role.getRole(cursor) != 10) {
	    					it.remove();
	    				}
	    			} finally {
	    				// Placed in finally so this call runs even if the role check throws.
	    				com.googlecode.eyesfree.utils.d_2.a(new AccessibilityNodeInfoCompat[]{cursor});
	    			}
	    		}
	        }

	        // Switch items get their current on or off state as status, and the scene-TTS item
	        // gets the last app's label. Any other function is skipped by continue and keeps its
	        // status unset.
	        for (STMenuListItem item : loadedItems) {
	        	Object status = null;

				switch (item.getFun()) {
				case SWITCH_ONOFF_SCREEN_ROTATION:
					status = ShortcutHandler.getInstance().getAutoRotation(service) == 1? true:false;
					break;
				case SWITCH_ONOFF_STREAM_ACCESSIBILITY:
					status = MyAccessibilityService.isServiceVolumeEnabled();
					break;
				case SWITCH_ONOFF_FLIGHT_MODE:
					// Any non-zero value of the airplane setting counts as on.
					status = Settings.System.getInt(service.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0) != 0;
					break;
				case SWITCH_ONOFF_SCREEN_DIM:
					status = service.isDimEnabled();
					break;
				case SWITCH_ONOFF_FLASHLIGHT:
					status = service.checkHelperReady();
					break;
				case SWITCH_ONOFF_IMAGE_REPORT:
					status = Config.getInstance().GBool("ReadImageInfo", false);
					break;
				case SWITCH_ONOFF_BUTTON_REPORT:
					status = Config.getInstance().GBool("ReadButtonInfo", true);
					break;
				case SWITCH_ONOFF_LOCATION_SERVICE:
					status = service.isLocationEnabled();
					break;
				case SWITCH_ONOFF_BLUETOOTH:
					status = service.isBluetoothEnabled();
					break;
				case SWITCH_ONOFF_VIEW_SCROLL_EFFECT:
					status = Config.getInstance().GBool("ViewScrollEffectEnable", true);
					break;
				case SWITCH_ONOFF_AUTO_SHOW_IME:
					status = Config.getInstance().GBool("FirstOpenInputMethod", !"Lenovo_LenovoA588t_LenovoA588t".equals(CommonUtils.getDeviceModel())
        							&& !"alps_TM1_ratech72_wet_rlk_lca".equals(CommonUtils.getDeviceModel()));
					break;
				case SWITCH_ONOFF_SUPER_READING:
					status = Config.getInstance().GBool("SuperReading", false);
					break;
				case SWITCH_ONOFF_DMPHONEAPP:
					status = !SettingsTable.getInstance().getBoolean("VoiceClosed", false);
					break;
				case SWITCH_ONOFF_SLIENT_MODE:
					// Any ringer mode other than normal counts as on, so silent and vibrate both
					// show as on.
					status = AudioManager.RINGER_MODE_NORMAL != ((AudioManager) service.getSystemService(
							Context.AUDIO_SERVICE)).getRingerMode();
					break;
				case SWITCH_ONOFF_REPORT_SYSTEM_NOTIFICATION:
					status = Config.getInstance().GBool("AllowReportNotificationInfo", false);
					break;
				case STOPSPEAK_PROXIMITY_CLOSE:
					status = Config.getInstance().GBool("StopSpeakWhenProximityClose", false);
					break;
				case THIRDAPP_HANDUP_ACTIVICATION:
					status = Config.getInstance().GBool("ThirdAppHandUpActivation", false);
					break;
				case SWITCH_ONOFF_DATA_NETWORK:
					status = service.isMobileDataEnabled();
					break;
				case SWITCH_ONOFF_WLAN:
					status = service.isWifiOn();
					break;
				case SWITCH_ONOFF_ALL_NOTIFICATION_REPORT:
					status = Config.getInstance().GBool("suspend_all_notification_report", false);
					break;
				case SETUP_APP_SCENCE_TTS:
					// Shows an empty label when getAppLabel cannot resolve the last package.
					status = getAppLabel(service, MyAccessibilityService.getLastPackageName());
					break;
				default:
					continue;
				}
				item.setStatus(status);
			}

			// The command item is appended after the function items, so it is the last row of
			// either menu.
			menuItems.addAll(loadedItems);
			switch (menuType) {
			case OcrMenu:
				menuItems.add(new CommandItem(1, service.getString(R.string.identity_settings)));
				break;
			case ShortcutMenu:
				menuItems.add(new CommandItem(2, service.getString(R.string.menu_settings)));
				break;
			}
		}
	}

	private KeyEvent repeatKeyEvent;
	/**
	 * Feeds the stored down event back into onKeyEvent, which posts this runnable again. The chain
	 * stops when a key-up clears repeatKeyEvent or the menu stops showing.
	 */
	private final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (repeatKeyEvent != null && isShowing()) {
				onKeyEvent(service, repeatKeyEvent);
			}
		}
	};

    /**
     * Closes the menu first, then speaks the cancel word through to its end.
     */
    public void cancelMenu() {
    	closeMenu(service);
		SpeakServiceForApp.speakNowToEnd(service.getString(R.string.cancel));
    }

    private MenuCallback menuCallback;

	/**
	 * Index -100 closes the menu and, 200 ms later, opens the gesture manager with a flag to check
	 * and set the universal gesture. Any other index looks up the saved number item for that
	 * gesture slot.
	 */
	public void performShortcut(int index) {
		if (index == -100) {
			closeMenu(service);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Intent intent = new Intent(service, NewGestureManager.class);
					intent.putExtra("check_and_set_universal_gesture", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					LaunchHelper.launchIntent(service, intent);
				}
		    	}, 200L);
			return;
		}

		GestureMapper gestureMapper = new GestureMapper();
 		String shortcutName = gestureMapper.universalGestureName(index);

		// GestureMapper parses the slot's saved config string, or null if none was saved, into a
		// function and its data.
		final STNumListItem item = gestureMapper.loadNumItem(index,
				Config.getInstance().GString(shortcutName, null));
		// Set before closeMenu so its reading check sees this function; the runnable reads the
		// field again when it fires.
		currentFunction = item.getFun();
		final String data = item.getData();

		final long delay = getDelayFor(currentFunction);

		closeMenu(service);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShortcutHandler.getInstance().executeShortcutWithParam(service,
						currentFunction, data);
			}
		}, delay);
	}

	/**
	 * Milliseconds to wait after closing before the function runs: 500 for DISABLE_DMPHONEAPP and
	 * DM_VIRTUAL_SCREEN, 1000 for the two full-screen reads and CONTINUOUS_CLICK, and 300 for
	 * anything else.
	 */
	private long getDelayFor(STFuntions function) {
		if (function == STFuntions.DISABLE_DMPHONEAPP || function == STFuntions.DM_VIRTUAL_SCREEN) {
			return 500L;
		}
		if (function == STFuntions.FULL_SCREEN_READ_FROM_BEGINNING
				|| function == STFuntions.FULL_SCREEN_READ_FROM_CURSOR
				|| function == STFuntions.CONTINUOUS_CLICK) {
			return 1000L;
		}
		return 300L;
	}

	/**
	 * With no overlays it only finishes the activity and returns, leaving the saved names and
	 * reading state alone.
	 */
	public void closeMenu(Context context) {
		if (activity != null) {
			activity.finish();
			activity = null;
		}
		if (overlayViews.size() <= 0) {
			return;
		}

		InputServiceHelper.setContextMenuShown(context, false);
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Pops windows until the list is empty, removing each from WindowManager.
		while (wm != null) {
			final LinearLayout topView = overlayViews.poll();
			if (topView == null) {
				break;
			}
			wm.removeView(topView);
		}
    	listView = null;
    	numberInputView = null;
    	MyAccessibilityService.setLastScreenName(savedFocusedName);
    	MyAccessibilityService.setLastPackageName(savedPackageName);
    	// Reading comes back on only outside whitelisted packages, and is left as is when the
    	// picked function is one of the two DMPHONEAPP functions.
    	if (currentFunction != STFuntions.DISABLE_DMPHONEAPP
				&& currentFunction != STFuntions.SWITCH_ONOFF_DMPHONEAPP) {
    		service.setReadingEnabled(!service.isCurrentPackageWhitelisted());
    	}
	}

	public void setActivity(LaunchHelper launchHelper) {
		activity = launchHelper;
	}

	public void showNumberInput(MyAccessibilityService accessibilityService) {
		// Drops any shortcut still waiting to run from an earlier menu, along with a pending key
		// repeat.
		handler.removeCallbacksAndMessages(null);
		currentFunction = null;
		final int promptId;
		// The longer prompt is spoken only on the first show; the flag is cleared at once.
		if (Config.getInstance().GBool("first_showShortcutNumInput", true)) {
			Config.getInstance().PBool("first_showShortcutNumInput", false);
			promptId = R.string.please_enter_the_shortcut_nu;
		} else {
			promptId = R.string.please_enter_number;
		}
		SpeakServiceForApp.speakNow(accessibilityService.getString(promptId));
		keyHandled = true;
		service = accessibilityService;
		savedPackageName = MyAccessibilityService.getLastPackageName();
		savedFocusedName = MyAccessibilityService.getCurrentClassName();
		InputServiceHelper.setContextMenuShown(service, true);
		final WindowManager wm = (WindowManager) service
				.getSystemService(Context.WINDOW_SERVICE);
		// Removes any window left from an earlier menu so that only one overlay is on screen.
		while (true) {
			final LinearLayout topView = overlayViews.poll();
			if (topView == null) {
				break;
			}
			wm.removeView(topView);
		}
		listView = null;
		final LinearLayout newView = (LinearLayout) View.inflate(service,
				R.layout.numberinput, null);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = NavOverlay.getOverlayWindowType();
		params.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so the overlay never takes key input itself; keys reach its view only
		// through onKeyEvent.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.token = null;
		params.gravity = Gravity.START | Gravity.TOP;
		DisplayMetrics dMetrics = accessibilityService.getResources().getDisplayMetrics();
		// Sized from the resource display metrics, unlike the real display size used by
		// showListMenu.
		params.width = dMetrics.widthPixels;
		params.height = dMetrics.heightPixels;

		// If the window cannot be added, the method returns without a sound, before reading is
		// disabled and before numberInputView is set.
		try {
			synchronized (overlayViews) {
				wm.addView(newView, params);
				overlayViews.add(newView);
			}
		} catch (Exception e) {
			return;
		}
		service.setReadingEnabled(false);

		numberInputView = (ShortcutNumInputView) newView.findViewById(R.id.drawview);
		// On devices without a keypad, a separate number input screen is launched.
		if (!AppUtil.isKeypadDevice(service)) {
			LaunchHelper.launchNumInput(service);
		}
	}

	/**
	 * Same setup as showNumberInput, but the window covers the real display size and may extend
	 * past screen limits. The callback fills menuItems after the window is added.
	 */
	@SuppressWarnings("deprecation")
	public void showListMenu(MyAccessibilityService accessibilityService, MenuCallback callback) {
		handler.removeCallbacksAndMessages(null);
		currentFunction = null;
		keyHandled = true;
		service = accessibilityService;
		menuCallback = callback;
		savedPackageName = MyAccessibilityService.getLastPackageName();
		savedFocusedName = MyAccessibilityService.getCurrentClassName();

		InputServiceHelper.setContextMenuShown(service, true);
		final WindowManager wm = (WindowManager) service
				.getSystemService(Context.WINDOW_SERVICE);
		while (true) {
			final LinearLayout topView = overlayViews.poll();
			if (topView == null) {
				break;
			}
			wm.removeView(topView);
		}
		final LinearLayout newView = (LinearLayout) View.inflate(service,
				com.elvator.support.R.layout.list, null);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = NavOverlay.getOverlayWindowType();
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.token = null;
		params.gravity = Gravity.START | Gravity.TOP;

        DisplayManager dm = (DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE);
        final Display def = dm.getDisplay(Display.DEFAULT_DISPLAY);
		final Point out =  new Point();
		// getRealSize includes the system decoration areas, so the list spans the whole physical
		// screen.
		def.getRealSize(out);
		params.width = out.x;
		params.height = out.y;

		try {
			synchronized (overlayViews) {
				wm.addView(newView, params);
				overlayViews.add(newView);
			}
		} catch (Exception e) {
			return;
		}
	    service.setReadingEnabled(false);

        // Cleared first so items from an earlier menu do not remain in the shared list.
        menuItems.clear();
		callback.fillItems(menuItems);

	    listView = (CommonGestureListView)newView.findViewById(com.elvator.support.R.id.list);

	    // Stored in a static field before the list applies its theme; only themes 1 and 2 also
	    // change the background and divider.
	    int listTouchFormTheme = ListTouchFormActivity.getListTheme(service);
	    ListTouchFormActivity.LISTTOUCHFORMTHEME = listTouchFormTheme;
	    ListItemView.resetDefBackground();
	    listView.applyListTheme();

	    if(listTouchFormTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1){
	    	listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg);
	    	listView.setDivider(service.getResources().getDrawable(com.elvator.support.R.color.common_list_divider));
		    listView.setDividerHeight(1);
	    }
	    else if(listTouchFormTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2){
        	listView.setBackgroundResource(com.elvator.support.R.color.opaque_black);
        	listView.setDivider(service.getResources().getDrawable(com.elvator.support.R.color.common_list_divider_2));
	    	listView.setDividerHeight(1);
	    }

        listView.setExtendsTouchFormActivity(false);
	    listView.setItemsData(menuItems);
	    listView.setOnItemClickListener(this);
		// Touch action 3 cancels the menu. Action 4 passes the selected item to
		// shouldCloseOnEnter, or null when the position is outside menuItems.
		listView.setTouchActionListener(3, (orientation, attr) -> {
			cancelMenu();
		});
		listView.setTouchActionListener(4, (orientation, attr) -> {
			final int position = listView.getSelectedPosition();
			ListItem item = null;
			if (position >= 0 && position < menuItems.size()) {
				item = menuItems.get(position);
			}
			if (callback.shouldCloseOnEnter(item)) {
				closeMenu(service);
			}
		});
	}

	public void showMenu(MyAccessibilityService service, boolean ocrMode) {
		final MenuType menuType = ocrMode ? MenuType.OcrMenu : MenuType.ShortcutMenu;
		showListMenu(service, new ShortcutMenuCallback(service, menuType));
	}

	/**
	 * Returns false only for a key-up that arrives while keyHandled is true; every other event is
	 * consumed.
	 */
	public boolean onKeyEvent(final Context context, final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			repeatKeyEvent = null;
			handler.removeCallbacks(repeatRunnable);
		}
		if (keyHandled && event.getAction() == KeyEvent.ACTION_UP) {
			return false;
		}
		keyHandled = false;
		int keyCode = event.getKeyCode();
		// Arrows, center, enter, delete and the key codes from 0 through STAR go to the shown
		// view. The list takes all of them except delete and star; the number view takes all
		// except up.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DEL
				|| (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_STAR)) {
			if (listView != null && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_STAR) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					listView.onKeyDown(keyCode, event);
					// Up/down keys repeat while held
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						// The first repeat comes after 500 ms, then one every 50 ms while held: a
						// press at time t moves at t, t+500, t+550, t+600 and so on.
						final int firstDelay = repeatKeyEvent == null ? 500 : 50;
						repeatKeyEvent = KeyEvent.changeTimeRepeat(event,
								event.getEventTime() + firstDelay, event.getRepeatCount() + 1);
						handler.postDelayed(repeatRunnable, firstDelay);
					}
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					listView.onKeyUp(keyCode, event);
					return true;
				}
			} else if (numberInputView != null && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					numberInputView.onKeyDown(keyCode, event);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					numberInputView.onKeyUp(keyCode, event);
					return true;
				}
			}
		}

		// Anything not consumed above cancels the menu unless it is volume down; the event is
		// consumed either way.
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			cancelMenu();
		}

		return true;
	}

	/**
	 * Needs both a window in overlayViews and a view reference; closeMenu clears both.
	 */
	public boolean isShowing() {
		return overlayViews.size() > 0 && (listView != null || numberInputView != null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes menuItems, the same list passed to setItemsData.
		final ListItem item = menuItems.get(position);
		currentFunction = null;
		handler.removeCallbacksAndMessages(null);

		// Command items keep the 500 ms default; function items use getDelayFor.
		long delay = 500L;
		if (item instanceof STMenuListItem) {
			currentFunction = ((STMenuListItem) item).getFun();
			delay = getDelayFor(currentFunction);
		}
		closeMenu(service);
		// The focused node is looked up right after closing, before the delay, and held for the
		// tapper.
		final AccessibilityNodeInfoCompat focusedNode = currentFunction == STFuntions.CONTINUOUS_CLICK ?
				AccessibilityNodeHelper.findFocusedNode() : null;

    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Command items go to onCommandItemClick, and everything other than
				// CONTINUOUS_CLICK goes to onListItemSelected. CONTINUOUS_CLICK starts an
				// AutoTapper on the held node, or asks for a focused item when there is none.
				if (item instanceof CommandItem) {
					menuCallback.onCommandItemClick((CommandItem) item);
				} else if (currentFunction == STFuntions.CONTINUOUS_CLICK) {
					if (focusedNode != null) {
						new AutoTapper(service, focusedNode).startTapping();
					} else {
						SpeakServiceForApp.speakNow(service.getString(R.string.please_select_a_foc_1));
					}
				} else {
					menuCallback.onListItemSelected(item);
				}
			}
    	}, delay);
	}

    /**
     * Only fillItems must be implemented; the other hooks do nothing by default, and
     * shouldCloseOnEnter returns false.
     */
    public abstract static class MenuCallback {
    	public void onListItemSelected(ListItem item) {
    	}

    	public abstract void fillItems(List<ListItem> menuItems);

    	public void onCommandItemClick(CommandItem item) {
    	}

		public boolean shouldCloseOnEnter(ListItem item) {
			return false;
		}
	}

	private ShortcutMenuManager() {
	}

	/**
	 * Created on the first call rather than when the class loads.
	 */
	public static ShortcutMenuManager getInstance() {
		return instance == null ? instance = new ShortcutMenuManager() : instance;
	}
}
