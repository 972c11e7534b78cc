/*
 * An EditText that takes key input and reports edits only while its input class is text, and that
 * keeps its own copy of the last selection so drawing and scrolling cannot move it. setSelection
 * and accepted onSelectionChanged calls record selectionStart and selectionEnd, and onPreDraw and
 * bringPointIntoView put that range back whenever the live selection differs. setInputType
 * switches between editing and viewing, and selection callbacks within 500 ms of the switch are
 * ignored. When editing ends, the EditActionListener is told.
 */
package com.elvator.editor;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

public class DMEditText extends EditText {
	/**
	 * onEditFinished fires from setInputType for any type other than exactly TYPE_CLASS_TEXT; the
	 * other two fire only while isTextInput() holds.
	 */
	public interface EditActionListener {
		public void onEditFinished();

		public void onEditTextChanged(CharSequence s, int start, int before, int count);

		public void onEditSelectionChanged(int selStart, int selEnd);

	}

	private EditActionListener editListener;

	public DMEditText(Context context) {
		super(context);
	}

	public DMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Time of the last setInputType call; onSelectionChanged ignores changes within 500 ms of it,
	 * so the switch cannot overwrite the stored range.
	 */
	private long inputTypeChangedTime;
	private int selectionStart, selectionEnd;
	/**
	 * Set by onSaveInstanceState and cleared by the next selection change that is accepted.
	 */
	private boolean stateSaved = false;

	@Override
	public boolean bringPointIntoView(int offset) {
		if (getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd) {
			int len = length();
			// Restores only a non-empty stored range that still fits the text: with 3..7 stored
			// and length 5, super scrolls as usual.
			if (len >= selectionEnd && selectionEnd > selectionStart) {
				setSelection(selectionStart, selectionEnd);
				return false;
			}
		}
		return super.bringPointIntoView(offset);
	}

	@Override
	protected boolean getDefaultEditable() {
		return false;
	}

	public boolean isTextInput() {
		// Only the class bits are compared, so text with variation or flag bits counts as text,
		// while TYPE_CLASS_NUMBER does not.
		return (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isTextInput()) {
			return super.onKeyDown(keyCode, event);
		}
		// super is skipped and false returned, so outside text input the key is neither handled
		// nor consumed here.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isTextInput()) {
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onPreDraw() {
		if (getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd) {
			// Start is clamped to the length here, and stop inside setSelection(int,int);
			// returning false cancels this draw pass.
			setSelection(Math.min(selectionStart, length()), selectionEnd);
			return false;
		}
		return super.onPreDraw();
	}

	public Parcelable onSaveInstanceState() {
		stateSaved = true;
		return super.onSaveInstanceState();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (isTextInput() && Math.abs(SystemClock.elapsedRealtime() - inputTypeChangedTime) > 500) {
			// After a state save, one collapsed caret at the very end is dropped: with length 10,
			// a 10..10 selection is ignored and the earlier range kept.
			if (stateSaved &&  selStart==selEnd && selEnd==getText().length()) {
				return;
			}
			stateSaved = false;
			selectionStart = selStart;
			selectionEnd = selEnd;
			if (editListener != null) {
				editListener.onEditSelectionChanged(selStart, selEnd);
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		if (isTextInput() && editListener != null) {
			editListener.onEditTextChanged(s, start, before, count);
		}
	}

	public void setEditActionListener(EditActionListener editListener) {
		this.editListener = editListener;
	}

	@Override
	public void setInputType(int type) {
		// The caret is read before super.setInputType and reapplied at the end through
		// setSelection, which also updates the stored range.
		int sel = getSelectionEnd();
		inputTypeChangedTime = SystemClock.elapsedRealtime();
		super.setInputType(type);
		setSingleLine(false);
		if (type == InputType.TYPE_CLASS_TEXT) {
			requestFocus();
		} else {
			// Completion is spoken before focus is dropped and the listener notified.
			Fusion.syncForceTTS(getContext().getString(R.string.edit_complete));
			clearFocus();
			if (editListener != null) {
				editListener.onEditFinished();
			}
		}
		setSelection(sel);
	}

	public void setSelection(int index) {
		super.setSelection(index);
		selectionStart = selectionEnd = index;
	}

	@Override
	public void setSelection(int start, int stop) {
		// Start is floored at 0 and stop capped at the text length, e.g. (-2, 99) on 10 characters
		// becomes (0, 10).
		start = Math.max(0, start);
		stop = Math.min(stop, getText().length());
		super.setSelection(start, stop);
		selectionStart = start;
		selectionEnd = stop;
	}

}
