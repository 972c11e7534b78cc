/*
 * Seek bar rule that follows the same pattern as the progress bar rule, using template_seek_bar.
 * It adds one extra step for the system seek bar, with id android:id/seekbar, when
 * CommonUtils.isGoodDevice is true and the event description is one of two given volume labels.
 */
package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.m;

import java.util.regex.Pattern;

public class RuleSeekBar extends RuleDefault {

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
		return d_2.a(context, node, SeekBar.class);
	}

	@Override
	public CharSequence format(Context context, AccessibilityNodeInfoCompat node,
			AccessibilityEvent event) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		CharSequence parent = super.format(context, node, event);
		m.a(sb, context.getString(R.string.template_seek_bar, parent));

		if (event != null && event.getItemCount() > 0) {
			int totalStep = event.getItemCount();
			int currentStep = event.getCurrentItemIndex();

			// 通话音量、闹钟音量的进度条多算一档
        	if (TextUtils.equals(node.getViewIdResourceName(), "android:id/seekbar") 
                    && CommonUtils.isGoodDevice()) {
            	// A null event description skips the adjustment.
            	if (event.getContentDescription() != null) {
                	String contStr = event.getContentDescription().toString();
                	// Pattern.matches needs the whole string to match, so only one of the two
                	// exact labels qualifies, and only while the index is above 0.
                	if (Pattern.matches("^(通话音量)|(闹钟音量)$", contStr) && currentStep > 0) {
                    	// For example, count 7 and index 3 become 3 of 8, giving 37% instead of
                    	// 42%.
                    	totalStep = totalStep + 1;
                	}
            	}
        	}	    

			// Clamping happens after any increment, so the percentage stays at most 100.
			currentStep = Math.min(totalStep, currentStep);
			int percentage = currentStep * 100 / totalStep;
			m.a(sb, percentage + "%");
		}

		return sb;
	}
}
