/*
 * Confirmation dialog shown before deleting the one selected record. Its OK label is the delete
 * string in keyboard mode and the swipe-right-to-delete string otherwise.
 */
package com.elvator.clock;

import android.content.Context;

import com.elvator.common.ModeManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;

class DeleteAllConfirmDialog extends ConfirmDialog {
	final RecordOperationFragment operation;
	
	DeleteAllConfirmDialog(RecordOperationFragment operation, Context context, String message) {
		super(context, message);
		this.operation = operation;
	}

	@Override
	public String optOkText() {
		// The label choice mirrors ClearRecordsConfirmDialog, only with delete strings.
		if (ModeManager.isKeyboardMode()) {
			return operation.listFragment.activity.getString(R.string.delete);
		} else {
			return operation.listFragment.activity.getString(R.string.right_swipe_to_dele);
		}
	}
}
