/*
 * On a positive result, removes the selected record from the list fragment's in-memory list and
 * from storage, navigates back, then speaks a success message; a negative result does nothing.
 */
package com.elvator.clock;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.FullScreenDialog;

class DeleteAllResultListener implements FullScreenDialog.onResultListener {
	final RecordOperationFragment operation;

	DeleteAllResultListener(RecordOperationFragment operation) {
		this.operation = operation;
	}
	
	@Override
	public void onResult(boolean result) {
		if (result) {
			// The in-memory list is changed first so the emptiness check below sees the removal.
			operation.listFragment.records.remove(operation.record);

			ClockProvider.deleteRecord(operation.record.getId());
			// The last record gone, the emptied list is closed along with this menu.
			if (operation.listFragment.records.isEmpty()) {
				operation.mActivity.notifyBackToPreviousLevel(operation.mActivity, 2);
			} else {
				operation.mActivity.back();
			}
			
			Fusion.syncForceTTS(operation.listFragment.activity.getString(R.string.deleted_successfull));
		}
	}
}
