/*
 * Rule for nodes passing d_2.a against ImageView. It takes RuleDefault's text and then filters it
 * according to the activity class reported by MyAccessibilityService.getCurrentClassName, while
 * hints are inherited unchanged. Certain texts in certain activities are silenced by returning "".
 */
package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.googlecode.eyesfree.utils.d_2;

/**
 * Rule for ImageView nodes.
 */
public class RuleNonTextViews extends RuleDefault {

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
		boolean b = d_2.a(context, node, ImageView.class);
		return b;
	}

	@Override
	public CharSequence format(Context context,
			AccessibilityNodeInfoCompat node, AccessibilityEvent event) {

		CharSequence text = super.format(context, node, event);

		d_2.i(node);

		// Empty base text returns "" at once, without clearing the view path.
		if (!TextUtils.isEmpty(text)) {
			
			// This runs for every non-empty text, before any filtering.
			AccessibilityNodeHelper.clearViewPath();
			String ap = MyAccessibilityService.getCurrentClassName();
			String nclass = node.getClassName().toString();

			if ("com.taobao.tao.explore.ExploreActivity".equals(ap)) {
				// In this activity, any text starting with "${" is silenced.
				if (text.toString().startsWith("${")) {
					return "";
				} else {
					return text;
				}
			} else if ("com.alipay.android.app.ui.quickpay.window.MiniPayActivity".equals(ap)) {
				// An ImageView with this exact text is silenced. For a RelativeLayout, each
				// letters==letters run is removed, so "Pay abc==DEF" becomes "Pay ".
				if ("checkbox_relativelayout".equals(text) && "android.widget.ImageView".equals(nclass)) {
					return "";
				} else if ("android.widget.RelativeLayout".equals(nclass)) {
					return text.toString().replaceAll("[A-Za-z]+==[A-Za-z]+", "");
				}
			} else {
				// In every other activity, only the literal "nullnull" is silenced.
				if (TextUtils.equals(text, "nullnull")) {
					return "";
				}
				return text;
			}
			// Reached only in MiniPayActivity when neither class condition matched; the text goes
			// out unchanged.
			return text;

		}
		return "";
	}

}
