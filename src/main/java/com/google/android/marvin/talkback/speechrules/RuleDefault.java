/*
 * Fallback rule that accepts every node. format returns the string from d_2.d, turning null or
 * empty into "". getHintText returns the value_disabled string when d_2.h holds and the node is
 * disabled. Otherwise, and only when the ReportOperateTipLevel setting is non-zero, it collects
 * check, click and long-click hints into one builder. RuleNonTextViews, RuleProgessBar and
 * RuleSeekBar use this format result as their base text.
 */
package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.common.view.CommonListView;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.m;

/**
 * Default rule, accepts any node.
 */
class RuleDefault implements NodeSpeechRule, NodeHintRule {

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
		// Always true, so this rule matches any node it is offered.
		return true;
	}

	@Override
	public CharSequence format(Context context,
			AccessibilityNodeInfoCompat node, AccessibilityEvent event) {
		CharSequence retText;

		retText = d_2.d(node);
		
		MyAccessibilityService.getCurrentClassName();
		node.getClassName();

		// Callers always get a non-null value: RuleNonTextViews tests it with isEmpty, and the bar
		// rules put it into their templates.
		if (TextUtils.isEmpty(retText)) {
			retText = "";
		}
		return retText;
	}

	@Override
	public CharSequence getHintText(Context context,
			AccessibilityNodeInfoCompat node) {
        // When both checks hold, the disabled message replaces every other hint.
        if (d_2.h(node) && !node.isEnabled()) {
        	return context.getString(R.string.value_disabled);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // The level is 0 when the key is absent, and at 0 the builder is returned empty.
            int level = Config.getInstance().GInt("ReportOperateTipLevel", Integer.valueOf(0));

            if (level != 0) {
                CharSequence nodeCs = node.getText();
                if (nodeCs == null) {
                	nodeCs = node.getContentDescription();
                }
                
                if (nodeCs == null) {
            		if(node.getChildCount() == 1) {
                        AccessibilityNodeInfoCompat childCompat = node.getChild(0);
                        if (childCompat != null) {
                            CharSequence childNodeCs =  childCompat.getText();
                            if (childNodeCs == null) {
                            	childNodeCs = childCompat.getContentDescription();
                            }
                            d_2.a(new AccessibilityNodeInfoCompat[]{childCompat});
                        }
                    }
                }

                // For the com.tencent.mm RelativeLayout case, a checked node gets the clickable
                // hint rather than checkable_off. An unchecked node gets checkable_on in both
                // branches.
                if (node.isCheckable()) {
                	if (TextUtils.equals("com.tencent.mm", node.getPackageName())
                			&& TextUtils.equals("android.widget.RelativeLayout", node.getClassName())) {
                		if (node.isChecked()) {
                			m.a(ssb, NodeHintHelper.getHintString(context, R.string.template_hint_clickable));
                		} else {
                			m.a(ssb, NodeHintHelper.getHintString(context, R.string.template_hint_checkable_on));
                		}
                	} else { // 正常的多选框
                		if (node.isChecked()) {
                			m.a(ssb, NodeHintHelper.getHintString(context, R.string.template_hint_checkable_off));
                		} else {
                			m.a(ssb, NodeHintHelper.getHintString(context, R.string.template_hint_checkable_on));
                		}
                	}
                } else if (d_2.i(node)) {
                    // Reached only for nodes that are not checkable and for which d_2.i holds.
                    m.a(ssb, NodeHintHelper.getHintString(context, R.string.template_hint_clickable));
                }

                // This test is independent of the one above, so a node can carry both a check or
                // click hint and a long-click hint. When CommonListView.N is set,
                // press_and_hold_the_1 is appended directly instead of the long-click template
                // hint.
                if (d_2.j(node)) {
                	if (CommonListView.N) {
                        ssb.append(context.getString(R.string.press_and_hold_the_1));
                	} else {
                        m.a(ssb, NodeHintHelper.getHintString(context, R.string.template_hint_long_clickable));
                	}
                }
            }

            // An empty builder, not null, comes back when no condition added anything.
            return ssb;
        }
	}
}
