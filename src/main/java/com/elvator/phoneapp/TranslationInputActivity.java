/*
 * Form that lets the user edit a stored translation and hear spoken feedback. onCreate loads the
 * item from the TranslationDBItem extra and keeps any existing text in originalText. onConfirm
 * writes the edit back through saveTranslation. When the text is empty, saveTranslation removes
 * stored rows for the item's path, then updates the node cache and passes the item to the
 * translation manager.
 */
package com.elvator.phoneapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.translation.TranslationManager;

public class TranslationInputActivity extends InputTouchFormActivity {
	EditText inputView = null;
	TranslationDbHelper.AppInfo translationItem = null;
	String originalText = null;
	
	/* 保存译文 */
	private void saveTranslation() {
		if (TextUtils.isEmpty(translationItem.translation)) {
			TranslationDbHelper.deleteTranslationsByPath(this, translationItem.path);
		}
		AccessibilityNodeHelper.putCachedResult(translationItem);
		
		try {
			TranslationManager.getInstance()
				.customTranslate(translationItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onConfirm() {
		String newText = inputView.getText().toString();
		int resultId;
		
		translationItem.translation = newText;
		
		// There are three outcomes: new text is saved; empty text over an existing translation is
		// saved as a clear; and empty text with nothing before saves nothing. Each outcome speaks
		// a message and closes the form.
		if (newText.length() > 0) {
			saveTranslation();
			resultId = R.string.saved;
		} else {
			if (originalText != null) {
				saveTranslation();
				resultId = R.string.cleared;
			} else {
				resultId = R.string.the_input_content_i;
			}
		}
		
		SpeakServiceForApp.speakNowToEnd(getString(resultId));
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		SpeakServiceForApp.speakNowToEnd(getString(R.string.cancel));
		setResult(RESULT_CANCELED);
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translation_input);
		
		translationItem = (TranslationDbHelper.AppInfo) getIntent().getExtras().get("TranslationDBItem");
		
		inputView = (EditText) findViewById(R.id.newcontent);
		inputView.setMinLines(3);
		inputView.setSingleLine(false);
		inputView.setHorizontallyScrolling(false);
		
		String text = translationItem.translation;
		if (text != null) {
			originalText = text;
			inputView.setText(text);
		}

		inputView.requestFocus();
		
		registerEditText(inputView);
		registerButton(R.id.bt_ok);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (inputView.hasFocus()) {
			// Spoken on every resume while the field has focus, quoting any text already typed.
			String text = TextUtils.isEmpty(inputView.getText()) ? getString(R.string.please_enter_1) :
					getString(R.string.please_enter_you) + inputView.getText().toString() + getString(R.string.please_continue_t);
			SpeakServiceForApp.speakNow(getString(R.string.translated_content) + text);
		}
	}
}
