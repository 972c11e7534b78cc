package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The editor opens on the text that callers hand to startFromContent, and a search lists one
 * result per occurrence (and nothing for a missing word) in the menu it was asked from.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailEditorTest {

    @Test
    public void opensOnGivenTextAndListsSearchResults() {
        // Every caller opens it from one of its screens.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDetailEditor.startFromContent(caller, "a cat\nthe cat sat, a cat", "Notes");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertNotNull(intent);
        ContentDetailEditor editor = Robolectric.buildActivity(ContentDetailEditor.class, intent).setup().get();
        assertEquals("a cat\nthe cat sat, a cat", editor.editText.getText().toString());

        ListMenuDialog menu = new ListMenuDialog(editor, new ListMenuDialog.MenuCallback() {
            @Override
            public String getTitle() {
                return "Menu";
            }

            @Override
            public void fillItems(List<ListItem> list) {
            }
        });
        new ReplaceInputHandler(editor, false, menu).onInput("cat");
        assertEquals(3, menu.listView.getAdapter().getCount());

        new ReplaceInputHandler(editor, false, menu).onInput("dog");
        assertEquals(3, menu.listView.getAdapter().getCount());
    }

    @Test
    public void aFileNamedNotesOneIsSavedAsNotesoneTxtInTheDefaultPlace() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDetailEditor.startFromContent(caller, "Buy milk. ", "Notes");
        ContentDetailEditor editor = Robolectric.buildActivity(ContentDetailEditor.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        editor.editText.setSelection(editor.editText.length());
        Method menu = ContentDetailEditor.class.getDeclaredMethod("showSuperEditMenu");   // the long press of enter
        menu.setAccessible(true);
        menu.invoke(editor);
        choose(R.string.save_to_file);
        InputDialog name = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(com.elvator.support.R.id.input)).setText("notes one");
        name.findViewById(com.elvator.support.R.id.btn_right).performClick();
        choose(0);                                      // the default place
        assertTrue(new File(CommonUtils.getDefaultSaveDirectory(editor), "notesone.txt").isFile());
    }

    @Test
    public void aLongFileStaysWholeWhenAnEditIsFinished() throws Exception {
        StringBuilder text = new StringBuilder();
        while (text.length() < 60000) text.append("Line ").append(text.length()).append(".\n");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long.txt");
        java.nio.file.Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDetailEditor.startFromFile(caller, file);
        ContentDetailEditor editor = Robolectric.buildActivity(ContentDetailEditor.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        java.lang.reflect.Field full = ContentDetailEditor.class.getDeclaredField("fullContent");
        full.setAccessible(true);
        for (int i = 0; i < 250 && full.get(editor) == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        editor.onEditFinished();
        assertEquals(text.toString(), full.get(editor).toString());
    }

    @Test
    public void aSharedFileIsCopiedWholeThoughItsStreamTellsNothingAhead() throws Exception {
        // Another app's provider hands the file through a pipe, which reports no bytes available.
        android.net.Uri uri = android.net.Uri.parse("content://org.example.files/notes.txt");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new java.io.FilterInputStream(new java.io.ByteArrayInputStream("Buy milk.".getBytes("UTF-8"))) {
                    @Override
                    public int available() {
                        return 0;
                    }
                });
        File copy = EditorUtils.copyUriToFile(RuntimeEnvironment.getApplication(), uri, "notes.txt");
        assertEquals("Buy milk.", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    private static void choose(int command) {
        ListMenuDialog menu = (ListMenuDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.listView.getAdapter().getCount(); i++) {
            if (((CommandItem) menu.listView.getAdapter().getItem(i)).cmdStrId == command) menu.listView.performItemClick(null, i, i);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
