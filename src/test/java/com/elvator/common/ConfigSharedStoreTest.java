/*
 * Checks that Config and ConfigManager read and write one settings store, in both directions.
 * After Config is initialized as the app does at start-up, a value saved through a settings
 * option's Config path is read back through ConfigManager, and values written through
 * ConfigManager are read back as the matching option through Config. Each test relies on
 * Config.initialize running first in setUp.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;

import com.elvator.phoneapp.Config;
import com.elvator.settings.options.IncomingPromptMode;
import com.elvator.settings.options.SerialNumberPrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Config (the service side) and ConfigManager (the screens) keep one settings store: what the
 * app's own callers write through one is what its callers read through the other.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigSharedStoreTest {

    @Before
    public void setUp() {
        // As PhoneApp.onCreate does at start-up.
        Config.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void promptModeSavedThroughConfigIsReadThroughConfigManager() {
        // The settings option saves through Config; SettingsHelper.applyListSettings reads the
        // same key through ConfigManager.
        IncomingPromptMode.Three.save();
        // Mode Three is stored as the integer 3 under IncomingPromptAuto; the default 0 would show
        // if the two stores were separate.
        assertEquals(3, ConfigManager.getInstance().getInt("IncomingPromptAuto", 0));
    }

    @Test
    public void settingsWrittenThroughConfigManagerAreReadThroughConfig() {
        // What ReportSettingsFragment writes for "after the item" ...
        ConfigManager.getInstance().putBoolean("SerialNumberPromptEnabled", true);
        // Enabled with "at first" off is the combination that the option reads as B.
        ConfigManager.getInstance().putBoolean("SerialNumberPromptAtFirst", false);
        // ... is what the option reads back through Config.
        assertEquals(SerialNumberPrompt.B, SerialNumberPrompt.current());

        // SettingChoiceMenu stores the incoming-call prompt through ConfigManager.
        ConfigManager.getInstance().putInt("IncomingPromptAuto", 1);
        // The value 1 under the same key reads back as Loop.
        assertEquals(IncomingPromptMode.Loop, IncomingPromptMode.current());
    }
}
