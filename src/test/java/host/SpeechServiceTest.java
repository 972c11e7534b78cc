/*
 * Before each test, the app is started, the service is connected and the queue of started
 * activities is drained, so later checks see only what the test itself opens. Tests then send
 * speech commands as service intents or broadcasts and check the result. assertSpoken checks the
 * last text the speak service recorded, then waits for a new log entry under a tag whose count was
 * taken at the start. That entry can arrive after the call, so the count is polled.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The speech service as the start runs it: what the app asks it to say is spoken. */
@RunWith(RobolectricTestRunner.class)
public class SpeechServiceTest {

    private Activity menu;

    @Before
    public void start() throws Exception {
        menu = ProgramStart.launch();
        ProgramStart.connect();
        // Each condition check removes one queued start, so the loop ends with the queue empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // The baseline count; assertSpoken asks for an entry beyond it.
        asked = ShadowLog.getLogsForTag("NaverTTSChecker").size();
    }

    private int asked;

    /**
     * The speech service took the text and its voice asked the speech engine to say it (the
     * evaluation edition's engine declines the premium voice, and logs that it did).
     */
    private void assertSpoken(String text) throws InterruptedException {
        assertEquals(text, SpeakServiceForApp.getLastSpokenText());
        // Polls 40 times at 50 ms, about two seconds of real time, until the count rises above the
        // baseline.
        for (int i = 0; i < 40 && ShadowLog.getLogsForTag("NaverTTSChecker").size() == asked; i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("NaverTTSChecker").size() > asked);
    }

    @Test
    public void aSpeakNowIntentIsSpoken() throws Exception {
        RuntimeEnvironment.getApplication().startService(
                ConfigManager.createSpeakIntent().putExtra("speakNow", "Good morning"));
        ProgramStart.startServices();
        assertSpoken("Good morning");
    }

    @Test
    public void aSpeakNowBroadcastFromAnotherAppIsSpoken() throws Exception {
        Intent broadcast = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.elvator.phoneapp.SpeakReceiverForApp")
                .putExtra("speakNow", "Hello from another app");
        // the system hands another app's broadcast only to an exported receiver
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(broadcast.getComponent(), 0).exported);
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        ProgramStart.idle();
        assertSpoken("Hello from another app");
    }

    @Test
    public void anOnGestureCommandRunsTheFunctionMappedToTheGesture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores, under this gesture's indexed key (index -1), a filtered JSON mapping to
        // DMCLOCK_SETTINGS, so the onGesture command below finds that function.
        Config.getInstance().PString(new GestureMapper().indexedGestureKey(Gestures.GestureUpDown, -1), JSON.toJSONString(
                new GestureListItem(Gestures.GestureUpDown, STFuntions.DMCLOCK_SETTINGS), GestureListItem.jsonFilter));
        app.startService(ConfigManager.createSpeakIntent().putExtra("ExtraCommand", "onGesture")
                .putExtra("GestureId", Gestures.GestureUpDown.getId()));
        ProgramStart.startServices();
        // The mapped function is expected to start an activity, which is opened and checked by its
        // class name prefix.
        Activity opened = ProgramStart.open(shadowOf(app).getNextStartedActivity());
        assertTrue(String.valueOf(opened), opened.getClass().getName().startsWith("com.elvator.clock"));
    }

    /** The app's gesture lists select a row on a tap, so the click goes to a button of the search dialog. */
    @Test
    public void aPerformClickCommandClicksTheButtonFoundByItsText() throws Exception {
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));     // search
        ProgramStart.idle();
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        RuntimeEnvironment.getApplication().startService(ConfigManager.createSpeakIntent()
                .putExtra("ExtraCommand", "perform_click").putExtra("desc", "CANCEL"));
        ProgramStart.startServices();
        assertTrue(!search.isShowing());
    }

    @Test
    public void aSettingsPageConfirmationIsSpoken() throws Exception {
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        // Row 6 is checked to be the sound setting before it is clicked, so a change in row order
        // fails here rather than at the speech check.
        int sound = 6;
        assertEquals(menu.getString(com.elvator.phoneapp.kc.R.string.soundsetting),
                ProgramStart.text(rows.getAdapter().getView(sound, null, rows)));
        rows.performItemClick(rows.getChildAt(sound), sound, rows.getAdapter().getItemId(sound));
        ProgramStart.idle();
        assertSpoken(menu.getString(com.elvator.support.R.string.enter));
    }
}
