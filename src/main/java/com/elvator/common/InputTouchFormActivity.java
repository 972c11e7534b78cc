/*
 * Keeps an ordered list of text fields and turns each next step into a focus move or a final
 * confirm. Fields join with registerEditText, and steps come from registerButton clicks or from
 * onEditorActionListener; both call onNextStep. The step reads which field has focus, focuses its
 * neighbour with the cursor put at the end, and calls onConfirm once there is no next field.
 */
package com.elvator.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A form of text fields filled in one after the other. The next step (the confirm button, or
 * the done action of a field that uses onEditorActionListener) moves to the next registered
 * field and, from the last one, confirms the form with onConfirm.
 */
public class InputTouchFormActivity extends TouchFormActivity {

    /**
     * Takes a field's editor action (done, next) as the next step.
     */
    protected final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action counts as a step whatever its id, and returning true consumes
            // it.
            onNextStep();
            return true;
        }
    };

    private final List<EditText> editTexts = new ArrayList<EditText>();

    /**
     * Adds a field to the form, after the ones registered before.
     */
    protected void registerEditText(EditText editText) {
        editTexts.add(editText);
    }

    /**
     * Makes the view of the id a confirm button: a click on it is the next step.
     */
    protected void registerButton(int viewId) {
        View button = findViewById(viewId);
        if (button != null) {
            // An id with no view in the layout is skipped without error.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextStep();
                }
            });
        }
    }

    /**
     * Returns the index in registration order, or -1 when no registered field has focus.
     */
    private int getFocusedField() {
        for (int i = 0; i < editTexts.size(); i++) {
            if (editTexts.get(i).hasFocus()) {
                return i;
            }
        }
        return -1;
    }

    private void focusField(EditText field) {
        field.requestFocus();
        // The cursor goes to the end of the text so typing continues after what is already there.
        field.setSelection(field.getText().length());
    }

    /**
     * Moves to the next field, or confirms the form from the last one.
     */
    protected void onNextStep() {
        int index = getFocusedField();
        // With three fields, focus on index 1 moves to index 2; focus on index 2, or on no
        // registered field (index -1), calls onConfirm.
        if (index >= 0 && index < editTexts.size() - 1) {
            focusField(editTexts.get(index + 1));
        } else {
            onConfirm();
        }
    }

    /**
     * Moves back to the previous field.
     */
    protected void onPreviousStep() {
        int index = getFocusedField();
        // On the first field, or with no registered field focused, nothing happens.
        if (index > 0) {
            focusField(editTexts.get(index - 1));
        }
    }

    /**
     * The form is complete.
     */
    protected void onConfirm() {
    }
}
