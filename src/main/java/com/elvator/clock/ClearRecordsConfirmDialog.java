/*
 * Confirmation dialog shown before clearing every record in the current range. Its OK label is
 * taken from the parent list's activity and depends on the input mode.
 */
package com.elvator.clock;

import android.content.Context;

import com.elvator.common.ModeManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;

class ClearRecordsConfirmDialog extends ConfirmDialog {
	final RecordOperationFragment operation;
	ClearRecordsConfirmDialog(RecordOperationFragment operation, Context context, String message) {
		super(context, message);
		this.operation = operation;
	}

	@Override
	public String optOkText() {
		// Keyboard mode gets the plain clear label; touch mode gets the swipe-right-to-clear
		// prompt string instead.
		if (ModeManager.isKeyboardMode()) {
			return operation.listFragment.activity.getString(R.string.empty_1);
		} else {
			return operation.listFragment.activity.getString(R.string.slide_right_to_clea);
		}
	}
}
