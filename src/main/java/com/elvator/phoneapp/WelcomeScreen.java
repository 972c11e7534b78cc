/*
 * Entry screen that opens the TalkBack preferences activity and finishes at once, so only the
 * preferences screen remains.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.android.talkback.TalkBackPreferencesActivity;
import com.elvator.common.TouchFormActivity;

public class WelcomeScreen extends TouchFormActivity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, TalkBackPreferencesActivity.class));
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
