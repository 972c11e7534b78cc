/*
 * Speech rule for container widgets. accept passes a node when either d_2.a check, against
 * AbsListView or against TabWidget, returns true. format reads the node's child count once and
 * hands it to formatWithChildren. There, a non-empty node text is spoken in place of the generic
 * type label and count, unless the node takes the TabWidget branch. No state is kept between
 * calls.
 */
package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TabWidget;

import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.d_2;

public class RuleContainer implements NodeSpeechRule {

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
		// Any node for which neither check holds is rejected here.
		if (d_2.a(context, node, AbsListView.class) || d_2.a(context, node, TabWidget.class)) {
			return true;
		}
		return false;
	}

	@Override
	public CharSequence format(Context context, AccessibilityNodeInfoCompat node,
			AccessibilityEvent event) {
		// The count is taken at format time and passed down only so that the container template
		// can report it.
		return formatWithChildren(context, node, node.getChildCount());
	}

	private CharSequence formatWithChildren(Context context, AccessibilityNodeInfoCompat node,
			int childrenCnt) {
		int resId;
        String hint;

		// The grid test comes first, so a node passing it never reaches the fallback list branch
		// below.
		if (d_2.a(context, node, GridView.class)) {
            CharSequence text = node.getText();
            // Non-empty grid text is returned as it stands, with no type label and no child count.
            if (!TextUtils.isEmpty(text)) {
            	return text;
            }
			resId = R.string.value_gridview;
		} else if (d_2.a(context, node, TabWidget.class)) {
			resId = R.string.value_tabwidget;
		} else {
            CharSequence text = node.getText();
            if (!TextUtils.isEmpty(text)) {
                CharSequence htst = null;
                // getHintText exists only on newer platform levels. Any Throwable, such as a
                // missing method, leaves htst null, and the hint then becomes an empty string.
                try {
                	htst = ((AccessibilityNodeInfo) node.getInfo()).getHintText();
                } catch (Throwable t) {}
                if (htst == null) {
                	hint = "";
                } else {
                	hint = htst.toString();
                }
            	// list_box gets the node text and the hint as its two format arguments.
            	return context.getString(R.string.list_box, text, hint);
            }
			resId = R.string.value_listview;
		}
		// For example, a TabWidget with 3 children gives template_container filled with the
		// value_tabwidget string and 3.
		return context.getString(R.string.template_container,
				context.getString(resId), childrenCnt);
	}
}
