/*
 * Tests launch the app and connect the service through ProgramStart, give accessibility focus to a
 * view, run a shortcut function through ShortcutHandler, and check the last text the speech
 * controller spoke. Each test connects first, because node trees and focus events depend on the
 * service that Screen records. The run helper runs one function, idles the looper so posted events
 * and speech are processed, and reads the spoken text. Tests that wait on timed work advance the
 * main looper's clock instead.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.screenshott.NavOverlay;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screen reader's own jobs on the screen that the system shows it, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreenReaderJobsTest {

    @Test
    public void navigationSpeaksTheNextAndPreviousItemAndTheLastAndFirst() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        ProgramStart.focus(service, ProgramStart.find(rows.getChildAt(0), TextView.class));
        // Forward from the first row speaks the second row, and backward then returns to the first
        // row.
        assertEquals("Dmaccount", run(service, STFuntions.NAVIGATE_FORWARD));
        assertEquals("Search", run(service, STFuntions.NAVIGATE_BACKWARD));
        // The window's last item is its title, which the action bar holds after the content.
        assertEquals(menu.getTitle().toString(), run(service, STFuntions.NAVIGATE_TO_END));
        assertEquals("Search", run(service, STFuntions.NAVIGATE_TO_BEGINNING));
    }

    @Test
    public void fullScreenReadReadsEveryRowScrollingToTheEndThenStops() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        List<String> expected = new ArrayList<>();
        // Each row's text is split at " | " into the separate items that are expected to be spoken
        // one after another, and the window title is expected last.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            expected.addAll(Arrays.asList(ProgramStart.text(rows.getAdapter().getView(i, null, rows)).split(" \\| ")));
        }
        expected.add(menu.getTitle().toString());
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.FULL_SCREEN_READ_FROM_BEGINNING, null);
        List<String> read = new ArrayList<>();
        // Polls for at most 600 steps of 100 ms of looper time (one minute) and stops once reading
        // ends; consecutive identical texts count once, so a text seen across several polls is
        // recorded once.
        for (int i = 0; i < 600 && service.getFullScreenReadController().isActive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String spoken = service.getSpeechController().getLastSpeakText();
            if (spoken != null && (read.isEmpty() || !read.get(read.size() - 1).equals(spoken))) read.add(spoken);
        }
        assertEquals(expected, read);
        assertFalse(service.getFullScreenReadController().isActive());
    }

    /** The app shows no slider of its own: a dialog over the launcher holds one, as another app's screen would. */
    @Test
    public void theSeekBarGesturesMoveTheFocusedSeekBarUpAndDown() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        SeekBar bar = new SeekBar(menu);
        bar.setProgress(50);
        Dialog slider = new Dialog(menu);
        slider.setContentView(bar);
        slider.show();
        ProgramStart.idle();
        ProgramStart.focus(service, bar);
        // onGesture is not public, so it is reached through reflection.
        Method onGesture = MyAccessibilityService.class.getDeclaredMethod("onGesture", int.class);
        onGesture.setAccessible(true);
        onGesture.invoke(service, Gestures.GestureRight.getId());
        ProgramStart.idle();
        assertEquals(55, bar.getProgress());            // one step, a twentieth of the range
        onGesture.invoke(service, Gestures.GestureLeft.getId());
        ProgramStart.idle();
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void navigationInADialogOverTheLauncherSpeaksItsNextButton() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        ProgramStart.focus(service, ProgramStart.find(rows.getChildAt(0), TextView.class));
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));     // the search dialog
        ProgramStart.idle();
        Button cancel = ProgramStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        // ok is the cancel button's next sibling in its parent, the item that forward navigation
        // should land on.
        Button ok = (Button) ((ViewGroup) cancel.getParent()).getChildAt(1);
        ProgramStart.focus(service, cancel);
        String spoken = run(service, STFuntions.NAVIGATE_FORWARD);
        // The comparison ignores case, so a button that displays its text in another case still
        // matches.
        assertTrue(spoken, ok.getText().toString().equalsIgnoreCase(spoken));
    }

    @Test
    public void theFocusLongPressHoldsTheFocusedRow() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        int[] longClicked = {-1};                       // the launcher's rows have no long-click action of their own
        rows.setOnItemLongClickListener((list, row, position, id) -> {
            longClicked[0] = position;
            return true;
        });
        ProgramStart.focus(service, ProgramStart.find(rows.getChildAt(2), TextView.class));
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.FOCUS_LONG_PRESS, null);
        // The long press is timed, so the looper clock is advanced three seconds for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, longClicked[0]);
    }

    /** OCR goes to the stand-in server, started as StandInServerTest starts it. */
    @Test
    public void theWordsClickGuideOpensAfterOcr() throws Exception {
        StandInServerTest standIn = new StandInServerTest();
        standIn.startServer();
        try {
            ProgramStart.launch();
            MyAccessibilityService service = ProgramStart.connect();
            ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE, null);
            // Recognition answers arrive from a server on another thread, so real time passes in
            // 25 ms sleeps (at most about 10 s) between looper idles.
            for (int i = 0; i < 400 && !NavOverlay.isNavShowing(); i++) {
                Thread.sleep(25);
                ProgramStart.idle();
            }
            assertTrue(NavOverlay.isNavShowing());
        } finally {
            // Closed in finally, so neither the overlay nor the server carries over into later
            // tests.
            NavOverlay.closeNav();
            standIn.stopServer();
        }
    }

    /**
     * Runs one function and idles the looper, so the returned text is what the function ended up
     * speaking.
     */
    private static String run(MyAccessibilityService service, STFuntions function) {
        ShortcutHandler.getInstance().executeShortcutWithParam(service, function, null);
        ProgramStart.idle();
        return service.getSpeechController().getLastSpeakText();
    }
}
