/*
 * On a positive result, deletes every stored record between the activity's shared start and end
 * calendars, speaks a message and steps back twice; a negative result does nothing.
 */
package com.elvator.clock;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.FullScreenDialog;

class ClearRecordsResultListener implements FullScreenDialog.onResultListener {
	final RecordOperationFragment operation;

	ClearRecordsResultListener(RecordOperationFragment operation) {
		this.operation = operation;
	}
	
	@Override
	public void onResult(boolean result) {
		if (result) {
			ClockProvider.deleteRecordsBetween(operation.listFragment.activity.startCalendar, operation.listFragment.activity.endCalendar);
			Fusion.syncForceTTS(operation.listFragment.activity.getString(R.string.empty));
			// Two back steps leave both this operation menu and the record list whose records were
			// just deleted.
			operation.mActivity.back();
			operation.mActivity.back();
		}
	}

}
