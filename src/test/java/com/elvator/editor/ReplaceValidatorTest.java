/*
 * Tests the replace step of find-and-replace in `ContentDetailEditor`. A `ReplaceInputHandler` in
 * replace mode is handed the search text, which opens an `InputDialog` for the replacement. The
 * test then drives that dialog's input field and right button, and reads the speech intents the
 * editor starts to see whether a search ran.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Find and replace in the editor: once the text to find is given, a replacement equal to it is
 * refused (it would change nothing) and the dialog stays open; any other replacement goes on to
 * the search.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplaceValidatorTest {

    @Test
    public void aReplacementEqualToTheSearchTextIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // The editor text "cat and cat" contains no "zebra", so the search started below can only
        // end in the not-found message.
        Intent intent = new Intent(app, ContentDetailEditor.class).putExtra("ContentDetail", "cat and cat");
        ContentDetailEditor editor = Robolectric.buildActivity(ContentDetailEditor.class, intent).setup().get();

        // what the "find what" dialog hands its text to, in replace mode
        new ReplaceInputHandler(editor, true, null).onInput("zebra");
        // The replacement dialog is the one the handler just opened, so it is read back as the
        // latest dialog.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(com.elvator.support.R.id.input);

        edit.setText("zebra");
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A replacement equal to the search text keeps the dialog open and puts the refusal
        // message on the field as its error.
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.find_content_cannot), String.valueOf(edit.getError()));

        edit.setText("horse");
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        boolean searched = false;
        Intent spoken;
        // Drains every started service intent, because other speech may come before the search
        // result; any one carrying the not-found message plus "zebra" in its speakNow extra
        // counts.
        while ((spoken = shadowOf(app).getNextStartedService()) != null) {
            searched |= (editor.getString(R.string.not_found) + "zebra").equals(spoken.getStringExtra("speakNow"));
        }
        assertTrue(searched);
    }
}
