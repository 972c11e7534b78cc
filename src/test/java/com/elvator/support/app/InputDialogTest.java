/*
 * Opens an InputDialog with the DefaultValidator and a callback that collects accepted text.
 * Pressing the right button with empty text keeps the dialog open, hands nothing on, and shows the
 * empty-input error on the field. With text entered, the same press closes the dialog and hands
 * the text on once.
 */
package com.elvator.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.elvator.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An input dialog keeps text its validator refuses (and says why), and hands accepted text on.
 * This uses the dialog's own DefaultValidator, which refuses empty input.
 */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void refusesWhatTheValidatorRefusesAndHandsOnWhatItAccepts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> handed = new ArrayList<>();
        InputDialog.setBackConfirm(false);
        // The initial text is empty, so the first press is checked against empty input.
        InputDialog.openInput(activity, "Name", null, "", InputType.TYPE_CLASS_TEXT,
                InputDialog.DefaultValidator, handed::add);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.input);

        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(handed.isEmpty());
        // The refusal is shown as the field's error, using the input_cannot_be_emp string.
        assertEquals(activity.getString(R.string.input_cannot_be_emp), String.valueOf(edit.getError()));

        edit.setText("Alice");
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        // The accepted text reaches the callback exactly once, and the dialog is dismissed.
        assertEquals(Collections.singletonList("Alice"), handed);
    }
}
