/*
 * Presents one schedule as a list entry under the generic schedule-reminder title, reusing the
 * schedule's own description and calendar icon.
 */
package com.elvator.phoneapp.schedule;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class ScheduleGroupItem extends ListItem {
	private final ScheduleItem schedule;

	public ScheduleGroupItem(ScheduleItem schedule) {
		this.schedule = schedule;
	}

	@Override
	protected String getItem() {
		return PhoneApp.instance.getString(R.string.schedule_reminder);
	}

	@Override
	protected String getDescription() {
		return schedule.getDescription();
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_calender;
	}

	@Override
	protected String getSpeakString() {
		// Spoken as title, full-width colon, description, the [p500] token and the click_to_exp
		// string.
		return getItem() + "：" + getDescription() + "[p500]" + PhoneApp.instance.getString(R.string.click_to_exp);
	}
}
