/*
 * Answers which input and speech modes are in force: the cursor movement mode from the JSON that
 * ConfigManager stores, whether keys or touch drive the device, and whether the screen reader is
 * off so screens must speak themselves. Each answer is read fresh on every call.
 */
package com.elvator.common;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The operating modes of the screen reader. The cursor movement mode is 0 (the cursor moves
 * with swipes up and down) or 1 (with swipes left and right); it is kept as the JSON saved under
 * "CursorMovementMode" (CursorMovementBean).
 */
public class ModeManager {

    private static ModeManager instance;

    private boolean enabled = true;

    private ModeManager() {
    }

    public static synchronized ModeManager getInstance() {
        if (instance == null) {
            instance = new ModeManager();
        }
        return instance;
    }

    public int getCursorMode() {
        // No saved value means mode 0.
        String json = ConfigManager.getInstance().getString("CursorMovementMode", null);
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            JSONObject bean = JSON.parseObject(json);
            // A missing field reads as 0, as does a value that fails to parse (caught below). For
            // example {"currentCursorMovementMode":1} gives mode 1.
            return bean != null ? bean.getIntValue("currentCursorMovementMode") : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getMode() {
        return getCursorMode();
    }

    /**
     * Whether a screen's list may take swipe up (gesture 1) for itself: in mode 0 the swipes up
     * and down move the cursor, and in a list the cursor is the selection.
     */
    public boolean canHandleFlingUp(int gestureId) {
        // Mode 1 leaves swipe up to the cursor, so the list must not take it.
        return getMode() == 0;
    }

    public boolean canHandleFlingDown(int gestureId) {
        return getMode() == 0;
    }

    /**
     * Records whether the screen reader's mode handling is on; a screen that handles every touch
     * itself (the camera) switches it off.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True on a device worked with keys (a hardware keypad or keyboard) rather than by touch.
     */
    public static boolean isKeyboardMode() {
        // With no context yet, keys are not assumed.
        Context context = ConfigManager.getContext();
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        // A keyboard must exist and not be hidden; a slide-out keyboard that is closed reports
        // hidden, so the device counts as touch.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * True when the screen reader is off, so a screen has to speak with a text-to-speech engine of
     * its own.
     */
    public static boolean isTtsMode() {
        Context context = ConfigManager.getContext();
        // With no context this answers false, so screens do not start their own engine.
        return context != null && !CommonUtils.isSpeakServiceEnabled(context);
    }

    public static boolean needsLocalTts() {
        return isTtsMode();
    }
}
