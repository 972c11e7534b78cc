/*
 * Handles only events that have no source node; when there is a node it returns false at once so
 * other formatters deal with it. For selected, hover-enter and focused events it adds a matching
 * haptic pattern and sound. A hover coming from the package of an enabled input method gets the
 * keyboard sound instead. It then speaks the event's text or content description, and it returns
 * true even when there is no text.
 */
package com.google.android.marvin.talkback.formatter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.AccessibilityEventUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Simple formatter that speaks the text, ignoring any event state.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FallbackFormatter implements EventSpeechRule.AccessibilityEventFormatter {

    @Override
    public boolean format(AccessibilityEvent event, MyAccessibilityService context,
                          Utterance utterance) {
        AccessibilityNodeInfo nodeInSource = event.getSource();
        // 有node的话，由其他formatter来处理
        if (nodeInSource != null) {
            nodeInSource.recycle();
            // Returning false here makes the processor stop trying further rules in this list for
            // the event.
            return false;
        }
        // For event types not listed below, no haptic or sound is added and auditoryId stays 0.
        int auditoryId = 0;
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                utterance.addHaptic(R.id.patterns_selected);
                auditoryId = R.id.sounds_selected;
                utterance.addAuditory(auditoryId);
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                auditoryId = R.id.sounds_hover;
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // If the event's package matches any enabled input method, for example when
                // hovering a key on the on-screen keyboard, the keyboard sound replaces the hover
                // sound.
                List<InputMethodInfo> inputs = imm.getEnabledInputMethodList();
                boolean hasKeyboard = false;
                if (!Fusion.isEmpty(inputs)) {
                    for (InputMethodInfo entry : inputs) {
                        if (TextUtils.equals(entry.getPackageName(), event.getPackageName())) {
                            hasKeyboard = true;
                            break;
                        }
                    }
                }
                if (hasKeyboard) {
                    // 键盘的声音
                    auditoryId = R.id.sounds_keyboard;
                }
                utterance.addHaptic(R.id.patterns_hover);
                utterance.addAuditory(auditoryId);
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                utterance.addHaptic(R.id.patterns_focused);
                auditoryId = R.id.sounds_focused;
                utterance.addAuditory(auditoryId);
                break;
            default:
                break;
        }
        CharSequence text = AccessibilityEventUtils.getEventTextOrDescription(event);
        if (!TextUtils.isEmpty(text)) {
            // 单个字母后加一个空格
            if (text.length() == 1 && Pattern.matches("[a-zA-Z]", text)) {
                text = text + " ";
            }
            utterance.addSpoken(text);
        }
        return true;
    }
}
