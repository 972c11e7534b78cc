/*
 * Decides whether a click event should be spoken as a selection, then builds that utterance.
 * accept passes clicks on API 14 or later whose source node is selected or checked, plus two
 * app-specific cases matched by package, class name and text. format does no checks of its own and
 * relies on the filter having passed.
 */
package com.google.android.marvin.talkback.formatter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.google.android.marvin.talkback.Utterance;

import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class SelectableClickedFormatter  implements EventSpeechRule.AccessibilityEventFilter, EventSpeechRule.AccessibilityEventFormatter {

	@SuppressWarnings("deprecation")
	@Override
	public boolean accept(AccessibilityEvent event,
			MyAccessibilityService context) {
		// All other event types are rejected before the source node is fetched.
		if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED) {
			return false;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		}

		AccessibilityNodeInfo node = (AccessibilityNodeInfo) event.getSource();
		
		if (node != null) {
			if (TextUtils.equals("com.tencent.mm", event.getPackageName()) && TextUtils.equals("android.widget.RelativeLayout", event.getClassName())) {
				try
				{
					List<CharSequence> texts = event.getText();
					if (texts != null && texts.size() > 0) {

						CharSequence selected = texts.get(texts.size()-1);
						// A label with a count prefix, such as "3, 微信", is reduced to the bare
						// label so the next pattern can match it.
						if (selected != null && Pattern.matches("^\\d+, 微信$", selected)) {
							selected = "微信";
						}
						
						if (selected != null && Pattern.matches("^(微信|通讯录|发现|我)$", selected)) {
							return true;
						}
					}
				} catch (Exception e) {
					// Fall through to the selection check below
				}
			}

			// MobileTicket 购票Button
			if (TextUtils.equals("com.MobileTicket", event.getPackageName()) && TextUtils.equals("android.widget.Button", event.getClassName())) {
				// This passes only when there is exactly one child and the text matches the price
				// pattern without the excluded phrase.
				if (node.getChildCount()==1) {
					CharSequence c = node.getText();
					if (c!=null && Pattern.matches("^.+价格为\\d+.+$", c)) {
						if (!c.toString().contains("已售罄")) {
							// The node is recycled here because this return skips the final
							// recycle below.
							node.recycle();
							return true;
						}
					}
				}
			}

			try {
				return node.isSelected() || node.isChecked();
			} finally {
				node.recycle();
			}
		}
		return false;
	}

	@Override
	public boolean format(AccessibilityEvent event, MyAccessibilityService context,
			Utterance utterance) {
		// The checked string is spoken even for the app-specific cases.
		utterance.addSpoken(context.getString(R.string.value_checked));

		utterance.addAuditory(R.id.sounds_clicked);
		utterance.addHaptic(R.id.patterns_clicked);

		return true;
	}
}
