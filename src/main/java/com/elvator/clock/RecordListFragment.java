/*
 * Lists the timer records loaded for one query range, headed by a summary item with the range
 * text, the record count and their total target duration. The header text depends on rangeType,
 * the root menu id chosen in TimeKeepingRecordsActivity (0-2 single days, 3 last seven days, 4
 * this month, 5 custom, 6 all), and on the activity's shared startCalendar and endCalendar.
 * Tapping a record opens a RecordOperationFragment for it.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.elvator.clock.bean.TimerRecord;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

class RecordListFragment extends CommonListFragment {
	final TimeKeepingRecordsActivity activity;
	/**
	 * The indexing below treats element 0 as the latest record and the last element as the
	 * earliest; the list is also mutated by DeleteAllResultListener.
	 */
	final List records;
	final int rangeType;
	final String cmdStr;
	
	RecordListFragment(TimeKeepingRecordsActivity activity, CommonListActivity mActivity, List items, int rangeType, String cmdStr) {
		super(mActivity);
		this.activity = activity;
		this.records = items;
		this.rangeType = rangeType;
		this.cmdStr = cmdStr;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void fillListView(List<ListItem> items) {
		// Each target is cut to whole seconds before summing, e.g. 1500 ms and 2700 ms give 1 + 2
		// = 3 s, later passed on as 3000 ms.
		long targetSeconds = 0;
		for (TimerRecord record : (List<TimerRecord>) records) {
			targetSeconds += record.getTargetMillis() / 1000;
		}

		long target = targetSeconds * 1000;
		CommandItem spaceCmd = null;
		// Ranges 0 to 2 each cover one day, so only the start date is shown.
		if (rangeType <= 2) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(activity.getString(R.string.mmdd));
			String time = dateFormat.format(activity.startCalendar.getTime());
			spaceCmd = new CommandItem(0, time + "," + activity.getString(R.string.timing_times_cumulative, records.size(), AlarmHelper.formatDuration(target)));
			items.add(spaceCmd);
		} else {
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(activity.startCalendar.getTimeInMillis());
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTimeInMillis(activity.endCalendar.getTimeInMillis());
			// endCalendar is the exclusive next midnight, so stepping back one day gives the last
			// day included.
			endCalendar.add(Calendar.DATE, -1);
			
			// This month ends at the newest record's day rather than at month end; All spans from
			// the oldest to the newest record.
			if (rangeType == 4) { // This month
				endCalendar.setTimeInMillis(((TimerRecord) records.get(0)).getStartMillis());
			} else if (rangeType == 6) { // All
				startCalendar.setTimeInMillis(((TimerRecord) records.get(records.size() - 1)).getStartMillis());
				endCalendar.setTimeInMillis(((TimerRecord) records.get(0)).getStartMillis());
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat(activity.getString(com.elvator.support.R.string.mm_dd_yyyy));
			String startTime = dateFormat.format(startCalendar.getTime());
			String endTime = dateFormat.format(endCalendar.getTime());
			
			// A range whose two formatted dates match shows that date alone instead of a from-to
			// frame.
			if (!TextUtils.equals(startTime, endTime)) {
				spaceCmd = new CommandItem(0, activity.getString(R.string.time_frame, startTime, endTime) + "," + activity.getString(R.string.timing_times_cumulative, records.size(), AlarmHelper.formatDuration(target)));
				
				items.add(spaceCmd);
			} else {
				spaceCmd = new CommandItem(0, startTime + "," + activity.getString(R.string.timing_times_cumulative, records.size(), AlarmHelper.formatDuration(target)));
				items.add(spaceCmd);
			}
		}

		// Records follow the header item.
		items.addAll(records);
	}

	@Override
	public String getPromptText() {
		return activity.getString(R.string.time_record_list_in);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDataItemClicked(ListItem dataItem) {
		TimerRecord record = (TimerRecord) dataItem;
		activity.enter(new RecordOperationFragment(this, mActivity, record));
	}
}
