/*
 * Formatter that never produces speech; it logs and reports the event as not handled.
 */
package com.google.android.marvin.talkback.formatter;

import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.LogUtils;

/**
 * An {@link EventSpeechRule.AccessibilityEventFormatter} that directs the
 * {@link EventSpeechRuleProcessor} to drop an event.
 */
public final class DropEventFormatter implements EventSpeechRule.AccessibilityEventFormatter {
    @Override
    public boolean format(AccessibilityEvent event, MyAccessibilityService context,
                          Utterance utterance) {
        LogUtils.log(this, Log.VERBOSE, "Dropping event.");
        // In EventSpeechRuleProcessor, a false result from the first rule whose filter accepts
        // ends the search through that package's rule list.
        return false;
    }
}
