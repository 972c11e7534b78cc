/*
 * Tests how gestures reported to `MyAccessibilityService` reach their functions. The service is
 * connected for real before each test. `gesture` feeds one gesture id and returns the global
 * actions the shadow service recorded. Bindings are written through `Config` with fastjson
 * strings, the same form the settings store. Single gestures, two-step gestures and the number pad
 * reached by gesture 16 are covered.
 */
package com.elvator.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elvator.settings.subsettings.GestureSettings;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STNumListItem;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;

import app.gesture.shortcut.GestureMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * A gesture the system reports to the screen reader runs the function stored for it: the stored
 * item first, then the stored list position, then the gesture's own default; a two-step gesture
 * runs what is stored under the first gesture's id and the second gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureShortcutTest {

    private MyAccessibilityService service;

    /**
     * The speech service is set up first because the screen reader starts it when it connects.
     */
    @Before
    public void connectService() {
        // The speech service the screen reader starts when it connects.
        Robolectric.setupService(SpeakServiceForApp.class);
        service = Robolectric.setupService(MyAccessibilityService.class);
        // What the system calls once the user has turned the screen reader on.
        service.onServiceConnected();
    }

    /**
     * Clears earlier actions, sends the gesture, then idles the main looper so work the service
     * posts has run before the recorded actions are read.
     */
    private List<Integer> gesture(int id) {
        shadowOf(service).getGlobalActionsPerformed().clear();
        service.onGesture(id);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service).getGlobalActionsPerformed();
    }

    /**
     * Serialises an item with its class's JSON filter, matching the form the service parses from
     * config.
     */
    private static String item(Gestures gesture, STFuntions function) {
        return JSON.toJSONString(new GestureListItem(gesture, function), GestureListItem.jsonFilter);
    }

    @Test
    public void gestureRunsStoredFunctionElsePositionElseDefault() {
        // Nothing stored: up-then-left (13) shows the recent apps, down-then-left (15) goes home.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), gesture(13));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), gesture(15));

        // A stored item wins over the default.
        Config.getInstance().PString("new_GestureUpLeft", item(Gestures.GestureUpLeft, STFuntions.GO_HOME));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), gesture(13));

        // Without an item, a stored list position picks its function (3 is "home"; 4 "recents").
        Config.getInstance().PInt("GestureDownLeft", 4);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), gesture(15));

        // An item that does not parse binds nothing: no fallback to the default.
        Config.getInstance().PString("new_GestureUpRight", "{not json");
        assertTrue(gesture(14).isEmpty());
    }

    @Test
    public void twoStepGestureRunsTheSecondStepBinding() {
        // Two-step handling is turned on for up-then-left, so gesture 13 becomes a first step.
        GestureSettings.setCombinedGestureEnabled(Gestures.GestureUpLeft, true);
        // Bound as the second step after gesture 13: a swipe right goes home.
        Config.getInstance().PString("13_GestureRight", item(Gestures.GestureRight, STFuntions.GO_HOME));

        // The first step only waits for the second one.
        assertTrue(gesture(13).isEmpty());
        // Id 4 is sent as the second step; it runs the home binding stored for it after 13.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), gesture(4));

        // A second step with nothing bound after 13 runs nothing, and the first step is not run
        // on its own afterwards.
        assertTrue(gesture(13).isEmpty());
        assertTrue(gesture(3).isEmpty());
        // Idles for five seconds so a first step run later on its own would show up; nothing may
        // be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void numberPadRunsTheNumbersStoredFunctionElseItsFixedNumber() {
        // Down-then-right (16) opens the number pad by default.
        assertTrue(gesture(16).isEmpty());

        // 18 is the fixed number of "recent apps".
        ShortcutMenuManager.getInstance().performShortcut(18);
        // The number's function runs after a delay, so the looper is advanced two seconds before
        // reading.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());

        // A number bound in the settings runs its binding.
        Config.getInstance().PString(new GestureMapper().universalGestureName(18),
                JSON.toJSONString(new STNumListItem(18, STFuntions.GO_HOME), STNumListItem.jsonFilter));
        assertTrue(gesture(16).isEmpty());
        ShortcutMenuManager.getInstance().performShortcut(18);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());

        // A number with neither runs nothing.
        assertTrue(gesture(16).isEmpty());
        // 97 has no fixed function and no binding, so even after the delay nothing is recorded.
        ShortcutMenuManager.getInstance().performShortcut(97);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }
}
