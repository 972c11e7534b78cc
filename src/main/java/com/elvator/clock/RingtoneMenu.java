/*
 * Lists the ringtones a schedule can use: a default entry, every alarm-type ringtone from the
 * system RingtoneManager, and an entry that opens a file browser. Choosing an entry passes a
 * ringtone Uri string, or null for the default, to the owning activity's setRingtone. The file
 * browser's result arrives in that activity's onActivityResult under request code 3.
 */
package com.elvator.clock;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class RingtoneMenu extends CommonListFragment
{
	final ScheduleMenu menu;
	
	RingtoneMenu(ScheduleMenu menu, CommonListActivity activity)
	{
		super(activity);
		this.menu = menu;
	}

	@Override
	public void fillListView(List<ListItem> list)
	{
		list.add(new CommandItem(R.string.default_audio, mActivity.getString(R.string.default_audio)) {
			@Override
			protected String getSpeakString()
			{
				// Any preview ringtone still playing is stopped whenever this entry's speech text
				// is built.
				ClockActivity.stopRingtone();
				return super.getSpeakString();
			}
		});

		// The manager is kept in a shared static field because onDataItemClicked resolves the
		// chosen row's Uri through this same manager and its cursor positions.
		ClockActivity.ringtoneManager = new RingtoneManager(mActivity);
		ClockActivity.ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
			
		Cursor cursor = ClockActivity.ringtoneManager.getCursor();
		if (cursor.moveToFirst()) {
			do {
				// The cursor position is stored as the item's value; onDataItemClicked turns it
				// back into a Uri with getRingtoneUri.
				list.add(new AudioChoiceItem(mActivity, cursor.getPosition(),
						cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), 2));
			} while (cursor.moveToNext());
		}
		
		list.add(new CommandItem(R.string.more_ringtone, mActivity.getString(R.string.more_ringtone)) {
			@Override
			protected String getSpeakString()
			{
				ClockActivity.stopRingtone();
				return super.getSpeakString();
			}
		});
	}

	@Override
	public String getPromptText()
	{
		return menu.owner.getString(R.string.reminder_ringtone_s);
	}

	@Override
	public void onCmdItemClicked(CommandItem item)
	{
		if (item.cmdStrId == R.string.default_audio) {
			menu.owner.setRingtone(null);
		} else if (item.cmdStrId == R.string.more_ringtone) {
			ConfigManager.getInstance().speak(menu.owner.getString(com.elvator.support.R.string.enter));
			Intent intent = new Intent(mActivity.getApplication(), FileExplorer.class);
			// A stored music folder, if there is one, is passed so that the browser starts there.
			String musicFolder = ClockPrefs.getInstance().getString("MusicFolder", null);
			if (musicFolder != null)
				intent.putExtra("TargetPath", musicFolder);
			intent.putExtra("InvokeType", 1);
			mActivity.startActivityForResult(intent, 3);
		}
	}

	@Override
	public void onDataItemClicked(ListItem item)
	{
		AudioChoiceItem audioChoice = (AudioChoiceItem) item;
		String tick = ClockActivity.ringtoneManager.getRingtoneUri(audioChoice.value).toString();
		menu.owner.setRingtone(tick);
	}
}
