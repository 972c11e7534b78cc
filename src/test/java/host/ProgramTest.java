/*
 * Robolectric tests that run the program end to end, as its user would, through the ProgramStart
 * helpers: launch the main menu, connect the accessibility service, find views, move focus and
 * open recorded intents. Each test then checks what the user would see: the page shown, the text
 * spoken, or the activity or service started. A view can be found or focused only after launch,
 * and a gesture or shortcut can be fed only after connect. Settings written to the Config
 * singleton and intents recorded on the application's shadow are shared state, read back through
 * the shadow's next-started queues.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The program as it joins itself: started by the host as its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void theMainMenuListsItsRowsAndARowOpensItsPage() throws Exception {
        // The cast assumes the launcher activity is a CommonListActivity, and fails with
        // ClassCastException otherwise.
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        // More than five rows guarantees that position 2, used below, exists.
        assertTrue(rows.getAdapter().getCount() > 5);
        // getView with a null convertView builds a fresh row for position 2, so its label is
        // checked apart from which rows are on screen.
        assertEquals(menu.getString(com.elvator.phoneapp.kc.R.string.tts_settings),
                ProgramStart.text(rows.getAdapter().getView(2, null, rows)));

        // getChildAt counts visible children, so child 2 is position 2 only while the list sits at
        // its top.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getAdapter().getItemId(2));
        // Idling runs the posted work of the click before the current page is read.
        ProgramStart.idle();
        CommonListFragment page = menu.getCurrentLevel().getCurrentPage();
        assertNotNull(page);
        assertEquals("TtsSettingsFragment", page.getClass().getSimpleName());
    }

    @Test
    public void theConnectedServiceSpeaksTheFocusedView() throws Exception {
        Activity menu = ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        TextView row = ProgramStart.find(
                ProgramStart.find(menu.getWindow().getDecorView(), ListView.class).getChildAt(1), TextView.class);
        ProgramStart.focus(service, row);
        // The service must have spoken exactly the row's text after focus moved to it.
        assertEquals(row.getText().toString(), service.getSpeechController().getLastSpeakText());
    }

    @Test
    public void aGestureRunsTheFunctionMappedToIt() throws Exception {
        MyAccessibilityService service = ProgramStart.connect();
        GestureMapper mapper = new GestureMapper();
        // Stores the mapping under the key for GestureUpDown with index -1, serialized through
        // jsonFilter, so the service finds LAUNCH_DMVOICE when that gesture arrives.
        Config.getInstance().PString(mapper.indexedGestureKey(Gestures.GestureUpDown, -1), JSON.toJSONString(
                new GestureListItem(Gestures.GestureUpDown, STFuntions.LAUNCH_DMVOICE), GestureListItem.jsonFilter));
        // onGesture is not public, so reflection calls it with the gesture id as the service would
        // receive it.
        Method onGesture = MyAccessibilityService.class.getDeclaredMethod("onGesture", int.class);
        onGesture.setAccessible(true);
        onGesture.invoke(service, Gestures.GestureUpDown.getId());
        // getNextStartedService takes the oldest recorded service intent off the shadow's queue,
        // or returns null if none was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.elvator.dmvoice.startvoice", started.getAction());
    }

    @Test
    public void continuousClickTapsTheFocusedRow() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        ProgramStart.focus(service, ProgramStart.find(rows.getChildAt(2), TextView.class));
        com.elvator.phoneapp.shortcut.ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.CONTINUOUS_CLICK, null);
        // Two taps at the default rate, each 50 ms into its stroke: the app's gesture list selects the row, then opens it (a double tap).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("TtsSettingsFragment", menu.getCurrentLevel().getCurrentPage().getClass().getSimpleName());
    }

    @Test
    public void theClockEditorNotificationAndMarketScreensOpenFromTheirShortcuts() throws Exception {
        MyAccessibilityService service = ProgramStart.connect();
        STFuntions[] functions = {STFuntions.DMCLOCK_SETTINGS, STFuntions.DM_EDITOR_NEW,
                STFuntions.ENTER_NOTIFICATION_CENTER, STFuntions.LAUNCH_DMMARKET};
        // Each package prefix pairs by index with the function above it, so both arrays must keep
        // the same length and order.
        String[] packages = {"com.elvator.clock", "com.elvator.editor", "com.elvator.phoneapp.notificationcenter", "com.elvator.market"};
        for (int i = 0; i < functions.length; i++) {
            com.elvator.phoneapp.shortcut.ShortcutHandler.getInstance().executeShortcutWithParam(service, functions[i], null);
            // Each pass consumes one started-activity intent, so every shortcut must start exactly
            // one activity for the next pass to see its own.
            Activity screen = ProgramStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue(functions[i] + " opened " + screen, screen.getClass().getName().startsWith(packages[i]));
            // The screen must not be finishing, which shows it stayed open once created.
            assertTrue(!screen.isFinishing());
        }
    }

    @Test
    public void theVoiceScreenOpensForVoiceCommandAndTheAccountRowAsksToSignIn() throws Exception {
        // setPackage limits resolution to this application, so another handler of VOICE_COMMAND
        // cannot answer.
        Activity voice = ProgramStart.open(new Intent("android.intent.action.VOICE_COMMAND")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals("com.elvator.dmvoice.MainActivity", voice.getClass().getName());

        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));
        ProgramStart.idle();
        // Row 1 starts an activity rather than showing a page, so the test opens the recorded
        // intent itself.
        Activity account = ProgramStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With no account signed in, the account centre hands over to sign-in.
        assertEquals("com.elvator.account.authenticator.AuthenticatorActivity", account.getClass().getName());
    }
}
