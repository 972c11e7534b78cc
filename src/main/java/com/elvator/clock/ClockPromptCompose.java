/*
 * Lets the user edit an alarm's prompt text in a multi-line field. The field starts from the
 * incoming "PromptString" extra, if there is one. Confirming returns the text under the same key
 * with RESULT_OK, and back returns RESULT_CANCELED with no data.
 */
package com.elvator.clock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.elvator.common.CommonUtils;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.MessageHelper;
import com.elvator.phoneapp.kc.R;

public class ClockPromptCompose extends InputTouchFormActivity {    
    EditText promptEdit = null;

    /**
     * Back always cancels, so the caller keeps its old prompt.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    
    @Override
    protected void onConfirm() {
        Intent intent = new Intent();
        intent.putExtra("PromptString", promptEdit.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_prompt_compose);

		// The help text is built by joining the two prompt strings.
		mContextHelpString = getString(R.string.cngclockpromptstring_w)
				+ getString(R.string.cngclock_prompts_w);

		promptEdit = (EditText) findViewById(R.id.edit_clock_prompt);

        // The field is set to wrap to at least three lines instead of scrolling sideways, so
        // longer prompts stay readable.
        promptEdit.setMinLines(3);
        promptEdit.setSingleLine(false);
        promptEdit.setHorizontallyScrolling(false);
		promptEdit.setOnEditorActionListener(onEditorActionListener);

		Intent intent = getIntent();

		CharSequence promptString = intent.getStringExtra("PromptString");

		if (promptString != null) {
			promptEdit.setText(promptString);
		}

		promptEdit.requestFocus();

		CommonUtils.showSoftInput(promptEdit);

        // The field and the OK button are registered with the form base class, which presumably
        // drives onConfirm.
        registerEditText(promptEdit);
		registerButton(R.id.bt_ok);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // The field name and input instruction are spoken each time the screen resumes, not only
        // when it is first created.
        MessageHelper
        .getInstance()
        .announce(getString(R.string.cngclockpromptstring_w) + "," + getString(R.string.input_clock_prompt));
    }
}
