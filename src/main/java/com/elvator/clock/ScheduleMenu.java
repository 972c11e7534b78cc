/*
 * Shows the action menu for one schedule and routes each choice. Status and ringtone open
 * sub-menus through owner.enter, delete asks for confirmation first, edit restarts the remark
 * dialog, advance alert launches a number selector, and prompt mode opens the shared prompt
 * settings. Sub-menus reach the schedule and the activity through the owner and schedule fields
 * here.
 */
package com.elvator.clock;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvator.clock.bean.TimeSchedule;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class ScheduleMenu extends CommonListFragment
{
	final TimeSchedulesActivity owner;
	final TimeSchedule schedule;

	ScheduleMenu(TimeSchedulesActivity mActivity, CommonListActivity activity, TimeSchedule schedule)
	{
		super(activity);
		owner = mActivity;
		this.schedule = schedule;
	}

	@Override
	public void fillListView(List<ListItem> list)
	{
		// Command ids 0 to 5 double as the switch cases in onCmdItemClicked. The advance-alert
		// entry must stay at list index 3 because the activity's onActivityResult updates
		// mItemList.get(3) directly.
		list.add(new CommandItem(0, owner.getString(R.string.status_update)));
		list.add(new CommandItem(1, owner.getString(R.string.delete)));
		list.add(new CommandItem(2, owner.getString(R.string.edit)));
		list.add(new CommandItem(3, owner.getString(R.string.advance_alert), 
				schedule.getAdvanceHours() + owner.getString(com.elvator.support.R.string.hours)));
		list.add(new CommandItem(4, owner.getString(R.string.prompt_mode), PromptSettings.getPromptSummary(4)));
		String ringtoneTitle = owner.getString(R.string.default_audio);
		// The label field holds the ringtone Uri string; a null label, or a query that finds no
		// row, leaves the default title shown.
		if (schedule.getLabel() != null) {
			String[] proj = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION};
			Cursor c = owner.getContentResolver().query(Uri.parse(schedule.getLabel()), proj, null, null, null);
			if (c != null) {
				if (c.moveToFirst() && c.getCount() > 0) {
					ringtoneTitle = c.getString(c.getColumnIndex(MediaStore.MediaColumns.TITLE));
				}
				c.close();
			}
		}
		list.add(new CommandItem(5, owner.getString(R.string.reminder_ringtone), ringtoneTitle));
	}

	@Override
	public String getPromptText()
	{
		return owner.getString(R.string.schedule_operation);
	}

	@Override
	public void onCmdItemClicked(CommandItem item)
	{
		CommonListFragment nextMenu = null;
		switch (item.cmdStrId)
		{
		case 0:
			nextMenu = new StatusMenu(this, mActivity);
			break;
		case 1:
			ConfirmDialog.open(mActivity, owner.getString(R.string.are_you_sure_you_wa_7), new DeleteConfirm(this));
			return;
		case 2:
			owner.showRemarkDialog(schedule);
			return;
		case 3:
			// Hours 0 to 72 are offered; the chosen value comes back as SelectResult1 to the
			// owner's onActivityResult under request code 2.
			Intent intent = new Intent(owner.getApplication(), SelectorWidget.class);
			intent.putExtra("Selectors", 1);
			intent.putExtra("StartValue1", 0);
			intent.putExtra("EndValue1", 72);
			intent.putExtra("CurrentValue1", schedule.getAdvanceHours());
			intent.putExtra("CounterPrompt1", owner.getString(R.string.please_set_the_timi));
			intent.putExtra("PromptSuffix1", owner.getString(com.elvator.support.R.string.hours));
			owner.startActivityForResult(intent, 2);
			return;
		case 4:
			PromptSettings.showPromptSettings(mActivity, 4);
			return;
		case 5:
			nextMenu = new RingtoneMenu(this, mActivity);
			break;
		default:
			break;
		}
		if (nextMenu != null)
			owner.enter(nextMenu);
	}
	
}
