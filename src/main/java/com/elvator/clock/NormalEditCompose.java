/*
 * Shows a text form for editing a spoken prompt and returns the text to the caller. The intent
 * type picks the kind of prompt: "ClockPrompt", also used when no type is given, or
 * "RevertCountPrompt". The type sets the label, the help text and what is spoken on resume. Any
 * existing text arrives in the "PromptString" extra. Confirming returns the edited text under the
 * same key with RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.elvator.clock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.phoneapp.kc.R;

public class NormalEditCompose extends InputTouchFormActivity {

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onConfirm() {
		Intent intent = new Intent();

		// Uses the same key as the input extra, so the caller reads the result as it sent it.
		intent.putExtra("PromptString", promptEdit.getText().toString());
		
		setResult(RESULT_OK, intent);
		finish();
	}


	EditText promptEdit = null;
	String promptType = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.clock_prompt_compose);
		
		TextView tvinput = findViewById(R.id.input_clock_prompt);
		
		Intent intent = getIntent();
			
		promptType = intent.getType();
		// A missing type becomes "ClockPrompt"; any other unknown type keeps the layout's default
		// label and no help text is set.
		if (promptType == null)
		{
			promptType = "ClockPrompt";
		}
		
		if (promptType.equals("ClockPrompt"))
		{
			tvinput.setText(getString(R.string.input_clock_prompt));
			mContextHelpString = getString(R.string.cngclockpromptstring_w) + getString(R.string.cngclock_prompts_w);
		}
		else if (promptType.equals("RevertCountPrompt"))
		{
			tvinput.setText(getString(R.string.input_revertcount_prompt));
			mContextHelpString = getString(R.string.cngrevertcountpromptstring_w) + getString(R.string.cngrevertcount_prompt_w);
		}
		
		promptEdit = findViewById(R.id.edit_clock_prompt);
		// Shows at least three lines and wraps long text instead of scrolling sideways.
		promptEdit.setMinLines(3);
		promptEdit.setSingleLine(false);
		promptEdit.setHorizontallyScrolling(false);
		promptEdit.setOnEditorActionListener(onEditorActionListener);
		
		String promptString = intent.getStringExtra("PromptString");
		if (promptString != null)
		{
			promptEdit.setText(promptString);
		}
		promptEdit.requestFocus();
		
		CommonUtils.setupEditText(promptEdit);
		registerEditText(promptEdit);
		registerButton(R.id.bt_ok);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Speaks the title and the input hint each time the screen comes back into view, not only
		// when it first opens.
		if (promptType.equals("ClockPrompt"))
		{
			ConfigManager.getInstance().speak(getString(R.string.cngclockpromptstring_w) + "," + getString(R.string.input_clock_prompt));
		}
		else if (promptType.equals("RevertCountPrompt"))
		{
			ConfigManager.getInstance().speak(getString(R.string.cngrevertcountpromptstring_w) + "," + getString(R.string.input_revertcount_prompt));
		}
	}
	

}
