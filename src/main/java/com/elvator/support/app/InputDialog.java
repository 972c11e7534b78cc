/*
 * Full-screen text-entry dialog built on FullScreenDialog. Settings made before show (initial
 * text, input type, validator, input-method extras) are applied to the EditText in onCreate.
 * performOk reads the field back and runs the validator, and only then stores the text and lets
 * the base class close with true. The static openInput overloads wrap this sequence and call the
 * handler only on a confirmed result. A static flag, read at construction, decides whether the
 * back key confirms or cancels.
 */
package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.support.R;
import com.elvator.support.ui.CommonListFragment;

/**
 * Asks for one line of text, or several when the input type or the validator says so.
 *
 * On confirm the text goes to the validator first. Refused text stays in the field, and the
 * validator's message is shown on the field and spoken; the dialog stays open and gives no
 * result. Accepted text becomes getInput() and the result listener gets true. Cancelling gives
 * false and speaks the cancel text, if any. A null validator accepts anything.
 */
public class InputDialog extends FullScreenDialog {

    public interface IInputHandler {
        void onInput(String input);
    }

    /**
     * Refuses empty input.
     */
    public static final Validator DefaultValidator = new Validator() {
        @Override
        public String getLimitString() {
            // Used as the field hint as well, so the default validator shows the same text as its
            // error.
            return appContext.getString(R.string.input_cannot_be_emp);
        }

        @Override
        public int getMaxLength() {
            // Negative, so onCreate installs no length filter.
            return -1;
        }

        @Override
        public boolean isMultiLine() {
            return false;
        }

        @Override
        public String isValid(String input) {
            // TextUtils.isEmpty treats null and "" alike; input made only of spaces, such as " ",
            // is accepted.
            if (TextUtils.isEmpty(input)) {
                return appContext.getString(R.string.input_cannot_be_emp);
            }
            return null;
        }
    };

    /**
     * Lets DefaultValidator read its messages; set by every new dialog.
     */
    private static Context appContext;
    /**
     * Read only by the constructor, so a change affects dialogs created afterwards and never one
     * already open.
     */
    private static boolean backConfirm;

    private final String prompt;
    private final boolean backConfirms;
    private String cancelText;
    /**
     * Never null: setInput maps null to "".
     */
    private String input = "";
    private Validator validator;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private boolean inputNumberFirst;
    private int inputNotSpeakKeyValue;
    private EditText editText;

    public InputDialog(Context context, String prompt) {
        super(context);
        // The application context outlives this dialog. DefaultValidator's messages need at least
        // one InputDialog to have been constructed first.
        appContext = context.getApplicationContext();
        this.prompt = prompt;
        // Only a default: openInput always replaces it, and the fragment overloads replace it with
        // null, so those dialogs speak nothing on cancel.
        this.cancelText = context.getString(R.string.canceled);
        this.backConfirms = backConfirm;
    }

    /**
     * With true, the back key of the input dialogs opened from now on confirms the input instead
     * of cancelling it (for multi-line input, where enter starts a new line).
     */
    public static void setBackConfirm(boolean confirm) {
        backConfirm = confirm;
    }

    public static void openInput(Context context, String prompt, String cancelText, String input, int inputType,
                                 Validator validator, IInputHandler handler) {
        openInput(context, prompt, cancelText, input, inputType, false, 0, validator, handler);
    }

    public static void openInput(Context context, String prompt, String cancelText, String input, int inputType,
                                 boolean inputNumberFirst, Validator validator, IInputHandler handler) {
        openInput(context, prompt, cancelText, input, inputType, inputNumberFirst, 0, validator, handler);
    }

    /**
     * Shows the dialog; accepted text goes to handler, and a cancel calls nothing.
     */
    public static void openInput(Context context, String prompt, String cancelText, String input, int inputType,
                                 boolean inputNumberFirst, int inputNotSpeakKeyValue, Validator validator,
                                 final IInputHandler handler) {
        final InputDialog dialog = new InputDialog(context, prompt);
        dialog.setCancelText(cancelText);
        dialog.setInput(input);
        dialog.setInputType(inputType);
        dialog.setInputNumberFirst(inputNumberFirst);
        dialog.setInputNotSpeakKeyValue(inputNotSpeakKeyValue);
        dialog.setValidator(validator);
        // A cancel gives false and is ignored, so handler runs at most once, with the validated
        // text.
        dialog.setOnResultListener(result -> {
            if (result) {
                handler.onInput(dialog.getInput());
            }
        });
        dialog.show();
    }

    public static void openInput(CommonListFragment fragment, String prompt, String input, int inputType,
                                 Validator validator, IInputHandler handler) {
        openInput(fragment.mActivity, prompt, null, input, inputType, false, 0, validator, handler);
    }

    public static void openInput(CommonListFragment fragment, String prompt, String input, int inputType,
                                 boolean inputNumberFirst, Validator validator, IInputHandler handler) {
        openInput(fragment.mActivity, prompt, null, input, inputType, inputNumberFirst, 0, validator, handler);
    }

    /**
     * The text spoken when the input is cancelled; null for none.
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Sets the text the field starts with (null for empty).
     */
    public void setInput(String input) {
        // Stored for onCreate while the field does not exist yet; once it does, the field is
        // updated too and the cursor moved to the end.
        this.input = input == null ? "" : input;
        if (editText != null) {
            editText.setText(this.input);
            editText.setSelection(editText.length());
        }
    }

    /**
     * The accepted text once the dialog has been confirmed, otherwise the text it started with.
     */
    public String getInput() {
        return input;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Asks the input method to start on its number keys; passed in the field's input extras.
     */
    public void setInputNumberFirst(boolean inputNumberFirst) {
        this.inputNumberFirst = inputNumberFirst;
    }

    /**
     * Tells the input method how to speak the keys typed; passed in the field's input extras.
     */
    public void setInputNotSpeakKeyValue(int inputNotSpeakKeyValue) {
        this.inputNotSpeakKeyValue = inputNotSpeakKeyValue;
    }

    @Override
    public String optPromptText() {
        return prompt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog);
        ((TextView) findViewById(R.id.title)).setText(prompt);
        editText = findViewById(R.id.input);
        // Either the input-type flag or the validator can ask for multiple lines. For example,
        // TYPE_CLASS_TEXT with a validator whose isMultiLine is true gives the field
        // TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE, so enter starts a new line and there is no
        // done action.
        boolean multiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                || validator != null && validator.isMultiLine();
        editText.setInputType(multiLine ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
        if (!multiLine) {
            // On a single-line field the keyboard shows a done action, and done or enter confirm
            // through performOk, with the same validation as the OK button.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener((v, actionId, event) -> {
                // A hardware enter reports both its down and its up; only the down confirms.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A null event is the soft keyboard's done action, which always confirms.
                    performOk();
                }
                // Returns true for the ignored enter up as well, so the field does no further
                // handling of the action.
                return true;
            });
        }
        if (validator != null) {
            editText.setHint(validator.getLimitString());
            if (validator.getMaxLength() > 0) {
                // The filter caps the text at the limit: with a maximum of 6, a seventh typed
                // character is dropped.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(validator.getMaxLength())});
            }
        }
        // getInputExtras(true) creates the bundle when needed; the two keys reach the input method
        // through the editor info when it connects to the field.
        Bundle extras = editText.getInputExtras(true);
        extras.putBoolean("inputNumberFirst", inputNumberFirst);
        extras.putInt("inputNotSpeakKeyValue", inputNotSpeakKeyValue);
        // The text stored before show is copied in with the cursor at its end, and focus is
        // requested so typing goes to the field at once.
        editText.setText(input);
        editText.setSelection(editText.length());
        editText.requestFocus();
    }

    @Override
    protected void performOk() {
        // Validation uses the field's current text, not input, so what the user typed is checked.
        String text = editText.getText().toString();
        if (validator != null) {
            String error = validator.isValid(text);
            if (error != null) {
                // On refusal the error is shown and spoken, and the return comes before
                // super.performOk, so nothing closes and input keeps its earlier value.
                editText.setError(error);
                speakText(error);
                return;
            }
        }
        // Updated before super.performOk, because that calls the result listener, and openInput's
        // listener reads getInput().
        input = text;
        super.performOk();
    }

    @Override
    protected void performCancel() {
        if (cancelText != null) {
            // Spoken before super.performCancel closes the dialog and calls the listener.
            speakText(cancelText);
        }
        super.performCancel();
    }

    @Override
    public void onBackPressed() {
        // Captured in the constructor; a left fling also ends here, so it confirms too when the
        // flag is set.
        if (backConfirms) {
            performOk();
        } else {
            super.onBackPressed();
        }
    }
}
