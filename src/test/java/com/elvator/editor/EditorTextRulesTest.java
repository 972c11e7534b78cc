/*
 * Tests the content editor's text tools on Robolectric activities. `open` builds the editor
 * through its real start path. `superEditMenu`, `shown` and `click` drive the super edit menu by
 * row label and string id. `split` runs a split scheme and waits for its asynchronous result. The
 * gate test runs the same menu checks twice: once with no speech service bound and once with
 * `SpeakServiceForApp` bound through the shadow application.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListFragment.RefreshRequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Each split scheme cuts the text at its own separators, and the edition gate keeps four of the
 * super edit menu's rows closed.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTextRulesTest {

    /**
     * Starts the editor the way callers do: `startFromContent` fills an intent from a plain
     * activity, and the editor is built from that captured intent, so its extras match the real
     * entry point.
     */
    private static ContentDetailEditor open(String text) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDetailEditor.startFromContent(caller, text, "Notes");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ContentDetailEditor.class, intent).setup().get();
    }

    /**
     * Finds the row by its string id rather than its position, so a reordered menu still works. An
     * absent row throws, so a gate check can never pass just because the row was missing.
     */
    private static void click(ListMenuDialog menu, int cmdStrId) {
        ListAdapter adapter = menu.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CommandItem && ((CommandItem) item).cmdStrId == cmdStrId) {
                menu.listView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + cmdStrId);
    }

    /**
     * Row labels, used to compare the menu before and after a click. Every row is cast to
     * `CommandItem`, so any other row type would throw here.
     */
    private static List<String> shown(ListMenuDialog menu) {
        List<String> list = new ArrayList<String>();
        ListAdapter adapter = menu.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(((CommandItem) adapter.getItem(i)).cmdStr);
        }
        return list;
    }

    private static ListMenuDialog superEditMenu(ContentDetailEditor editor) throws Exception {
        // The caret is put at the end of the text before the menu opens, so every pass opens the
        // menu from the same caret position.
        editor.editText.setSelection(editor.editText.length());
        // The long press of the centre key opens this menu.
        Method show = ContentDetailEditor.class.getDeclaredMethod("showSuperEditMenu");
        // Reflection with `setAccessible` calls the declared method whatever its access; the
        // dialog it shows is then read back as the latest dialog.
        show.setAccessible(true);
        show.invoke(editor);
        return (ListMenuDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Teleprompter, quick edit, split edit and extraction stay closed with no speech service bound
     * and with the evaluation edition's service bound: each row leaves the menu as it was.
     */
    @Test
    public void theEditionGateKeepsFourRowsClosed() throws Exception {
        int[] rows = {R.string.quit_edit, R.string.split_edit, R.string.teleprompter, R.string.extract_content};
        // Pass 0 runs with no speech service bound; pass 1 first registers the bind result for the
        // `SpeakServiceForApp` intent, so the editor's bind succeeds.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                Application app = RuntimeEnvironment.getApplication();
                Intent speak = new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp.kc");
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(speak,
                        new ComponentName(app, SpeakServiceForApp.class),
                        Robolectric.setupService(SpeakServiceForApp.class).onBind(speak));
            }
            ContentDetailEditor editor = open("Hi, you! Bye");
            // Idling the main looper delivers the service connection before the check below reads
            // it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Confirms each pass really is in the state it claims: no phone service on pass 0, a
            // bound one on pass 1.
            assertEquals(pass == 1, ConfigManager.getInstance().getPhoneService() != null);
            for (int row : rows) {
                ListMenuDialog menu = superEditMenu(editor);
                List<String> before = shown(menu);
                // A gated row must change nothing: same labels afterwards and no activity started.
                // The menu is dismissed so the next row gets a fresh one.
                click(menu, row);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                assertEquals(before, shown(menu));
                assertNull(Shadows.shadowOf(editor).getNextStartedActivity());
                menu.dismiss();
            }
        }
    }

    private static List<String> split(ContentDetailEditor editor, int mode) {
        final List<List<CommandItem>> got = new ArrayList<List<CommandItem>>();
        EditorConfig config = editor.config;
        // The scheme's regex comes from the config's split mode list; the result arrives later
        // through the refresh callback, not as a return value.
        config.split(editor, editor.editText.getText(), config.getSplitModes().get(mode).getReg(),
                new RefreshRequestHandler() {
                    @Override
                    public void onRefreshRequest(Object arg) {
                        got.add((List<CommandItem>) arg);
                    }
                });
        // Polls for up to five seconds, idling the main looper and yielding, so background work
        // can post its result back; an empty list after the deadline fails at the assertion below.
        long until = System.currentTimeMillis() + 5000;
        while (got.isEmpty() && System.currentTimeMillis() < until) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull(got.isEmpty() ? null : got.get(0));
        List<String> pieces = new ArrayList<String>();
        for (CommandItem item : got.get(0)) {
            // cmdStrId is the piece's offset in the text.
            assertTrue(editor.editText.getText().toString().startsWith(item.cmdStr, item.cmdStrId));
            pieces.add(item.cmdStr);
        }
        return pieces;
    }

    @Test
    public void eachSplitSchemeCutsAtItsSeparators() {
        ContentDetailEditor editor = open("Hi, you! Bye\nnext line");
        // 0 sentence, 1 line by line, 2 comma: the stock schemes.
        assertEquals(java.util.Arrays.asList("Hi, you!", " Bye", "next line"), split(editor, 0));
        assertEquals(java.util.Arrays.asList("Hi, you! Bye", "next line"), split(editor, 1));
        assertEquals(java.util.Arrays.asList("Hi,", " you!", " Bye", "next line"), split(editor, 2));
    }
}
