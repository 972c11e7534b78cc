/*
 * Lets the user pick a time range, loads the timer records in it and shows them in a
 * RecordListFragment. The root menu sets startCalendar and endCalendar as a range of local
 * midnights, start inclusive and end exclusive, and the list and operation fragments read these
 * shared fields later. A custom range goes through two date pickers in turn via onActivityResult
 * before loading with range type 5. An empty result is spoken and no list is opened.
 */
package com.elvator.clock;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.elvator.clock.bean.TimerRecord;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeKeepingRecordsActivity extends CommonListActivity {
	/**
	 * Both are null until a root menu item is chosen; each choice replaces them with new
	 * instances.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	
	private void loadRecords(int rangeType, String cmdStr) {
		Cursor cursor = ClockProvider.queryRecordsBetween(startCalendar, endCalendar);
		// The cursor is closed on this early return as well as after the loop.
		if (cursor.getCount() == 0) {
			cursor.close();
			Fusion.syncForceTTS(getString(R.string.no_associated_timin));
			return;
		}

		List<ListItem> records = new ArrayList<ListItem>();
		while (cursor.moveToNext()) {
			// Columns are read by position: id, plan id, start millis, target millis, event id.
			int id = cursor.getInt(0);
			int plan_id = cursor.getInt(1);
			long start = cursor.getLong(2);
			long target = cursor.getLong(3);
			String eventId = cursor.getString(4);

			records.add(new TimerRecord(this, id, plan_id, start, target, eventId));
		}
		cursor.close();
		// rangeType and cmdStr pass through so the list header and the clear prompt can describe
		// the range.
		enter(new RecordListFragment(this, this, records, rangeType, cmdStr));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				int result1 = data.getIntExtra("SelectResult1", 0); // year
				int result2 = data.getIntExtra("SelectResult2", 0); // month
				int result3 = data.getIntExtra("SelectResult3", 0); // day

				startCalendar.set(Calendar.YEAR, result1);
				// Calendar months are zero-based, so picker month 3 becomes 2.
				startCalendar.set(Calendar.MONTH, result2 - 1);
				startCalendar.set(Calendar.DATE, result3);

				// With the start date set, request code 2 now asks for the end date.
				AlarmHelper.startDatePicker(this, 2);
			} else if (requestCode == 2) {
				int result1 = data.getIntExtra("SelectResult1", 0); // year
				int result2 = data.getIntExtra("SelectResult2", 0); // month
				int result3 = data.getIntExtra("SelectResult3", 0); // day

				endCalendar.set(Calendar.YEAR, result1);
				endCalendar.set(Calendar.MONTH, result2 - 1);
				endCalendar.set(Calendar.DATE, result3);
				// Adding a day makes the chosen end day inclusive: picking 5 March gives an
				// exclusive end of 6 March 00:00.
				endCalendar.add(Calendar.DATE, 1);

				loadRecords(5, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> items) {
				items.add(new CommandItem(0, TimeKeepingRecordsActivity.this.getString(R.string.today)));
				items.add(new CommandItem(1, TimeKeepingRecordsActivity.this.getString(R.string.yesterday)));
				items.add(new CommandItem(2, TimeKeepingRecordsActivity.this.getString(R.string.the_day_before_yest)));
				items.add(new CommandItem(3, TimeKeepingRecordsActivity.this.getString(R.string.nearly_seven_days)));
				items.add(new CommandItem(4, TimeKeepingRecordsActivity.this.getString(R.string.this_month)));
				items.add(new CommandItem(5, TimeKeepingRecordsActivity.this.getString(R.string.custom_time_period)));
				items.add(new CommandItem(6, TimeKeepingRecordsActivity.this.getString(R.string.all)));
			}

			@Override
			public String getPromptText() {
				return TimeKeepingRecordsActivity.this.getString(R.string.time_record_query_i);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				// Both calendars start at today 00:00; each case then shifts one or both.
				startCalendar = Calendar.getInstance();
				startCalendar.set(Calendar.HOUR_OF_DAY, 0);
				startCalendar.set(Calendar.MINUTE, 0);
				startCalendar.set(Calendar.SECOND, 0);
				startCalendar.set(Calendar.MILLISECOND, 0);

				endCalendar = Calendar.getInstance();
				endCalendar.set(Calendar.HOUR_OF_DAY, 0);
				endCalendar.set(Calendar.MINUTE, 0);
				endCalendar.set(Calendar.SECOND, 0);
				endCalendar.set(Calendar.MILLISECOND, 0);

				switch (item.cmdStrId) {
				case 0: // Today
					endCalendar.add(Calendar.DATE, 1);
					break;
				case 1: // Yesterday
					// Yesterday: start moves back a day while the end stays today at 00:00.
					startCalendar.add(Calendar.DATE, -1);
					break;
				case 2: // Day before yesterday
					startCalendar.add(Calendar.DATE, -2);
					endCalendar.add(Calendar.DATE, -1);
					break;
				case 3: // Last 7 days
					// Six days back plus today makes seven days.
					startCalendar.add(Calendar.DATE, -6);
					endCalendar.add(Calendar.DATE, 1);
					break;
				case 4: // This month
					// This month runs from the first of this month to the first of next month.
					startCalendar.set(Calendar.DATE, 1);
					endCalendar.set(Calendar.DATE, 1);
					endCalendar.add(Calendar.MONTH, 1);
					break;
				case 5: // Custom period
					// Returns before loading; the picker results in onActivityResult complete the
					// range.
					AlarmHelper.startDatePicker(mActivity, 1);
					return;
				case 6: // All
					// From the epoch to a hundred years ahead.
					startCalendar.setTimeInMillis(0);
					endCalendar.add(Calendar.YEAR, 100);
					break;
				}

				loadRecords(item.cmdStrId, item.cmdStr);
			}
		});
	}
}
