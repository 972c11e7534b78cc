/*
 * Full-screen number picker. The constructor fixes the range, the start value and the listener.
 * onCreate sets up the NumberPicker and sends each value change to promptValue. performOk reads
 * the picker, closes through the base class and then reports the value.
 */
package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvator.support.R;

/**
 * Picks a whole number between min and max. Each value the picker moves to goes to promptValue,
 * which speaks it; confirming hands the value to the listener, cancelling hands nothing.
 */
public class NumberPickDialog extends FullScreenDialog {

    public interface onNumberPickListener {
        void onResult(int value);
    }

    private final String prompt;
    private final int minValue;
    private final int maxValue;
    private int value;
    private final onNumberPickListener listener;
    private NumberPicker picker;

    public NumberPickDialog(Context context, String prompt, int minValue, int maxValue, int value,
                            onNumberPickListener listener) {
        super(context);
        this.prompt = prompt;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        this.listener = listener;
    }

    /**
     * Called with each value the picker moves to.
     */
    protected void promptValue(String value) {
        // Subclasses may override this to change what is spoken for each value.
        speakText(value);
    }

    @Override
    public String optPromptText() {
        return prompt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_pick_dialog);
        ((TextView) findViewById(R.id.title)).setText(prompt);
        picker = findViewById(R.id.number_picker);
        // The picker itself keeps the focus, so the up and down keys change the value.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        // The wheel stops at minValue and maxValue instead of jumping from the maximum back to the
        // minimum.
        picker.setWrapSelectorWheel(false);
        // Fires on user changes only; setValue above does not call it, so the start value is not
        // spoken.
        picker.setOnValueChangedListener((p, oldValue, newValue) -> promptValue(String.valueOf(newValue)));
        picker.requestFocus();
    }

    @Override
    protected void performOk() {
        value = picker.getValue();
        // super.performOk dismisses and calls any result listener before listener gets the value;
        // listener has no null check, so it must be non-null.
        super.performOk();
        listener.onResult(value);
    }
}
