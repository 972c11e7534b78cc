/*
 * Base list entry that maps the view's generic accessors onto overridable hooks: the title comes
 * from getSubtitle, the description from getTitle2, and the icon resource from getDefaultViewType.
 * Each hook returns null, or the unread-indicator constant, unless a subclass overrides it.
 */
package com.elvator.commonforvoice;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvator.commonforvoice.view.ListItem;

public class BaseListItem extends ListItem implements Comparable {
	public boolean expandable = false;

	@Override
	public int compareTo(Object other) {
		// Every item compares as equal, so a stable sort keeps the existing order.
		return 0;
	}

	@Override
	public Drawable getIcon(Context context) {
		return getIcon();
	}

	@Override
	public Object getDescription() {
		return getTitle2();
	}

	protected String getTitle2() {
		return null;
	}

	@Override
	public Object getTitle() {
		return getSubtitle();
	}

	protected String getSubtitle() {
		return null;
	}

	@Override
	public int getIconRes() {
		return getDefaultViewType();
	}

	protected Drawable getIcon() {
		return null;
	}

	protected int getDefaultViewType() {
		return ListItem.UNREAD_INDICATOR;
	}
}
