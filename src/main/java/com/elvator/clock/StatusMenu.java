/*
 * Marks a schedule completed (id 1) or incomplete (id 0), stores that state, adjusts its alarms,
 * speaks the result and goes back one level.
 */
package com.elvator.clock;

import com.elvator.clock.bean.TimeSchedule.ScheduleType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class StatusMenu extends CommonListFragment
{
	final ScheduleMenu menu;
	
	StatusMenu(ScheduleMenu menu, CommonListActivity activity)
	{
		super(activity);
		this.menu = menu;
	}

	@Override
	public void fillListView(List<ListItem> list)
	{
		list.add(new CommandItem(1, menu.owner.getString(R.string.completed)));
		list.add(new CommandItem(0, menu.owner.getString(R.string.incomplete)));
	}

	@Override
	public String getPromptText()
	{
		return menu.owner.getString(R.string.status_update_inter);
	}

	@Override
	public void onCmdItemClicked(CommandItem item)
	{
		boolean done = item.cmdStrId == 1;
		long currMillis = System.currentTimeMillis();
		menu.schedule.setEnabled(done);
		ClockProvider.updateScheduleDone(menu.schedule.getId(), item.cmdStrId);
		// A one-time schedule loses its alarms when completed and regains them only if its next
		// trigger is still in the future. A repeating schedule is rescheduled with true only when
		// it is completed after its trigger time has passed.
		if (menu.schedule.getType() == ScheduleType.ONE) {
			if (done) {
				menu.schedule.cancelAlarms(mActivity);
			} else {
				if (currMillis < menu.schedule.getNextTriggerMillis())
					menu.schedule.scheduleAlarms(mActivity, false);
			}
		} else {
			if (done && currMillis > menu.schedule.getNextTriggerMillis()) {
				menu.schedule.scheduleAlarms(mActivity, true);
			}
		}
		Fusion.syncForceTTS(menu.owner.getString(R.string.update_succeeded));
		mActivity.back();
	}
}
