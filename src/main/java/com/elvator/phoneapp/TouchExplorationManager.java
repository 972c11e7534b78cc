/*
 * Decides, for the foreground package and lock state, whether the accessibility service should ask
 * the system for touch exploration, and applies that by toggling a flag on the service's
 * AccessibilityServiceInfo. Every change goes through applyTouchExploration, which marks a change
 * as pending and arms a one-second timeout. The secure-settings observer, or an immediate re-read,
 * then finishes it in onExplorationStateChanged, which records the real state, updates the
 * notification bar and fires any waiting callback. A suppressed flag lets explicit requests block
 * automatic per-package updates. A list of granted packages, refreshed from a server at most daily
 * and kept in shared preferences, leaves those apps out of automatic toggling.
 */
package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.bean.TouchExploreApp;
import com.elvator.support.net.HttpRequest;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

import java.util.List;

public class TouchExplorationManager {

    /**
     * Posts a delayed CLEAR message so that a pending change the settings observer never confirms
     * is dropped after one second. handleMessage receives the owning manager as a parameter.
     */
    private static class StateHandler extends WeakReferenceHandler<TouchExplorationManager> {
        public StateHandler(TouchExplorationManager owner) {
			super(owner);
		}

		private static final int CLEAR = 1;

        public void cancelPendingUpdate() {
            removeMessages(CLEAR);
        }

        @Override
		protected void handleMessage(Message message, TouchExplorationManager owner) {
            switch (message.what) {
                case CLEAR:
                	owner.clearPendingChange();
                    break;
            }
        }

        /**
         * Removing first keeps at most one CLEAR queued, so each new request restarts the
         * one-second window instead of stacking timeouts.
         */
        public void scheduleUpdate() {
            removeMessages(CLEAR);
            sendEmptyMessageDelayed(CLEAR, 1000);
        }

    }

	private final MyAccessibilityService service;
	private final KeyguardManager keyguardManager;
    private final StateHandler stateHandler = new StateHandler(this);
    /**
     * True between asking the system for a new mode and either seeing the setting change or the
     * timeout. While it is true, the comparisons in applyTouchExploration and
     * requestTouchExploration treat the mode as already flipped.
     */
    private boolean stateChangePending = false;
    /**
     * Set by forceTouchExploration and by setTouchExplorationForPackage(false, ...). While it is
     * true, onPackageChanged, updateForPackage and setTouchExplorationIfAllowed do nothing, and
     * requestTouchExploration returns -1.
     */
    private boolean suppressed = false;
    /**
     * Holds at most one outstanding request callback. It is cleared once notified in
     * onExplorationStateChanged, or when requestTouchExploration finds the change could not start.
     */
    private ActionFinishedCallback pendingCallback = null;
    private final SharedPreferences prefs;

	public TouchExplorationManager(MyAccessibilityService service) {
        this.service = service;
        // 兼容 Android 7.0+（API 24+）Direct Boot，迁移共享偏好设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context directBootContext = service.createDeviceProtectedStorageContext();
            directBootContext.moveSharedPreferencesFrom(service.getApplicationContext(),
                    "config_TouchExploreMonitor");
            prefs = directBootContext.getSharedPreferences("config_TouchExploreMonitor", Context.MODE_PRIVATE);
        } else {
            prefs = service.getApplicationContext().getSharedPreferences("config_TouchExploreMonitor", Context.MODE_PRIVATE);
        }
        this.keyguardManager = (KeyguardManager) this.service.getSystemService(Context.KEYGUARD_SERVICE);
        // Runs last because it reads the setting through service and seeds the settings table
        // before observing changes.
        registerStateObserver();
    }
    
    /**
	 * 是否是点名软件自身的包。当前界面为隐私政策页时返回false。
	 */
	public static boolean isElvatorPackage(String pkg) {
		// Only this exact package gets the privacy-policy exception. Any other package under the
		// prefix, and the factory package, always count as own packages. A null or empty name
		// returns false.
		if(TextUtils.equals(pkg, "com.elvator.phoneapp.kc")) {
			if(TextUtils.equals("com.elvator.phoneapp.PrivacyPolicyActivity", MyAccessibilityService.getCurrentClassName())) {
				return false;
			} 
		}
		return !TextUtils.isEmpty(pkg) && (pkg.startsWith("com.elvator.") || TextUtils.equals("com.qti.factory", pkg));
	}

    /**
     * Only ever turns a request off: enable true for an own package becomes false, while a false
     * request passes through unchanged.
     */
    private boolean adjustForPackage(boolean enable, String pkgName) {
        if (enable && isElvatorPackage(pkgName)) {
            // Don't enable touch exploration for Elvator itself.
            enable = false;
        }
        return enable;
    }

    public static boolean isMultiFingerEnabled() {
        // 多指手势设置
        return isMultiFingerSupported() && Config.getInstance().GBool("multi_finger_gesture_enable", true);
    }

    @TargetApi(16)
    private synchronized void applyTouchExploration(boolean enable) {
        // On API 24+, while GestureDispatcher is dispatching a gesture, the call is dropped, not
        // deferred. A later package change or request has to apply it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && GestureDispatcher.getInstance().isDispatching()) {
            return;
        }
        final boolean current = isTouchExplorationEnabled();
        // Decides whether a change is needed. With exploration off and nothing pending, the target
        // is !current = true, so enable=true proceeds and enable=false returns. With a switch-on
        // pending while the setting still reads off, the target is current = false. A repeated
        // enable=true then returns, while enable=false goes ahead and reverses the pending
        // request.
        if (enable != (stateChangePending ? current : !current)) {
            // No change to make
            return;
        }
        // Returning here leaves stateChangePending unchanged, which is how requestTouchExploration
        // detects that nothing was started.
        final AccessibilityServiceInfo info = service.getServiceInfo();
        if (info == null) {
            // Not connected to the system yet;
            return;
        }

        if (enable) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        } else {
            info.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        }
        // The flag is set and the timeout armed before setServiceInfo, so an observer callback
        // arriving during or right after that call finds the change pending.
        stateChangePending = true;
        stateHandler.scheduleUpdate();
        service.setServiceInfo(info);
        // If the setting already shows the new value right after setServiceInfo, the change is
        // finished here instead of waiting for the observer.
        if (isTouchExplorationEnabled() == enable) {
          onExplorationStateChanged();
        }
    }

    @SuppressLint("NewApi")
	public static boolean isMultiFingerSupported() {
        // 仅 API>=30 且系统识别双指透传标志时才处理
        return Build.VERSION.SDK_INT >= 30 && AccessibilityServiceInfo.flagToString(AccessibilityServiceInfo.FLAG_REQUEST_2_FINGER_PASSTHROUGH) != null;
    }

    /**
     * Re-reads the real setting rather than trusting the requested value, so the table gets 1 for
     * enabled and 2 for disabled even if the system did not follow the request. The callback
     * receives 1 whatever the outcome, and is cleared even if it throws RemoteException.
     */
    private synchronized void onExplorationStateChanged() {
        stateChangePending = false;
        stateHandler.cancelPendingUpdate();
        final boolean newState = isTouchExplorationEnabled();
        // Update the settings table
        SettingsTable.getInstance().setValue("TouchExplorationState", Integer.valueOf(newState ? 1 : 2));
        
        service.setNotificationBarState(newState);
        if (pendingCallback != null) {
            try {
            	pendingCallback.onActionFinished(1);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            pendingCallback = null;
        }
    }

    /**
     * Called only from the timeout. It does not touch pendingCallback, which stays set until
     * onExplorationStateChanged runs again.
     */
    private synchronized void clearPendingChange() {
        stateChangePending = false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerStateObserver() {
        ContentResolver contentResolver = service.getContentResolver();
        final int intState = isTouchExplorationEnabled() ? 1 : 2; 
        SettingsTable.getInstance().setValue("TouchExplorationState", Integer.valueOf(intState));
        Uri modeUri = Settings.Secure.getUriFor(Settings.Secure.TOUCH_EXPLORATION_ENABLED);
        // Watches only this exact URI, because notifyForDescendants is false. It is paired with
        // unregisterStateObserver.
        contentResolver.registerContentObserver(modeUri, false, touchObserver);
    }

    /**
     * Syncs when the stored time is at least a day old or lies in the future. With no stored time
     * (0) it always syncs. Example: a last sync 25 hours ago triggers a fetch, while one 3 hours
     * ago is skipped. The time is written only on success, so a failed fetch is retried on the
     * next call.
     */
    private void syncGrantedApps() {
        long syncTime = prefs.getLong("ToggleTounchExploreGrantedApps_SyncTime", 0L);
        if (System.currentTimeMillis() <= syncTime || System.currentTimeMillis() - syncTime >= DateUtils.DAY_IN_MILLIS ) {
            new Thread() {
                @Override
				public void run() {
                    try {
                        // The server base can be replaced through the com.elvator.apps.server
                        // system property. Both timeouts are ten seconds.
                        HttpRequest request = HttpRequest.post(System.getProperty("com.elvator.apps.server", "http://apps-service.example/") + "api/apps.do");
                        request.connectTimeout(10000);
                        request.readTimeout(10000);
                        if (request.ok()) {
                            QueryResponse<TouchExploreApp> result = JSON.parseObject(request.body(),
                                    new TypeReference<QueryResponse<TouchExploreApp>>() {
                                    });
                            // Only code 200 replaces the list. The new string holds each package
                            // with permission > 0 followed by ';', for example "a.b;c.d;".
                            // Network, parse or other failures are caught and keep the old list.
                            if (result.getCode() == 200) {
                                StringBuilder builder = new StringBuilder();
                                for (TouchExploreApp app : result.getItems()) {
                                    if (app.getPermission() > 0) {
                                        builder.append(app.getName());
                                        builder.append(";");
                                    }
                                }
                                // commit writes synchronously, which happens on this background
                                // thread rather than the caller's.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("ToggleTounchExploreGrantedApps", builder.toString());
                                editor.putLong("ToggleTounchExploreGrantedApps_SyncTime", System.currentTimeMillis());
                                editor.commit();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }
    
    /**
     * Returns -1 when suppressed, when another request's callback is still outstanding, or when
     * the change could not start; otherwise it returns 1. If the mode is already the one wanted,
     * the callback is posted to stateHandler, so it runs later rather than inside this call.
     */
    public int requestTouchExploration(boolean enable, final ActionFinishedCallback callback) {
        if (suppressed || (pendingCallback != null)) {
            return -1;
        }
        final boolean current = isTouchExplorationEnabled();
        // Same target test as in applyTouchExploration, with the opposite sense: true here means a
        // change is needed.
        if (enable == (stateChangePending ? current : !current)) {
            pendingCallback = callback;
            applyTouchExploration(enable);
            synchronized (this) {
                // If the flag is still false and our callback is still set, applyTouchExploration
                // returned early and the request is undone. If the change finished immediately,
                // onExplorationStateChanged has already cleared pendingCallback, so this test
                // fails and 1 is returned.
                if (!stateChangePending && pendingCallback == callback) {
                    // The change could not be applied now
                    pendingCallback = null;
                    return -1;
                }
            }
        } else {
            // Already in the state we wanted...
            stateHandler.post(new Runnable() {
                @Override
				public void run() {
                    try {
                        callback.onActionFinished(1);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        return 1;
    }

    /**
     * Builds a fresh AccessibilityServiceInfo rather than editing the current one. Flags set
     * earlier through the setters below are therefore replaced by what this method computes. Touch
     * exploration is requested only if the setting is already on, so the current mode is kept.
     */
    @TargetApi(18)
    public void configureServiceInfo(String packageName) {
        final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Set up event listening.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.notificationTimeout = 0;
        
        // Set up feedback.
        info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_HAPTIC;
        info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_AUDIBLE;

        // Set any flags necessary.
        info.flags |= AccessibilityServiceInfo.DEFAULT;
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY;
        info.flags |= AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && isTouchExplorationEnabled()) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        }
        if (Build.VERSION.SDK_INT >= 22) {
        	info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        }
        if (Build.VERSION.SDK_INT >= 26) {
        	info.flags |= AccessibilityServiceInfo.FLAG_ENABLE_ACCESSIBILITY_VOLUME;
        	// 设置无障碍服务独立音量控制标志
        	SettingsTable.getInstance().setValue("isAccessibilityVolumeEnable", Boolean.valueOf(true));
        }
        // Same rule as refreshMultiFingerFlag: both multi-finger flags need API 30 and the config
        // switch.
        if (isMultiFingerEnabled()) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_MULTI_FINGER_GESTURES
                    | AccessibilityServiceInfo.FLAG_REQUEST_2_FINGER_PASSTHROUGH;
        } else {
            info.flags &= ~(AccessibilityServiceInfo.FLAG_REQUEST_MULTI_FINGER_GESTURES
                    | AccessibilityServiceInfo.FLAG_REQUEST_2_FINGER_PASSTHROUGH);
        }

        if (Build.VERSION.SDK_INT >= 18) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        }
        
        // Follows the SuperReading config at build time. setIncludeNotImportantViews can change
        // the flag later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Config.getInstance().GBool("SuperReading", false)) {
        	info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        service.setServiceInfo(info);
    }

    private final Handler handler = new Handler();
    /**
     * Callbacks arrive on handler, which uses the looper of the thread that built this manager.
     * Changes made while no request is pending are ignored, so outside toggles never reach
     * onExplorationStateChanged.
     */
    private final ContentObserver touchObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Older platforms call only the one-argument form, and forwarding keeps both paths in
            // one place.
            onChange(selfChange, null);
        }
        
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (stateChangePending) {
                onExplorationStateChanged();
            }
        }
    };

    /**
     * Checks in order: granted app, then suppression, then an empty package or a focused editable
     * field. Any of these leaves the mode as it is. Otherwise exploration is turned on for every
     * other app.
     */
    public void onPackageChanged(String pkgName, String className) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (isGrantedApp(pkgName)) {
        	return;
        }
        if (suppressed) {
            return;
        }
        if (TextUtils.isEmpty(pkgName) || MyAccessibilityService.sEditableFocused) {
            return;
        }
        boolean enable = true;
        if(isElvatorPackage(pkgName)) {
        	// 点名自身界面仅在锁屏时开启触摸浏览
        	enable = keyguardManager.inKeyguardRestrictedInputMode();
        }
        applyTouchExploration(enable);
    }

    @TargetApi(16)
    public void setIncludeNotImportantViews(boolean value) {
        // Edits the info the service currently holds and applies it again, so the other flags are
        // kept. setRetrieveInteractiveWindows and refreshMultiFingerFlag follow the same pattern.
        final AccessibilityServiceInfo info = service.getServiceInfo();
        if (value) {
            info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        } else {
            info.flags &= ~AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        service.setServiceInfo(info);
    }
    
    public void unregisterStateObserver() {
        service.getContentResolver().unregisterContentObserver(touchObserver);
    }

    /**
     * Unlike setTouchExplorationForPackage, it never changes suppressed.
     */
    public void updateForPackage(boolean enable, String pkgName) {
        if (!suppressed) {
            enable = adjustForPackage(enable, pkgName);
            applyTouchExploration(enable);
        }
    }

    @TargetApi(14)
    public boolean isTouchExplorationEnabled() {
        // Reads the secure setting on every call, so it reports what the system applied, not what
        // was requested. A missing setting counts as off.
        return Settings.Secure.getInt(service.getContentResolver(),
                Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0) == 1;
    }


    /**
     * Determines whether the current set of active windows supports touch
     * exploration.
     * 
     * @return {@code true} if the current set of active windows supports touch
     *         exploration.
     */
    @SuppressLint("NewApi")
	public boolean isCurrentWindowAllowed(MyAccessibilityService service) {
		// Any window whose root belongs to an own package or to "com.dm.ime" allows at once. An
		// empty window list also allows. Otherwise the result is whether the active window's
		// package is granted. If no active window has a root, or an exception is caught,
		// currentPkg stays null and isGrantedApp returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String currentPkg = null;
			try {
				List<AccessibilityWindowInfo> windows = service.getWindows();
				if (windows.isEmpty()) {
					return true;
				}
				// Check all active windows
				for (AccessibilityWindowInfo window : windows) {
					final AccessibilityNodeInfo root = window.getRoot();
					if (root == null) {
						continue;
					}

					String pkgName = root.getPackageName().toString();
					if (isElvatorPackage(pkgName)
							|| TextUtils.equals(pkgName, "com.dm.ime")) {
						return true;
					}
					if (window.isActive()) {
						currentPkg = pkgName;
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The fetch runs in the background, so a refreshed list only affects later calls.
			syncGrantedApps();

			return isGrantedApp(currentPkg);
		} else {
			return true;
		}

    }

    @TargetApi(16)
    public void setRetrieveInteractiveWindows(boolean enabled) {
        final AccessibilityServiceInfo info = service.getServiceInfo();
        if (enabled) {
            info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        } else {
            info.flags &= ~AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        }
        service.setServiceInfo(info);
    }

    /**
     * Turning off sets suppressed, which blocks automatic updates; turning on clears it. For an
     * own package the applied value can still be off even though suppressed has been cleared.
     */
    public void setTouchExplorationForPackage(boolean enable, String pkgName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        suppressed = !enable;
        enable = adjustForPackage(enable, pkgName);
        applyTouchExploration(enable);
    }

    public boolean isGrantedApp(String pkgName) {
        // 默认授权包
    	String appsString = prefs.getString("ToggleTounchExploreGrantedApps", "com.amone.legend;");

        // With nothing stored, a one-package default list is used; an empty stored string grants
        // nothing. Matching looks for the name plus ';', so "x.y" matches the list "a.b;x.y;".
        return !TextUtils.isEmpty(appsString) && !TextUtils.isEmpty(pkgName) && appsString.contains(pkgName + ";");
    }

    @TargetApi(16)
    public void refreshMultiFingerFlag() {
        final AccessibilityServiceInfo info = service.getServiceInfo();
        if (isMultiFingerEnabled()) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_MULTI_FINGER_GESTURES
                    | AccessibilityServiceInfo.FLAG_REQUEST_2_FINGER_PASSTHROUGH;
        } else {
            info.flags &= ~(AccessibilityServiceInfo.FLAG_REQUEST_MULTI_FINGER_GESTURES
                    | AccessibilityServiceInfo.FLAG_REQUEST_2_FINGER_PASSTHROUGH);
        }
        service.setServiceInfo(info);
    }

	/**
	 * Sets suppressed without ever clearing it; only setTouchExplorationForPackage(true, ...) does
	 * that. adjustForPackage is skipped, so this can turn exploration on even over own screens.
	 */
	public void forceTouchExploration(boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        suppressed = true;
        applyTouchExploration(enable);
	}

	/**
	 * Respects suppression but skips adjustForPackage.
	 */
	public void setTouchExplorationIfAllowed(boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (!suppressed) {
            applyTouchExploration(enable);
        }
	}

}
