/*
 * Base for notification rows, which sort newest first by getSortTime; a row compared with any
 * object that is not a NotificationListItem ranks after it.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.common.CommandItem;

public abstract class NotificationListItem extends CommandItem {
	public abstract long getSortTime();

	@Override
	public int compareTo(Object another) {
		if (another instanceof NotificationListItem) {
			return Long.compare(((NotificationListItem) another).getSortTime(), getSortTime());
		}
		return 1;
	}
}
