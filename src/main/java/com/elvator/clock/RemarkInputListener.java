/*
 * Saves a remark typed for the selected record: sets it on the in-memory record, persists it by
 * record id, speaks a confirmation and steps back one level.
 */
package com.elvator.clock;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;

class RemarkInputListener implements InputDialog.IInputHandler {
	final RecordOperationFragment operation;
	RemarkInputListener(RecordOperationFragment operation) {
		this.operation = operation;
	}

	@Override
	public void onInput(String text) {
		// The in-memory record is updated too, so the open list shows the new remark without
		// reloading.
		operation.record.setRemark(text);
		ClockProvider.updateRecordRemark(operation.record.getId(), text);
		Fusion.syncForceTTS(operation.listFragment.activity.getString(R.string.comment_succeeded));
		operation.mActivity.back();
	}
}
