/*
 * Progress bar rule, accepting nodes that pass d_2.a against ProgressBar. format wraps
 * RuleDefault's text in template_progress_bar, then adds a percentage taken from the event's item
 * count and current index. Hints come from RuleDefault.
 */
package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableStringBuilder;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;

import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.m;

public class RuleProgessBar extends RuleDefault {

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
		return d_2.a(context, node, ProgressBar.class);
	}

	@Override
	public CharSequence format(Context context, AccessibilityNodeInfoCompat node,
			AccessibilityEvent event) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		CharSequence parent = super.format(context, node, event);
		m.a(sb, context.getString(R.string.template_progress_bar, parent));

		// event may be null. A zero item count is skipped, which avoids dividing by zero below.
		if (event != null && event.getItemCount() > 0) {
			int totalStep = event.getItemCount();
			// The index is clamped to the count, so the result never exceeds 100%. For example,
			// count 10 with index 12 gives 100%.
			int currentStep = Math.min(totalStep,
					event.getCurrentItemIndex());
			// Integer division truncates, so index 1 of 3 gives 33%.
			int percentage = currentStep * 100 / totalStep;
			m.a(sb, percentage + "%");
		}

		return sb;
	}
}
