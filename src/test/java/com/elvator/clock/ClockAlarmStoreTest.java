/*
 * Saves one ClockAlarm through ClockSettingsWriter.saveAlarms and parses the JSON array stored
 * under ClockAlarmItems in ClockPrefs with fastjson. It checks that the saved key set is exactly
 * the eleven setting fields. It then reads the alarm back through ClockSettings.getAlarmItems and
 * compares field by field. Finally, saving an empty list must read back as an empty list.
 */
package com.elvator.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.clock.bean.ClockAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/** Saved alarms keep exactly the alarm's own settings, and read back as they were saved. */
@RunWith(RobolectricTestRunner.class)
public class ClockAlarmStoreTest {

    @Test
    public void alarmsSaveOnlyTheirSettingsAndReadBackTheSame() {
        ClockAlarm alarm = new ClockAlarm("Pills", 7, 30, 4, "take the pills");
        // Any bit pattern will do here; it must come back unchanged, as checked further down.
        alarm.setAlarmDays(0b0011111);
        alarm.setVibrate(false);
        alarm.setSelected(true);               // list state, not a setting
        ClockActivity.ClockSettingsWriter.saveAlarms(Collections.singletonList(alarm));

        String saved = ClockPrefs.getInstance().getString("ClockAlarmItems", null);
        JSONObject object = JSON.parseArray(saved).getJSONObject(0);
        // Comparing TreeSets ignores key order but fails on any extra or missing key, so a stored
        // "selected" key would fail here.
        assertEquals(new TreeSet<>(List.of("name", "hourPart", "minutePart", "clockIndex", "enabled",
                "remindString", "repeatStyle", "alarmDays", "vibrate", "effect", "speak")),
                new TreeSet<>(object.keySet()));   // alarmUri is null, so fastjson leaves it out

        ClockAlarm back = ClockActivity.ClockSettings.getAlarmItems().get(0);
        assertEquals("Pills", back.getName());
        assertEquals(7, back.getHourPart());
        assertEquals(30, back.getMinutePart());
        assertEquals(4, back.getClockIndex());
        assertEquals("take the pills", back.getRemindString());
        // The test never sets the repeat style, so this 1 comes from the constructor.
        assertEquals(1, back.getRepeatStyle());
        assertEquals(0b0011111, back.getAlarmDays());
        assertFalse(back.isVibrate());
        // Set before saving but false after reading back, because the list state is not stored.
        assertFalse(back.isSelected());
        assertNull(back.getAlarmUri());

        // An empty list overwrites the earlier save instead of being skipped.
        ClockActivity.ClockSettingsWriter.saveAlarms(new ArrayList<>());
        assertEquals(0, ClockActivity.ClockSettings.getAlarmItems().size());
    }
}
