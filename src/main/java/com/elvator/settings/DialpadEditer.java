/*
 * Collects a name and a value for a dialpad preset in two spoken steps and saves them through
 * SettingsHelper at the slot from "enter_position". The "enter_mode" extra picks mode 1, which
 * starts with empty fields, or mode 2, which fills both fields from the stored preset. The mode
 * also selects every announcement. onNextStep and onPreviousStep move focus between the two
 * fields, and the name captured when leaving the name field is the one saved on the value step.
 */
package com.elvator.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvator.common.ConfigManager;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.phoneapp.kc.R;

public class DialpadEditer extends InputTouchFormActivity {

	/**
	 * 1 creates a preset and 2 edits one; any other value skips both setup branches and all
	 * success or failure announcements.
	 */
	private int enterMode = 1;
	private EditText nameEditText = null;
	private EditText valueEditText = null;
	private int position = 0;
	private String name = null;
	private String value = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialpad_setting);

		this.nameEditText = (EditText) this.findViewById(R.id.et_name);
		this.valueEditText = (EditText) this.findViewById(R.id.et_value);
		this.enterMode = this.getIntent().getIntExtra("enter_mode", 1);
		this.position = this.getIntent().getIntExtra("enter_position", 0);

		if (this.enterMode == 1) {
			this.mEnterString = this.getString(R.string.dialpadsettingview) + getString(R.string.input_name);
			this.mContextHelpString = getString(R.string.dialpadsettingview);
		} else if (this.enterMode == 2) {
			this.mEnterString = this.getString(R.string.dialpadeditview) + getString(R.string.input_name);
			this.mContextHelpString = getString(R.string.dialpadeditview);

			this.nameEditText.setText(SettingsHelper.getPresetName(position));
			this.valueEditText.setText(SettingsHelper.getPresetValue(position));

			// The cursor goes after the existing text so editing continues from its end.
			this.nameEditText.requestFocus();
			this.nameEditText.setSelection(this.nameEditText.getText().length());
		}

		ConfigManager.getInstance().speakNow(this.mEnterString);

		this.registerEditText(this.nameEditText);
		this.registerEditText(this.valueEditText);
		this.registerButton(R.id.bt_ok);
	}

	@Override
	protected void onNextStep() {

		// Leaving the name field stores the trimmed name and moves focus to the value field, with
		// the cursor at its end.
		if (this.nameEditText.hasFocus()) {
			this.name = nameEditText.getText().toString().trim();
			ConfigManager.getInstance().speakNow(getString(R.string.input_value));

			this.valueEditText.requestFocus();
			this.valueEditText.setSelection(this.valueEditText.getText().length());
		} else {
			this.value = valueEditText.getText().toString().trim();

			// The value is trimmed first, so whitespace only also fails here: "  " becomes "",
			// length 0, and the extension_cannot_be prompt is spoken.
			if (0 < this.value.length()) {

				// On success the activity returns RESULT_OK and closes; on failure it stays open
				// on the value field so the user can retry.
				if (SettingsHelper.savePreset(position, name, value)) {

					if (enterMode == 1) {
						ConfigManager.getInstance().speakNow(getString(R.string.extension_set_succe));
					} else if (enterMode == 2) {
						ConfigManager.getInstance().speakNow(getString(R.string.extension_modified));
					}

					this.setResult(RESULT_OK);
					finish();

				} else {

					if (enterMode == 1) {
						ConfigManager.getInstance().speakNow(getString(R.string.extension_setting_f));
					} else if (enterMode == 2) {
						ConfigManager.getInstance().speakNow(getString(R.string.extension_modificat));
					}

				}

			} else {
				ConfigManager.getInstance().speakNow(getString(R.string.extension_cannot_be));
			}
		}
	}

	@Override
	protected void onPreviousStep() {
		if (this.valueEditText.hasFocus()) {
			this.nameEditText.requestFocus();
			// Stepping back re-reads the name, so the spoken echo and a later save use the field's
			// current text.
			this.name = nameEditText.getText().toString().trim();
			this.nameEditText.setSelection(this.name.length());

			if (!TextUtils.isEmpty(this.name)) {
				// 读出输入的内容提示输入模式状态
				ConfigManager.getInstance().speak(getString(R.string.you_have_entered_1) + this.name + getString(R.string.please_continue_t));
			}
		}
	}
}
