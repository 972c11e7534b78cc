/*
 * LinearLayout that returns true from onInterceptTouchEvent for every event, so touches go to this
 * layout rather than being delivered to its child views.
 */
package com.elvator.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CloudClipboardLayout extends LinearLayout {

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	public CloudClipboardLayout(Context context) {
		super(context);
	}

	public CloudClipboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
