/*
 * Speaks window-content changes on KitKat and later, but never during an active phone call. accept
 * lets an event through when it carries a state-description change, or any change at all when the
 * "ContentChangedPromptEnable" config flag is set. It also requires a text, description or state
 * change (or no change type on a checkable source), accessibility focus on the source or its
 * parent, and no speech in progress. format reads the source's state description by reflection and
 * falls back to the node text plus its checked state. It skips text equal to the previous text
 * held in lastText.
 */
package com.google.android.marvin.talkback.formatter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.PhoneCallController;
import com.elvator.phoneapp.kc.R;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class ContentChangedFormatter implements EventSpeechRule.AccessibilityEventFilter, EventSpeechRule.AccessibilityEventFormatter {

    /**
     * Last text spoken by this instance; a following event with identical text adds nothing.
     */
    private CharSequence lastText = null;

    @Override
    public boolean accept(AccessibilityEvent event, MyAccessibilityService context) {
        int type = event.getEventType();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            return false;
        }

        if (PhoneCallController.isCallActive()) {
            return false;
        }

        int changes = event.getContentChangeTypes();
        // 在文字有变化或者变选中状态的情况下

        if ((changes & AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION) == 0) {
            if(!Config.getInstance().GBool("ContentChangedPromptEnable", false)) {
                return false;
            }
        }

        // 只有当获得焦点才考虑
        AccessibilityNodeInfo source = event.getSource();
        if (source != null) {
            try {
                int myChanges = AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT
                        | AccessibilityEvent.CONTENT_CHANGE_TYPE_CONTENT_DESCRIPTION | AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION;
                // For example, a change value holding only CONTENT_CHANGE_TYPE_SUBTREE fails here,
                // while a value of 0 (no change type given) passes only for a checkable source.
                boolean isTalkback = (changes & myChanges) != 0 || (changes == 0 && source.isCheckable());
                if (isTalkback) {
                    if (source.isAccessibilityFocused()) {
                        return !SpeakServiceForApp.isAnySpeaking();
                    } else {
                        // Focus may rest on the parent, such as a list row, while the event comes
                        // from a child inside it.
                        AccessibilityNodeInfo parent = source.getParent();
                        if (parent != null) {
                            try {
                                if (parent.isAccessibilityFocused()) {
                                    return !SpeakServiceForApp.isAnySpeaking();
                                }
                            } finally {
                                // Both parent and source are recycled in finally blocks, so every
                                // return path releases them.
                                parent.recycle();
                            }
                        }
                    }
                }
            } finally {
                source.recycle();
            }
        }

        return false;
    }

    @Override
    public boolean format(AccessibilityEvent event, MyAccessibilityService context, Utterance utterance) {
        boolean isCheckable = false;
        boolean isChecked = false;
        CharSequence text = null;
        // ORing in the state-description bit makes changes nonzero in every case, so the block
        // below always runs.
        int changes = event.getContentChangeTypes() | AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION;

        if (changes != 0) {
            AccessibilityNodeInfo source = event.getSource();
            if (source != null) {
                try {
                    Class nodeCls = AccessibilityNodeInfo.class;
                    // getStateDescription is looked up by reflection. If the lookup or the call
                    // throws, the stack trace is printed, text stays null, and the node-text
                    // fallback below is used.
                    Method m = nodeCls.getDeclaredMethod("getStateDescription" );
                    text = (CharSequence)m.invoke(source);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    source.recycle();
                }
            }
        }
        // isCheckable and isChecked are set only in this fallback, so when a state description was
        // found, no checked/not-checked words are added.
        if(TextUtils.isEmpty(text)){
            AccessibilityNodeInfoCompat nodeinfo = AccessibilityEventCompat.asRecord(event).getSource();
            text = AccessibilityNodeInfoUtils.getNodeText(nodeinfo);
            isCheckable = nodeinfo.isCheckable();
            isChecked = nodeinfo.isChecked();
            AccessibilityNodeInfoUtils.recycleNodes(nodeinfo);
        }

        // A duplicate text is not added, but the method still returns true at the end because text
        // is non-empty.
        if (!TextUtils.isEmpty(text) && !TextUtils.equals(text, lastText)) {
            lastText = text;
            utterance.addSpoken(text);
        }

        // The state words are added even when the text itself was suppressed as a duplicate.
        if (isCheckable) {
            // 加一些说明
            CharSequence stateDescription = isChecked ? context.getString(R.string.value_checked)
                    : context.getString(R.string.value_not_checked);
            utterance.addSpoken(stateDescription);
            return true;
        }
        return !TextUtils.isEmpty(text);
    }
}
