/*
 * Opens the app's InputDialog, and when more than one line is asked for, adds the multi-line flag
 * to the input type.
 */
package com.elvator.dmvoice;

import android.content.Context;
import android.text.InputType;

import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;

/**
 * Text input for questions that may run over several lines; the input itself is the app's
 * InputDialog.
 */
public class TextInputDialog {

    /**
     * With more than one line the field takes several lines of text. Accepted text goes to
     * handler; a cancel calls nothing.
     */
    public static void openInput(Context context, String prompt, String cancelText, String input, int inputType,
                                 Validator validator, int lines, InputDialog.IInputHandler handler) {
        // With lines at 3 and a text input type, the type becomes that type with
        // TYPE_TEXT_FLAG_MULTI_LINE added; lines at 1 or less pass the type through unchanged.
        InputDialog.openInput(context, prompt, cancelText, input,
                lines > 1 ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType, validator, handler);
    }
}
