package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import com.elvator.phoneapp.kc.R;

/**
 * Rule that also gives a usage hint for the nodes it describes ("double tap to activate").
 */
public interface NodeHintRule {

    public CharSequence getHintText(Context context, AccessibilityNodeInfoCompat node);

    /**
     * Fills the hint templates (R.string.template_hint_*) with the gesture that activates a node:
     * a double tap, or a single tap when single-tap mode is on.
     */
    public static class NodeHintHelper {

        private static int sActionResId = R.string.double_click;

        /**
         * Called when single-tap mode is switched on or off.
         */
        public static void updateActionResId(boolean singleTapEnabled) {
            sActionResId = singleTapEnabled ? R.string.click : R.string.double_click;
        }

        public static CharSequence getHintString(Context context, int templateResId) {
            return context.getString(templateResId, context.getString(sActionResId));
        }
    }
}
