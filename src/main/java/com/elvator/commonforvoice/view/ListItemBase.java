/*
 * Base for list items with an active flag starting false; constructors pass an optional listener
 * to setOwner.
 */
package com.elvator.commonforvoice.view;

public abstract class ListItemBase {
	private boolean active = false;

	public ListItemBase() {
		this(null);
	}

	public ListItemBase(ItemEventListener listener) {
		setOwner(listener);
	}

	public void setOwner(ItemEventListener listener) {
	}

	public boolean isActive() {
		return active;
	}
}
