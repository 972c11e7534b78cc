/*
 * Keeps a two-bit mask of screen dimming and touch swallowing, and shows it either by broadcasting
 * an LED state or by placing a full-screen overlay window on top. Preference changes to the dim or
 * swallow key reach the listener, which calls the make or enable methods. Those compute a new mask
 * and post it to a handler on the main looper, and setCurrentState applies it there. Orientation
 * changes rebuild the overlay at the new display size. Temporary NONE mode hides everything and
 * later rebuilds the state from the preferences, and a wake lock is held while touch swallowing is
 * on.
 */
package com.google.android.marvin.talkback.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.screenshott.NavOverlay;
import com.google.android.marvin.talkback.DimmingOverlayView;
import com.google.android.marvin.talkback.OrientationMonitor;
import com.googlecode.eyesfree.utils.l;
import com.googlecode.eyesfree.utils.n;

/**
 * Listens for orientation changes so that a visible overlay can be rebuilt to cover the rotated
 * display.
 */
public class DimScreenAndTouchSwitchControllerApp implements DimScreenController, OrientationMonitor.OnOrientationChangedListener {
	private static final String TAG = "DimAndTouch";
    /** Message id for the state change handler. */
    private static final int MSG_CURRENT_STATE = 1;

    /**
     * The two bits combine freely, giving the four STATE_ values below.
     */
    private static final int FLAG_DIM_SCREEN = 0x00000001;
    private static final int FLAG_TOUCH_SWALLOW = 0x00000002;
    /**
     * Stored both as a system setting and in Config, 1 while dimmed and 0 when bright.
     */
    private static final String KEY_SCREEN_DIM_STATE = "com.elvator.screen_dim_state";
    /**
     * Used for both the overlay window's screenBrightness and its buttonBrightness, so 0.0 asks
     * for the lowest level of each.
     */
    private static final float BUTTON_BRIGHTNESS = 0.0f;
    /**
     * A dimAmount of 1.0 makes everything behind the overlay fully dark.
     */
    private static final float DIM_AMOUNT = 1.0f;

    /** 当前状态 */
    private static final int STATE_NONE = 0x00000000;
    private static final int STATE_DIM_SCREEN = FLAG_DIM_SCREEN;
    private static final int STATE_TOUCH_SWALLOW = FLAG_TOUCH_SWALLOW;
    /**
     * Equals 3, both bits set.
     */
    private static final int STATE_DIM_AND_TOUCH = STATE_DIM_SCREEN | STATE_TOUCH_SWALLOW;

    /**
     * Current mask, assigned only in setCurrentState, which runs on the main looper through
     * handler messages.
     */
    private int mCurState = STATE_NONE;
    /**
     * True from makeTemporaryStateNone until restoreFromTemporaryStateNone, while the mask is NONE
     * but isActive still reports true.
     */
    private boolean isTemporaryState = false;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final WindowManager mWindowManager;
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Bound to the main looper, so state changes and window add/remove are serialized on the UI
     * thread whichever thread calls the public methods.
     */
    private final StateChangeHandler mStateChangeHandler = new StateChangeHandler(this, Looper.getMainLooper());

    // 顶层一体化view
    private WindowManager.LayoutParams mViewParams;
    /**
     * The overlay for the current state; null for NONE and after removeCustomView.
     */
    private View mRootView;
    /**
     * Tracks whether mRootView is currently in the window manager, so it is never added twice or
     * removed when absent.
     */
    private boolean isAttachedView = false;
    /**
     * Set on every successful add and cleared only by isAddAttachedView, so it acts as a one-shot
     * notice.
     */
    private boolean addAttachedView = false;
    /**
     * A separate window from keepAppForeground, independent of the state mask.
     */
    private View foregroundView;

    /**
     * 指定当前状态, 并显示相应的提示音
     *
     * @param state 当前状态
     * @param msgId 提示音内容(为0时不播放提示音)
     */
    private void setCurrentState(int state, int msgId) {
    	Log.d("DBGNOAIN", "[setCurrentState] Enter: state = "+state+", mCurState ="+mCurState);
        // An unchanged state returns before any broadcast, window rebuild or announcement.
        if (mCurState == state) {
        	Log.d("DBGNOAIN", "[setCurrentState] 状态没有变化，直接返回！ ");
            return;
        }

        if (CommonUtils.hasLedControl()) {
            Intent i = new Intent("com.android.broadcast.SYSTEM_OPERATION");
            i.putExtra("so", "setLEDState");
            // The extra is 1 when the dim bit is clear and 0 when it is set, e.g. state 3 sends 0
            // and state 2 sends 1; this branch creates no overlay window.
            i.putExtra("state", (state & FLAG_DIM_SCREEN) != FLAG_DIM_SCREEN ? 1 : 0);//屏幕振亮
            mContext.sendBroadcast(i);
        } else {
            if (CommonUtils.isScreenBrightnessControlled()) {
                // Dimming writes brightness 0 and brightness mode 0; undimming restores the saved
                // screen settings instead.
                if ((state & FLAG_DIM_SCREEN) == FLAG_DIM_SCREEN) {
                    PermissionHelper.putSystemSetting(mContext, Settings.System.SCREEN_BRIGHTNESS, 0);
                    PermissionHelper.putSystemSetting(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                } else {
                    CommonUtils.restoreScreenSettings(mContext);
                }
            }
            // Removal must come first because initView replaces mRootView, and the attached view
            // would otherwise be lost. For NONE, initView leaves mRootView null, so addCustomView
            // adds nothing.
            removeCustomView();
            initView(state);
            addCustomView();
        }

        // Updated even if addView failed, so the mask can differ from what is on screen.
        mCurState = state;
        // A message id of 0 skips the spoken announcement.
        if (msgId != 0) {
            announceStateChanged(msgId);
        }
        Log.d("DBGNOAIN", "[setCurrentState] Exit");
    }

    private void announceStateChanged(int stateMsgId) {
        String hint = mContext.getString(stateMsgId);
        // Empty strings are not spoken.
        if (!TextUtils.isEmpty(hint)) {
            SpeakServiceForApp.speakNowToEnd(hint);
        }
        Log.d("DBGNOAIN", "[announceStateChanged] hint = "+hint);
    }

    /**
     * 添加顶层一体化view
     */
    private void addCustomView() {
        // Skipped when the state produced no view, or when the view is already attached.
        if (mRootView != null && !isAttachedView) {
            Log.d("DBGNOAIN", "[addCustomView]添加顶层覆盖控件" );
            // The last package name is captured before the window appears and written back 200 ms
            // later, so any value recorded while the overlay is added is overwritten with the
            // earlier one.
            final String lastPackage = MyAccessibilityService.getLastPackageName();
            try {
                // If addView throws, both flags stay false, and a later removeCustomView only
                // drops the reference.
                mWindowManager.addView(mRootView, mViewParams);
                isAttachedView = true;
                addAttachedView = true;
            } catch (WindowManager.BadTokenException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted even when addView failed, since the view still exists and can run the delayed
            // task.
            mRootView.postDelayed(() -> MyAccessibilityService.setLastPackageName(lastPackage), 200);
        }
    }

    /**
     * 初始化view的大小
     */
    @SuppressLint("NewApi")
    private void initCurtainSize() {
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later the real size includes system decoration areas, e.g. 1080x2340,
            // and the window is anchored at 0,0 top-left with exactly that width and height.
            mWindowManager.getDefaultDisplay().getRealSize(size);
        } else {
            mWindowManager.getDefaultDisplay().getSize(size);
        }
        mViewParams.x = 0;
        mViewParams.y = 0;
        mViewParams.width = size.x;
        mViewParams.height = size.y;
        mViewParams.gravity = Gravity.START | Gravity.TOP;
    }

    /**
     * 指定状态, 重新创建view添加到顶层
     *
     * @param state 当前状态
     */
    private void initView(int state) {
        // Each drawing state builds fresh params and a fresh view. NONE keeps mRootView as
        // removeCustomView left it. Unknown values return before sizing, leaving mViewParams
        // unsized.
        switch (state) {
            case STATE_NONE:
                break;
            // Dim only: FLAG_NOT_TOUCHABLE lets touches pass to the windows below while the screen
            // is dark.
            case STATE_DIM_SCREEN:
                mViewParams = new WindowManager.LayoutParams();
                mViewParams.type = NavOverlay.getOverlayWindowType();
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                // Clearing these makes the overlay itself neither wake the screen nor keep it on.
                mViewParams.flags &= ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                mViewParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                mViewParams.format = PixelFormat.OPAQUE;
                mViewParams.dimAmount = DIM_AMOUNT;
                mViewParams.screenBrightness = BUTTON_BRIGHTNESS;
                mViewParams.buttonBrightness = BUTTON_BRIGHTNESS;
                mRootView = new DimmingOverlayView(mContext);
                break;
            // Touch swallow: the window stays touchable and covers the screen, so touches land on
            // this empty translucent layout rather than on windows below.
            case STATE_TOUCH_SWALLOW:
                mViewParams = new WindowManager.LayoutParams();
                mViewParams.type = NavOverlay.getOverlayWindowType();
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mViewParams.format = PixelFormat.TRANSLUCENT;
                mRootView = new LinearLayout(mContext);
                break;
            // Combines the touchable layout flags of the swallow case with the full dim and zero
            // brightness of the dim case.
            case STATE_DIM_AND_TOUCH:
                mViewParams = new WindowManager.LayoutParams();
                mViewParams.type = NavOverlay.getOverlayWindowType();
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mViewParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                mViewParams.format = PixelFormat.OPAQUE;
                mViewParams.dimAmount = DIM_AMOUNT;
                mViewParams.screenBrightness = BUTTON_BRIGHTNESS;
                mViewParams.buttonBrightness = BUTTON_BRIGHTNESS;
                mRootView = new DimmingOverlayView(mContext);
                break;
            default:
                return;
        }
        // Sizing must follow the switch because each case replaces mViewParams.
        initCurtainSize();
    }

    /**
     * 移除自定义view
     */
    private void removeCustomView() {
        if (mRootView != null) {
            if (isAttachedView) {
                Log.d("DBGNOAIN", "[removeCustomView]移除顶层覆盖控件" );
                try {
                    // Immediate removal takes the old window away before the new one is added in
                    // the same setCurrentState call.
                    mWindowManager.removeViewImmediate(mRootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isAttachedView = false;
            }
            // Cleared even when removal threw.
            mRootView = null;
        }
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // If the service instance is no longer this controller's context, the listener
            // unregisters itself and ignores the change, so a stale controller stops reacting.
            if (MyAccessibilityService.getInstance() != mContext) {
                mPrefs.unregisterOnSharedPreferenceChangeListener(mPrefListener);
                return;
            }
            if (key.equals(mContext.getString(R.string.pref_dim_when_talkback_enabled_key))) {
                // Dims only when the service is active and the preference is on; any other case
                // restores brightness.
                if (MyAccessibilityService.isServiceActive() && isDimmingEnabled()) {
                    Log.d(TAG, "[onSharedPreferenceChanged]黑屏功能已打开");
                    makeScreenDim(true);
                }else{
				   makeScreenBright(true);
					Log.d(TAG, "[onSharedPreferenceChanged]黑屏功能已关闭");
				}
            } else if (key.equals(mContext.getString(R.string.pref_swallow_event_enable_key))) {
                if(isSwallowEventEnabled()) {
                    Log.d(TAG, "[onSharedPreferenceChanged]触摸功能已关闭");
                    enableSwallowEvent();
                }else {
                    disableSwallowEvent();
                    Log.d(TAG, "[onSharedPreferenceChanged]触摸功能已打开");
                }
            }
        }
    };

    public DimScreenAndTouchSwitchControllerApp(Context context) {
        mContext = context;
        mPrefs = l.a(context);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acquired only in enableSwallowEvent and released when swallowing is disabled or on
        // shutdown.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "SwallowEvent");

        // Runs before the listener is registered, so forcing the swallow preference off here does
        // not trigger this instance's listener.
        requestSwallowEventEnabled(false);
        mPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // The overlay is rebuilt so it matches the new display size. This is skipped when
        // the device uses LED control, which has no overlay window.
        if (mCurState != STATE_NONE) {
            if (!CommonUtils.hasLedControl()) {
                removeCustomView();
                initView(mCurState);
                addCustomView();
            }
        }
    }

    /**
     * Whether this controller shows any user interface.
     */
    @Override
    public boolean isInstructionDisplayed() {
        // Always false; this controller shows no instructions.
        return false;
    }

    @Override
    public boolean isDimmingEnabled() {
        // Passes the dim preference key and its default boolean resource to l.a.
        return l.a(mPrefs,
                mContext.getResources(),
                R.string.pref_dim_when_talkback_enabled_key,
                R.bool.pref_dim_when_talkback_enabled_default);
    }

    public boolean isSwallowEventEnabled() {
        return l.a(mPrefs,
                mContext.getResources(),
                R.string.pref_swallow_event_enable_key,
                R.bool.pref_swallow_event_enable_default);
    }

    @Override
    public void makeScreenBright(boolean silent) {
        // Acts only when the dim bit is set. Pending state messages are dropped so this request
        // replaces them, e.g. mask 3 becomes 2.
        if ((mCurState & FLAG_DIM_SCREEN) != 0) {
            mStateChangeHandler.removeMessages(MSG_CURRENT_STATE);
            int newState = mCurState & (~FLAG_DIM_SCREEN);
            mStateChangeHandler.obtainMessage(MSG_CURRENT_STATE, newState,
                    silent ? R.string.screen_brightness_restored : 0).sendToTarget();
            // The new brightness state is persisted to both stores at once, before the handler
            // applies it.
            PermissionHelper.putSystemSetting(mContext, KEY_SCREEN_DIM_STATE, 0);
            Config.getInstance().PInt(KEY_SCREEN_DIM_STATE, 0);
        }
    }

    @Override
    public void makeScreenDim(boolean silent) {
        // Acts only when the dim bit is clear, e.g. mask 2 becomes 3.
        if ((mCurState & FLAG_DIM_SCREEN) == 0) {
            mStateChangeHandler.removeMessages(MSG_CURRENT_STATE);
            int newState = mCurState | FLAG_DIM_SCREEN;
            mStateChangeHandler.obtainMessage(MSG_CURRENT_STATE, newState,
                    silent ? R.string.screen_dimmed : 0).sendToTarget();
            PermissionHelper.putSystemSetting(mContext, KEY_SCREEN_DIM_STATE, 1);
            Config.getInstance().PInt(KEY_SCREEN_DIM_STATE, 1);
        }
    }

    public void enableSwallowEvent() {
        if ((mCurState & FLAG_TOUCH_SWALLOW) == 0) {
            // The wake lock is taken before the state is posted, e.g. mask 1 becomes 3.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            mStateChangeHandler.removeMessages(MSG_CURRENT_STATE);
            int newState = mCurState | FLAG_TOUCH_SWALLOW;
            mStateChangeHandler.obtainMessage(MSG_CURRENT_STATE, newState, 0).sendToTarget();
        }
    }

    public void disableSwallowEvent() {
        if ((mCurState & FLAG_TOUCH_SWALLOW) != 0) {
            // Released before posting, e.g. mask 3 becomes 1.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mStateChangeHandler.removeMessages(MSG_CURRENT_STATE);
            int newState = mCurState & (~FLAG_TOUCH_SWALLOW);
            mStateChangeHandler.obtainMessage(MSG_CURRENT_STATE, newState, 0).sendToTarget();
        }
    }

    public void makeTemporaryStateNone() {
        // Does nothing when already temporary or already NONE. Preferences are left untouched so
        // the restore can rebuild from them, and pending messages are not removed.
        if (!isTemporaryState && mCurState != STATE_NONE) {
            isTemporaryState = true;
            Log.d("DBGOVERLAY", "[]进入临时NONE模式");
            mStateChangeHandler.obtainMessage(MSG_CURRENT_STATE, STATE_NONE, 0).sendToTarget();
        }
    }

    public void restoreFromTemporaryStateNone() {
        // The state is rebuilt from the preferences rather than from the previous mask, e.g.
        // dimming on with swallowing off gives 1. When both are off nothing is posted, since the
        // mask is already NONE.
        if (isTemporaryState) {
            isTemporaryState = false;
            int state = STATE_NONE;
            if (isDimmingEnabled()) {
                if (isSwallowEventEnabled()) {
                    state = STATE_DIM_AND_TOUCH;
                } else {
                    state = STATE_DIM_SCREEN;
                }
            } else {
                if (isSwallowEventEnabled()) {
                    state = STATE_TOUCH_SWALLOW;
                } else {
                    state = STATE_NONE;
                }
            }
            if (state != STATE_NONE) {
                Log.d("DBGOVERLAY", "[]退出临时NONE模式");
                mStateChangeHandler.obtainMessage(MSG_CURRENT_STATE, state, 0).sendToTarget();
            }
        }
    }



    /**
     * Code 4 chooses dim, 5 bright and 6 the opposite of the current dim preference; any other
     * code returns -1 before anything is written, while 0 means the value went to l.a.
     */
    public int requestScreenDimState(int operationCode) {
        boolean dimScreen = false;
        switch (operationCode) {
            case 5:
                dimScreen = false;
                break;
            case 4:
                dimScreen = true;
                break;
            //切换
            case 6:
                dimScreen = !isDimmingEnabled();
                break;
            default:
                return -1;
        }
        l.a(mPrefs,
        		mContext.getResources(),
        		R.string.pref_dim_when_talkback_enabled_key, dimScreen);
        return 0;
    }

    public int requestSwallowEventEnabled(boolean enabled) {
        // The value is passed to l.a only when it differs from the current preference.
        if (enabled != isSwallowEventEnabled()) {
            l.a(mPrefs,
                    mContext.getResources(),
                    R.string.pref_swallow_event_enable_key, enabled);
        }
        return 0;
    }

    public int requestToggleTouchScreenState() {
    	Log.d("DBGNOAIN", "[requestToggleTouchScreenState] Enter");
        // Flips whatever the current preference is, with no equality check.
        boolean newState = !isSwallowEventEnabled();
        l.a(mPrefs,
                mContext.getResources(),
                R.string.pref_swallow_event_enable_key, newState);
        Log.d("DBGNOAIN", "[requestToggleTouchScreenState] Exit");
        return 0;
    }

    @Override
    public void shutdown() {
        // Removes the overlay and releases the wake lock if held; the mask, the listener and
        // foregroundView are left as they are.
        removeCustomView();
        if(mWakeLock.isHeld())
            mWakeLock.release();
    }

    public boolean isActive () {
        // Also true during temporary NONE mode, even though the mask is then NONE.
        return mCurState != STATE_NONE || isTemporaryState;
    }

    public boolean isTemporaryState() {
        return isTemporaryState;
    }


    /**
     * 处理状态更改
     */
    private static class StateChangeHandler extends n<DimScreenAndTouchSwitchControllerApp> {
        public StateChangeHandler(DimScreenAndTouchSwitchControllerApp parent, Looper looper) {
            super(parent, looper);
        }

        @Override
        protected void handleMessage(Message msg, DimScreenAndTouchSwitchControllerApp parent) {
            switch (msg.what) {
                case MSG_CURRENT_STATE:
                    // arg1 carries the new mask and arg2 the announcement string id, with 0
                    // meaning silent; any other message id is ignored.
                    parent.setCurrentState(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    public boolean isAddAttachedView() {
        // Read-and-clear: returns true once after each successful overlay add.
        boolean result = addAttachedView;
        addAttachedView = false;
        return result;
    }

    public void keepAppForeground() {
        try {
            // Adds a transparent, non-focusable, non-touchable window at default size; any failure
            // is swallowed, leaving foregroundView possibly set but not attached.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = NavOverlay.getOverlayWindowType();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            foregroundView = new LinearLayout(mContext);
            mWindowManager.addView(foregroundView, layoutParams);
        } catch (Exception ignored) {
        }
    }

    public void stopAppForeground() {
        try {
            if (foregroundView != null) {
                // foregroundView is cleared only when removeView succeeds; a failure leaves it
                // set.
                mWindowManager.removeView(foregroundView);
                foregroundView = null;
            }
        } catch (Exception ignored) {
        }
    }
}
