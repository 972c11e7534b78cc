/*
 * Action menu for one selected timer record: view details, edit its remark, delete it, or clear
 * every record in the current range. Remark entry and both deletes go through dialogs whose
 * listeners hold this fragment and reach the record, the parent list and the activity's range
 * calendars through it. The clear prompt repeats the date-range logic of RecordListFragment so the
 * message names the same span as the list header.
 */
package com.elvator.clock;

import android.text.InputType;
import android.text.TextUtils;

import com.elvator.clock.bean.TimerRecord;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

class RecordOperationFragment extends CommonListFragment {
	final RecordListFragment listFragment;
	final TimerRecord record;

	RecordOperationFragment(RecordListFragment listFragment, CommonListActivity activity, TimerRecord record) {
		super(activity);
		this.listFragment = listFragment;
		this.record = record;
	}

	@Override
	public void fillListView(List<ListItem> items) {
		// Command ids, not list positions, select the action in onCmdItemClicked, so details (3)
		// can be listed first.
		items.add(new CommandItem(3, listFragment.activity.getString(R.string.view_details)));
		items.add(new CommandItem(0, listFragment.activity.getString(R.string.remarks)));
		items.add(new CommandItem(1, listFragment.activity.getString(R.string.delete)));
		items.add(new CommandItem(2, listFragment.activity.getString(R.string.empty_1)));
	}

	@Override
	public String getPromptText() {
		return listFragment.activity.getString(R.string.time_recording_oper);
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		switch (cmdItem.cmdStrId) {
		case 0:
			// The current remark pre-fills the input; RemarkInputListener stores the entered text.
			InputDialog.openInput(mActivity, listFragment.activity.getString(R.string.please_enter_commen), null, record.getRemark(), InputType.TYPE_CLASS_TEXT, null, new RemarkInputListener(this));
			break;
		case 1:
			DeleteAllConfirmDialog dialog1 = new DeleteAllConfirmDialog(this, mActivity, listFragment.activity.getString(R.string.are_you_sure_del_all_records));
			dialog1.setOnResultListener(new DeleteAllResultListener(this));
			dialog1.show();
			break;
		case 2:
			String message = null;
			// For single-day ranges the root menu label passed in as cmdStr is the timeframe text.
			if (listFragment.rangeType <= 2) {
				message = listFragment.activity.getString(R.string.clear_timeframe_records_w, listFragment.cmdStr);
			} else {
				if (listFragment.rangeType == 6) {
					// All gets a fixed message without dates.
					message = listFragment.activity.getString(R.string.are_you_sure_clear_timer_records);
				} else {
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(listFragment.activity.startCalendar.getTimeInMillis());
					
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTimeInMillis(listFragment.activity.endCalendar.getTimeInMillis());
					// The end calendar is an exclusive midnight, so one day back gives the last
					// day included.
					endCalendar.add(Calendar.DATE, -1);

					// This month is named up to the newest record's day, matching the list header.
					if (listFragment.rangeType == 4) { // This month
						endCalendar.setTimeInMillis(((TimerRecord) listFragment.records.get(0)).getStartMillis());
					} else if (listFragment.rangeType == 6) { // All
						startCalendar.setTimeInMillis(((TimerRecord) listFragment.records.get(listFragment.records.size() - 1)).getStartMillis());
						endCalendar.setTimeInMillis(((TimerRecord) listFragment.records.get(0)).getStartMillis());
					}

					SimpleDateFormat dateFormat = new SimpleDateFormat(listFragment.activity.getString(com.elvator.support.R.string.mm_dd_yyyy));
					String startTime = dateFormat.format(startCalendar.getTime());
					String endTime = dateFormat.format(endCalendar.getTime());

					// Example: a custom range picked as 5 March to 5 March is stored with end 6
					// March, stepped back here to 5 March, so both strings match and one date is
					// named.
					if (TextUtils.equals(startTime, endTime)) {
						message = listFragment.activity.getString(R.string.clear_timeframe_records_w, startTime);
					} else {
						message = listFragment.activity.getString(R.string.clear_timeframe_records_w, listFragment.activity.getString(R.string.time_frame, startTime, endTime));
					}
				}
			}

			ClearRecordsConfirmDialog dialog2 = new ClearRecordsConfirmDialog(this, mActivity, message);
			dialog2.setOnResultListener(new ClearRecordsResultListener(this));
			dialog2.show();
			break;
		case 3:
			ContentDetailEditor.startFromContent(mActivity, record.describe(), listFragment.activity.getString(R.string.detailed_interface));
			break;
		}
	}
}
