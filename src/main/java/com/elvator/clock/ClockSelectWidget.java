/*
 * Keeps the value being edited in slot 0 of its arrays, and each selector's own range and value in
 * slots 1 to N. loadSelector copies a selector into slot 0, and drags and keys change only slot 0
 * through stepValue and applyValue. Confirming or going back writes slot 0 home before another
 * selector loads. Results leave through setResult: RESULT_OK with every value, or RESULT_CANCELED
 * from the first selector. The day limit is worked out again each time the day selector loads,
 * from the month and year values already stored.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.TouchPoint;
import com.elvator.phoneapp.kc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks up to five numbers in turn, as the clock's date and time pickers need (the settings
 * SelectorWidget stops at three). For selector N the intent gives StartValueN, EndValueN,
 * CurrentValueN, CounterPromptN and PromptSuffixN; Selectors is the count. Dragging up and down
 * or the up and down keys change the value, gesture 257 or the centre key confirms it and moves
 * to the next selector, gesture 258 or back returns to the previous one or cancels from the
 * first. After the last one the values come back as SelectResult1..N.
 * With SpecialForDate the day selector (range 1-31) only goes up to the length of the month
 * chosen in the selector before it (range 1-12), in the year chosen before that when there is
 * one.
 */
public class ClockSelectWidget extends TouchFormActivity {

    private static final int MAX_SELECTORS = 5;

    // Slot 0 holds the selector being edited, slots 1..selectorCount the selectors.
    private final int[] minValues = new int[MAX_SELECTORS + 1];
    private final int[] maxValues = new int[MAX_SELECTORS + 1];
    private final int[] currentValues = new int[MAX_SELECTORS + 1];
    private final String[] counterPrompts = new String[MAX_SELECTORS + 1];
    private final String[] promptSuffixes = new String[MAX_SELECTORS + 1];

    /**
     * Clamped to 1..MAX_SELECTORS in onCreate, so a Selectors extra of 0 still gives one selector
     * and 9 gives five.
     */
    private int selectorCount;
    /**
     * 1-based number of the selector copied into slot 0.
     */
    private int currentSelector;
    /**
     * Amount one step adds or takes away; the scale extra, 1 by default.
     */
    private int scale;
    private boolean nextValueWithLimit;
    /**
     * The selectors of the day, its month and its year; 0 when there is none.
     */
    private int daySelector, monthSelector, yearSelector;

    private TextView displayText;
    private final List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
    /**
     * Where the drag started; touchStartY moves to the finger after each applied step, so the next
     * step counts from there.
     */
    private int touchStartX, touchStartY;

    private String suffix(int selector) {
        // A missing suffix is shown and spoken as nothing.
        return promptSuffixes[selector] != null ? promptSuffixes[selector] : "";
    }

    /**
     * Makes selector the one being edited, shows its value and, with speak, says its prompt.
     */
    private void loadSelector(int selector, boolean speak) {
        currentSelector = selector;
        // Slot 0 gets this selector's range, which the day case below may narrow.
        minValues[0] = minValues[selector];
        maxValues[0] = maxValues[selector];
        if (selector == daySelector && monthSelector != 0) {
            // Leap year 2000 stands for a date with no year, so February keeps its 29th.
            int year = yearSelector != 0 ? currentValues[yearSelector] : 2000;
            Calendar cal = Calendar.getInstance();
            // Cleared first so the calendar holds only the chosen year, month and day 1.
            cal.clear();
            // Month values 1-12 become the calendar's 0-based months; for example, month 2 caps
            // the day at 28 in 2023 and at 29 in 2024.
            cal.set(year, currentValues[monthSelector] - 1, 1);
            maxValues[0] = Math.min(maxValues[selector], cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // The stored value is pulled into range, so a day of 31 loaded after April was chosen
        // shows as 30.
        currentValues[0] = Math.max(minValues[0], Math.min(currentValues[selector], maxValues[0]));
        displayText.setText(currentValues[0] + suffix(selector));
        if (speak) {
            String s = "[n2]" + currentValues[0] + suffix(selector);
            // A prompt, when there is one, is spoken before the value.
            if (counterPrompts[selector] != null) {
                s = counterPrompts[selector] + s;
            }
            ConfigManager.getInstance().speak(s);
        }
    }

    private void confirmSelection() {
        // The edited value is saved first, so the result or the next load sees it.
        currentValues[currentSelector] = currentValues[0];
        if (currentSelector < selectorCount) {
            loadSelector(currentSelector + 1, true);
        } else {
            Intent data = new Intent();
            for (int i = 1; i <= selectorCount; i++) {
                data.putExtra("SelectResult" + i, currentValues[i]);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void previousSelector() {
        if (currentSelector > 1) {
            // The edit is kept on the way back, so moving forward again shows it.
            currentValues[currentSelector] = currentValues[0];
            loadSelector(currentSelector - 1, true);
        } else {
            // Back from the first selector cancels the whole pick and returns no values.
            setResult(RESULT_CANCELED);
            ConfigManager.getInstance().speak(getString(R.string.back));
            finish();
        }
    }

    /**
     * The value steps away from the current one, wrapping past either end, or stopping there
     * with NextValueWithLimit. -1 when steps is 0.
     */
    private int stepValue(int steps) {
        if (steps == 0) {
            // applyValue treats a negative value as no change, so a drag shorter than one step
            // does nothing.
            return -1;
        }
        int value = currentValues[0] + steps * scale;
        if (nextValueWithLimit) {
            return Math.max(minValues[0], Math.min(value, maxValues[0]));
        }
        if (value > maxValues[0]) {
            // Wraps past the top: in range 0-9, value 8 plus 3 steps is 11, which becomes 0 + 2 -
            // 1 = 1.
            value = minValues[0] + (value - maxValues[0]) - 1;
        } else if (value < minValues[0]) {
            // Wraps past the bottom: in range 0-9, value 0 minus 2 steps is -2, which becomes 9 -
            // 2 + 1 = 8.
            value = maxValues[0] + (value - minValues[0]) + 1;
        }
        // The final clamp stops a value that overshoots by more than a whole range at an end; for
        // example, 25 in range 0-9 wraps to 15 and ends at 9.
        return Math.max(minValues[0], Math.min(value, maxValues[0]));
    }

    private boolean applyValue(int value) {
        // Nothing is spoken or played when the value would not change, and the false return keeps
        // the drag start where it is.
        if (value < 0 || value == currentValues[0]) {
            return false;
        }
        currentValues[0] = value;
        displayText.setText(value + suffix(currentSelector));
        ConfigManager.getInstance().speak("[n2]" + value + suffix(currentSelector));
        CommonUtils.playFeedback(mContext);
        AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_select_widget);
        Intent who = getIntent();

        boolean specialDate = who.getBooleanExtra("SpecialForDate", false);
        nextValueWithLimit = who.getBooleanExtra("NextValueWithLimit", false);
        scale = who.getIntExtra("scale", 1);
        selectorCount = Math.max(1, Math.min(MAX_SELECTORS, who.getIntExtra("Selectors", 1)));
        for (int i = 1; i <= selectorCount; i++) {
            minValues[i] = who.getIntExtra("StartValue" + i, 0);
            maxValues[i] = who.getIntExtra("EndValue" + i, 9);
            // A missing current value starts at the selector's minimum.
            currentValues[i] = who.getIntExtra("CurrentValue" + i, minValues[i]);
            counterPrompts[i] = who.getStringExtra("CounterPrompt" + i);
            promptSuffixes[i] = who.getStringExtra("PromptSuffix" + i);
            // Only the first selector with range 1-31 becomes the day.
            if (specialDate && daySelector == 0 && minValues[i] == 1 && maxValues[i] == 31) {
                daySelector = i;
            }
        }
        // The month must sit right before the day with range 1-12; the selector before the month,
        // if any, is taken as the year whatever its range.
        if (daySelector > 1 && minValues[daySelector - 1] == 1 && maxValues[daySelector - 1] == 12) {
            monthSelector = daySelector - 1;
            yearSelector = monthSelector > 1 ? monthSelector - 1 : 0;
        }

        displayText = (TextView) findViewById(R.id.displayedtext);
        // Loaded silently; the first value is spoken below only when the first selector has a
        // prompt.
        loadSelector(1, false);
        if (counterPrompts[1] != null) {
            ConfigManager.getInstance().speak(counterPrompts[1] + "[n2]" + currentValues[0] + suffix(1));
        }

        View linearLayout = findViewById(R.id.linearlayout);
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchPoints.clear();
                        // Each touch-down starts a new point list for detectGesture and a new drag
                        // origin.
                        touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
                        touchStartX = (int) event.getX();
                        touchStartY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        int moveX = (int) event.getX();
                        int moveY = (int) event.getY();
                        touchPoints.add(new TouchPoint(moveX, moveY, event.getEventTime()));
                        // A mostly vertical drag changes the value, one step per 80 pixels;
                        // downwards raises it.
                        if (Math.abs(moveY - touchStartY) > Math.abs(moveX - touchStartX)
                                && applyValue(stepValue((moveY - touchStartY) / 80))) {
                            // Reached only after a step was applied. (moveY - touchStartY) / 80
                            // truncates toward zero, so 170 px down gives 2 steps, while 70 px
                            // gives none and keeps the origin.
                            touchStartY = moveY;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
                        // A gesture other than 257 or 258 leaves the selection as the drag made
                        // it.
                        int gesture = CommonUtils.detectGesture(touchPoints, null);
                        if (gesture == 258) {
                            previousSelector();
                        } else if (gesture == 257) {
                            confirmSelection();
                        }
                        break;
                }
                return true;
            }
        };
        linearLayout.setOnTouchListener(touchListener);
        linearLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent e) {
                if (!ConfigManager.getInstance().isHoverTouchEnabled()) {
                    return true;
                }
                // Hover events go through the same listener as touches: converted, handled, then
                // recycled.
                MotionEvent event = MotionEventUtil.toTouchEvent(e);
                boolean ret = touchListener.onTouch(view, event);
                event.recycle();
                return ret;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back acts like gesture 258.
        previousSelector();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            confirmSelection();
            return true;
        } else if (keyCode == getUpKeyCode() || keyCode == getDownKeyCode()) {
            // Up lowers the value and down raises it, as the drag does.
            applyValue(stepValue(keyCode == getUpKeyCode() ? -1 : 1));
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
