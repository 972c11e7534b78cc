/*
 * Opens OcrRecogRecordsActivity and works on the shared OcrRecordDatabase singleton that the
 * screen reads. A kind-0 record added while the manual-save switch is off is not listed. The
 * switch row sets the config key ocrrecog_save_manual_record. Kind-0 records added after that are
 * listed newest first, and a kind-11 record stays out of their list. Clicks go by list position
 * and idle the main looper; spoken prompts are read back from speak-service intents.
 */
package com.elvator.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognition records: a text recognised by hand is kept only while its save switch (on the
 * records screen) is on, and the records of a kind are listed newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrRecogRecordsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manualRecordsAreKeptWhileTheSwitchIsOnAndListNewestFirst() {
        OcrRecogRecordsActivity records = Robolectric.buildActivity(OcrRecogRecordsActivity.class,
                new Intent(app, OcrRecogRecordsActivity.class)).setup().get();
        // The same singleton the activity reads, so records added here show up on its screen.
        OcrRecordDatabase db = OcrRecordDatabase.getInstance();
        db.addRecord(0, "dropped");                 // as the OCR does with the switch off

        // Throws away the prompts spoken while the screen opened.
        drainSpeech();
        click(records, 0);                          // manual text recognition: nothing kept
        assertEquals(1, records.mCurrentLevel);
        // The prompt spoken after the click shows that the "dropped" record added earlier was not
        // kept.
        assertTrue(drainSpeech().contains(app.getString(R.string.no_recognition_resu)));

        CommandItem saveManual = (CommandItem) records.getListItems().get(4);
        // The switch row is checked by its cmdStrId before it is clicked, so a reordered list
        // fails here instead of toggling a different row.
        assertEquals(6, saveManual.cmdStrId);
        click(records, 4);
        assertTrue(Config.getInstance().GBool("ocrrecog_save_manual_record", false));

        db.addRecord(0, "first");
        db.addRecord(0, "second");
        db.addRecord(11, "a picture");
        click(records, 0);
        // With records kept, the same first row now leads one level deeper than before.
        assertEquals(2, records.mCurrentLevel);
        List<String> shown = new ArrayList<>();
        for (ListItem item : records.getListItems()) {
            // Command rows are skipped, so only record titles are compared; "a picture" is of kind
            // 11 and "dropped" was never kept, so neither appears.
            if (!(item instanceof CommandItem)) shown.add(String.valueOf(item.getCommonTitle()));
        }
        assertEquals(List.of("second", "first"), shown);
    }

    /**
     * Clicks by position with a null view and the position as id, then idles the main looper so
     * the posted handlers run.
     */
    private static void click(OcrRecogRecordsActivity activity, int position) {
        activity.mListView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empties the application's started-service queue, keeping only the speakNow text of
     * speak-action intents.
     */
    private List<String> drainSpeech() {
        List<String> spoken = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (ConfigManager.SPEAK_ACTION.equals(i.getAction()) && i.hasExtra("speakNow")) {
                spoken.add(i.getStringExtra("speakNow"));
            }
        }
        return spoken;
    }
}
