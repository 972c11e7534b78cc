/*
 * Tests how the key bound to a code and type pair reaches its function. Each test connects
 * `MyAccessibilityService` after starting the speech service. `key` resolves the pair to a `Keys`
 * value, loads its item through `KeyShortcutSettings` with a fresh `KeyStore`, runs it through the
 * `ShortcutHandler`, and returns the recorded global actions. The second test covers a one-time
 * move of older answer-key entries named by key code.
 */
package com.elvator.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.settings.subsettings.KeyShortcutSettings;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.gesture.shortcut.KeyStore;

/**
 * A key the input method reports (key code and type) runs the function bound to it: the stored
 * item first, then an older stored function code, then the key's default in the key table. This
 * starts where the speech service's key command runs after its own checks: it looks the key up,
 * loads its item and hands the function to the shortcut handler.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyShortcutTest {

    private MyAccessibilityService service;

    /**
     * The speech service is set up before the screen reader connects, as in the other service
     * tests.
     */
    @Before
    public void connectService() {
        Robolectric.setupService(SpeakServiceForApp.class);
        service = Robolectric.setupService(MyAccessibilityService.class);
        service.onServiceConnected();
    }

    /**
     * `getKeys` returns null for a pair that names no key, and this helper would then fail, so
     * that case is checked directly on `getKeys` instead.
     */
    private List<Integer> key(int keyCode, int keyType) {
        shadowOf(service).getGlobalActionsPerformed().clear();
        Keys keys = Keys.getKeys(keyCode, keyType);
        KeyListItem item = KeyShortcutSettings.loadKeyItem(new KeyStore(), keys);
        ShortcutHandler.getInstance().executeShortcutWithParam(service, item.getFun(), item.getData());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service).getGlobalActionsPerformed();
    }

    @Test
    public void keyRunsStoredItemElseOlderCodeElseTableDefault() {
        // F3 + 7 (key code 14, type 6): the table's default code 11 opens the notification shade.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), key(14, 6));

        // An older function code stored under the key name: 18 shows the recent apps.
        Config.getInstance().PInt("STF3KeyPlus7", 18);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), key(14, 6));

        // The item stored under the key's config name wins.
        Config.getInstance().PString(new KeyStore().getKeyConfigName(Keys.STF3KeyPlus7),
                JSON.toJSONString(new KeyListItem(Keys.STF3KeyPlus7, STFuntions.GO_HOME), KeyListItem.jsonFilter));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), key(14, 6));

        // Answer key + 1 (8, 9) keeps the table's default for that key: it opens the settings app.
        key(8, 9);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(launch.getStringExtra("launch_app_with_data")
                .endsWith("#com.elvator.phoneapp.kc#com.elvator.settings.SystemSettingActivity"));

        // A report that names no key is not a key.
        assertNull(Keys.getKeys(14, 5));
    }

    @Test
    public void olderAnswerKeyBindingByKeyCodeMovesToItsKeyOnce() {
        // The older form named the answer-key chord by key code: 22 is answer key + right.
        Config.getInstance().PString("new_STF2KeyPlus22",
                JSON.toJSONString(new KeyListItem(Keys.STF2KeyPlusRight, STFuntions.GO_HOME), KeyListItem.jsonFilter));
        // The old entry under key code 22 is read as the binding of answer key + right and then
        // removed from config.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), key(22, 9));
        assertNull(Config.getInstance().GString("new_STF2KeyPlus22", null));

        // The move runs once: an older entry written later is not read again.
        Config.getInstance().PString("new_STF2KeyPlus21",
                JSON.toJSONString(new KeyListItem(Keys.STF2KeyPlusLeft, STFuntions.GO_HOME), KeyListItem.jsonFilter));
        // Answer key + left keeps its table default (no function): nothing runs.
        assertEquals(Arrays.asList(), key(21, 9));
    }
}
