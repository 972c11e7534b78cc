/*
 * Lists, creates and edits time schedules through a chain of spoken list screens and dialogs.
 * Creating or editing runs the remark dialog, then the repeat-type list, then the date-time
 * picker. The fields schedule, remark and repeatType carry the choices between these steps until
 * onActivityResult request 1 saves them and enables alarms. Request 2 stores advance hours, and
 * request 3 resolves a chosen audio file to a media Uri for setRingtone. onCreate starts the
 * new-schedule flow, one schedule's menu from an id extra, or the full list.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;

import com.elvator.clock.bean.TimeSchedule;
import com.elvator.clock.bean.TimeSchedule.ScheduleType;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.Calendar;
import java.util.List;

public class TimeSchedulesActivity extends CommonListActivity
{
	/**
	 * Schedule being edited; null means a new one is being created, and onActivityResult uses that
	 * to choose insert over update.
	 */
	private TimeSchedule schedule;
	private String remark;
	private ScheduleType repeatType;
	
	/**
	 * Reloads the stored schedule so that its alarms are built from the saved values; an unknown
	 * id does nothing. The flag is passed straight to scheduleAlarms.
	 */
	private void setScheduleEnabled(int scheduleId, boolean enable)
	{
		TimeSchedule mTimeSchedule = ClockProvider.findSchedule(scheduleId);
		if (mTimeSchedule != null)
		{
			mTimeSchedule.scheduleAlarms(this, enable);
		}
	}

	/**
	 * Starts the create or edit flow: a null schedule means creating, otherwise the existing
	 * remark is filled in. Cancelling at the top level closes the activity, since there is no
	 * screen beneath it to return to.
	 */
	final void showRemarkDialog(TimeSchedule schedule)
	{
		this.schedule = schedule;
		this.remark = null;
		if (schedule != null) {
			this.remark = schedule.getRemark();
		}
		InputDialog dialog = new InputDialog(this, getString(R.string.please_enter_a_remi));
		dialog.setInput(remark == null ? "" : remark);
		dialog.setValidator(new Validator()
		{
			@Override
			public int getMaxLength()
			{
				return 60;
			}
			
			@Override
			public String getLimitString()
			{
				return getString(R.string.the_content_is_up_t);
			}

			@Override
			public boolean isMultiLine()
			{
				return false;
			}

			@Override
			public String isValid(String str)
			{
				// Blank input is rejected, and text over 60 characters is refused, matching
				// getMaxLength.
				if (Fusion.isEmpty(str)) {
					return getString(R.string.input_cannot_be_emp);
				}
				return str.length() <= 60 ? null : getString(R.string.content_too_long);
			}
		});
		dialog.setInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setInputNumberFirst(false);
		dialog.setInputNotSpeakKeyValue(0);
		dialog.setOnResultListener(result -> {
			if (result) {
				// The remark is only held in the field here; nothing is stored until the date-time
				// picker returns.
				this.remark = dialog.getInput();
				showRepeatTypePicker();
			} else {
				if (mCurrentLevel == 0)	finish();
			}
		});
		dialog.show();
	}

	/**
	 * Keeps the schedule in the field so that later results, such as advance hours and ringtone,
	 * apply to it.
	 */
	private void openSchedule(TimeSchedule schedule)
	{
		this.schedule = schedule;
		enter(new ScheduleMenu(this, this, schedule));
	}

	/**
	 * The number and order of selectors depend on repeatType, and onActivityResult reads
	 * SelectResultN in the same order. YEAR gives month, day, hour, minute (4). MONTH gives day,
	 * hour, minute (3). Any other type gives year, month, day, hour, minute (5). The day range is
	 * 1-31; with SpecialForDate the picker caps it at the length of the month chosen before it.
	 */
	private void showDateTimePicker()
	{
		// The current date and time seed each selector so the picker opens on now; the month is
		// shifted by one because Calendar months start at 0.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		Intent intent = new Intent(getApplication(), ClockSelectWidget.class);
		intent.putExtra("SpecialForDate", true);
		//根据周期类型设置相应的时间选择器
		if (ScheduleType.YEAR == repeatType) {
			intent.putExtra("Selectors", 4);
			intent.putExtra("StartValue1", 1);
			intent.putExtra("EndValue1", 12);
			intent.putExtra("CurrentValue1", month);
			intent.putExtra("CounterPrompt1", getString(R.string.please_set_the_mont));
			intent.putExtra("StartValue2", 1);
			intent.putExtra("EndValue2", 31);
			intent.putExtra("CurrentValue2", day);
			intent.putExtra("CounterPrompt2", getString(R.string.please_set_the_day));
			intent.putExtra("StartValue3", 0);
			intent.putExtra("EndValue3", 23);
			intent.putExtra("CurrentValue3", c.get(Calendar.HOUR_OF_DAY));
			intent.putExtra("CounterPrompt3", getString(R.string.please_set_the_hour));
			intent.putExtra("PromptSuffix3", getString(com.elvator.support.R.string.hour_point));
			intent.putExtra("StartValue4", 0);
			intent.putExtra("EndValue4", 59);
			intent.putExtra("CurrentValue4", c.get(Calendar.MINUTE));
			intent.putExtra("CounterPrompt4", getString(R.string.please_set_the_minu));
			intent.putExtra("PromptSuffix4", getString(com.elvator.support.R.string.min));
		}
		else if (ScheduleType.MONTH == repeatType) {
			intent.putExtra("Selectors", 3);
			intent.putExtra("StartValue1", 1);
			intent.putExtra("EndValue1", 31);
			intent.putExtra("CurrentValue1", day);
			intent.putExtra("CounterPrompt1", getString(R.string.please_set_the_day));
			intent.putExtra("StartValue2", 0);
			intent.putExtra("EndValue2", 23);
			intent.putExtra("CurrentValue2", c.get(Calendar.HOUR_OF_DAY));
			intent.putExtra("CounterPrompt2", getString(R.string.please_set_the_hour));
			intent.putExtra("PromptSuffix2", getString(com.elvator.support.R.string.hour_point));
			intent.putExtra("StartValue3", 0);
			intent.putExtra("EndValue3", 59);
			intent.putExtra("CurrentValue3", c.get(Calendar.MINUTE));
			intent.putExtra("CounterPrompt3", getString(R.string.please_set_the_minu));
			intent.putExtra("PromptSuffix3", getString(com.elvator.support.R.string.min));

		}
		else {
			intent.putExtra("Selectors", 5);
			intent.putExtra("StartValue1", year);
			// Years run from the current year up to 2050, so past years cannot be picked.
			intent.putExtra("EndValue1", 2050);
			intent.putExtra("CurrentValue1", year);
			intent.putExtra("CounterPrompt1", getString(R.string.please_set_the_year));
			intent.putExtra("StartValue2", 1);
			intent.putExtra("EndValue2", 12);
			intent.putExtra("CurrentValue2", month);
			intent.putExtra("CounterPrompt2", getString(R.string.please_set_the_mont));
			intent.putExtra("StartValue3", 1);
			intent.putExtra("EndValue3", 31);
			intent.putExtra("CurrentValue3", day);
			intent.putExtra("CounterPrompt3", getString(R.string.please_set_the_day));
			intent.putExtra("StartValue4", 0);
			intent.putExtra("EndValue4", 23);
			intent.putExtra("CurrentValue4", c.get(Calendar.HOUR_OF_DAY));
			intent.putExtra("CounterPrompt4", getString(R.string.please_set_the_hour));
			intent.putExtra("PromptSuffix4", getString(com.elvator.support.R.string.hour_point));
			intent.putExtra("StartValue5", 0);
			intent.putExtra("EndValue5", 59);
			intent.putExtra("CurrentValue5", c.get(Calendar.MINUTE));
			intent.putExtra("CounterPrompt5", getString(R.string.please_set_the_minu));
			intent.putExtra("PromptSuffix5", getString(com.elvator.support.R.string.min));
		}

		startActivityForResult(intent, 1);
	}

	/**
	 * 设置闹钟铃声
	 * @param label 铃声 Uri，为 null 时使用默认铃声
	 */
	final void setRingtone(String label)
	{
		// The in-memory schedule and the stored row are both updated, so the open menus match what
		// is stored.
		schedule.setLabel(label);
		ClockProvider.updateScheduleRingtone(schedule.getId(), label);
		ClockActivity.stopRingtone();
		ConfigManager.getInstance().speak(getString(R.string.set_successfully));
		back();
	}

	private void showRepeatTypePicker()
	{
		enter(new CommonListFragment(this)
		{
			// Enum order sets the command ids, and the clicked id indexes back into this same
			// array.
			private final ScheduleType[] types = ScheduleType.values();

			@Override
			public void fillListView(List<ListItem> list)
			{
				for (int i = 0; i < types.length; ++i) {
					list.add(new CommandItem(i, types[i].getText()));
				}
			}

			@Override
			public void onCmdItemClicked(CommandItem item)
			{
				repeatType = types[item.cmdStrId];
				showDateTimePicker();
			}

			@Override
			public String getPromptText()
			{
				return TimeSchedulesActivity.this.getString(R.string.type_selection_inte);
			}
		});
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker leaves everything unchanged, including the schedule fields.
		if (resultCode != RESULT_OK) return;
		String tick = null;
		// 1: 时间选择，2: 提前提醒小时数，3: 从文件选择铃声
		if (requestCode == 1) {
			// Results are read in the order showDateTimePicker set the selectors; -1 appears only
			// if an extra is missing. For a MONTH schedule, choosing day 15 at 8:30 gives results
			// 15, 8 and 30, which fill the day-hour-minute format string.
			if (ScheduleType.YEAR == repeatType) {
				int month = data.getIntExtra("SelectResult1", -1);
				int day = data.getIntExtra("SelectResult2", -1);
				int hOfDay = data.getIntExtra("SelectResult3", -1);
				int min = data.getIntExtra("SelectResult4", -1);
				tick = String.format(getString(R.string.dmm_d_d_hrs_d), month, day, hOfDay, min);
			}
			else if (ScheduleType.MONTH == repeatType) {
				int day = data.getIntExtra("SelectResult1", -1);
				int hOfDay = data.getIntExtra("SelectResult2", -1);
				int min = data.getIntExtra("SelectResult3", -1);
				tick = String.format(getString(R.string.d_day_d_hour_d), day, hOfDay, min);
			}
			else {
				int year = data.getIntExtra("SelectResult1", -1);
				int month = data.getIntExtra("SelectResult2", -1);
				int day = data.getIntExtra("SelectResult3", -1);
				int hOfDay = data.getIntExtra("SelectResult4", -1);
				int min = data.getIntExtra("SelectResult5", -1);
				tick = String.format(getString(R.string.d_hour_d_minute), year, month, day, hOfDay, min);
			}
			int id;
			if (schedule == null)
			{
				// The provider returns a long row id, which is narrowed to int to match
				// TimeSchedule ids.
				id = (int) ClockProvider.insertSchedule(remark, repeatType, tick, 0);
				Fusion.syncForceTTS(getString(R.string.new_schedule_succee));

			}
			else
			{
				id = schedule.getId();
				ClockProvider.updateSchedule(schedule.getId(), remark, repeatType, tick, 0);
				Fusion.syncForceTTS(getString(R.string.edit_schedule_succe));
			}
			// Saving always re-enables alarms for the schedule and then goes back one level.
			setScheduleEnabled(id, true);
			back();
		}
		else if (requestCode == 2)
		{
			// The stored hours change, then alarms are rebuilt with false from the reloaded
			// schedule, and the on-screen description of entry 3 is refreshed in place.
			int advanceHours = data.getIntExtra("SelectResult1", -1);
			ClockProvider.updateScheduleAdvanceHours(schedule.getId(), advanceHours);
			setScheduleEnabled(schedule.getId(), false);
			((CommandItem) mItemList.get(3)).cmdDes = advanceHours + getString(com.elvator.support.R.string.hours);
	        mListAdapter.notifyDataSetChanged();
		}
		else if (requestCode == 3)
		{
			// Only a file path comes back. A path already in the media store has its existing row
			// marked as an alarm, and that row's content Uri is used.
			String filePathName = data.getStringExtra("FilePathName");
			if (filePathName != null) {
				ContentValues values = new ContentValues();
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePathName);
				Cursor c = getContentResolver().query(uri, null,
						MediaStore.MediaColumns.DATA + "=?", new String[]{filePathName}, null);
				Uri newUri = null;
				if (c != null) {
					if (c.moveToFirst() && c.getCount() > 0) {
						newUri = ContentUris.withAppendedId(uri, c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
						values.put(MediaStore.Audio.Media.IS_ALARM, true);
						getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{filePathName});
						tick = newUri.toString();
					}
					c.close();
				}

				// 媒体库中没有该文件时插入新记录
				if (newUri == null) {
					// A file not yet in the media store gets a new row with its path, its file
					// name as title and a wildcard audio type. If the insert fails, the ringtone
					// is left unchanged.
					java.io.File file = new java.io.File(filePathName);
					values.put(MediaStore.MediaColumns.DATA, filePathName);
					values.put(MediaStore.MediaColumns.TITLE, file.getName());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values.put(MediaStore.Audio.Media.IS_ALARM, true);

					Uri systemUri = getContentResolver().insert(uri, values);
					if (systemUri == null) {
						return;
					}
					tick = systemUri.toString();
				}
			}
			// A missing FilePathName leaves tick null, which setRingtone treats as the default
			// ringtone.
			setRingtone(tick);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The new-schedule action skips the list and goes straight to the remark dialog.
		if (TextUtils.equals(getIntent().getAction(), "action.newTimeSchedules")) {
			mEnterString = getString(R.string.please_enter_a_remi);
			showRemarkDialog(null);
			return;
		}

		// An id extra opens that schedule's menu directly; an unknown id falls through to the full
		// list.
		int id = getIntent().getIntExtra("id", -1);
		if (id != -1) {
			TimeSchedule schedule = ClockProvider.findSchedule(id);
			if (schedule != null)
			{
				openSchedule(schedule);
				return;
			}
		}

		enter(new CommonListFragment(this)
		{
			@Override
			public void fillListView(final List<ListItem> list)
			{
				list.add(new CommandItem(0, TimeSchedulesActivity.this.getString(R.string.add_schedule)));
				Cursor cursor = ClockProvider.querySchedules();

				// Columns are read by position, so this depends on the column order that
				// querySchedules returns.
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					int enabled = cursor.getInt(1);
					String label = cursor.getString(2);
					int type = cursor.getInt(3);
					String tick = cursor.getString(4);
					cursor.getInt(6);
					int advanceHours = cursor.getInt(7);
					String promptMode = cursor.getString(8);
					long nextTrigger = cursor.getLong(9);
					list.add(new TimeSchedule(id, enabled, label, type, tick, advanceHours, promptMode, nextTrigger));
				}
				cursor.close();
			}

			@Override
			public void onDataItemClicked(ListItem item)
			{
				TimeSchedule schedule = (TimeSchedule) item;
				openSchedule(schedule);
			}

			@Override
			public void onCmdItemClicked(CommandItem item)
			{
				// The only command item is add schedule, so any command click starts creation.
				showRemarkDialog(null);
			}

			@Override
			public String getPromptText()
			{
				return TimeSchedulesActivity.this.getString(R.string.schedule_reminder_i);
			}
		});
	}
}
