/*
 * Handles the answer from the delete confirmation dialog: on yes it removes the stored schedule,
 * cancels its alarms, goes back one level and announces success by speech.
 */
package com.elvator.clock;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.FullScreenDialog;

class DeleteConfirm implements FullScreenDialog.onResultListener
{
	final ScheduleMenu menu;
	
	DeleteConfirm(ScheduleMenu menu)
	{
		this.menu = menu;
	}
	
	@Override
	public void onResult(boolean result)
	{
		if (result) {
			ClockProvider.deleteSchedule(menu.schedule.getId());
			menu.schedule.cancelAlarms(menu.mActivity);
			menu.mActivity.back();
			Fusion.syncForceTTS(menu.owner.getString(R.string.deleted_successfull));
		}
	}
}
