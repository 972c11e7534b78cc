/*
 * List activity that can watch the SMS content provider while a verification code is awaited.
 * registerSmsObserver starts watching and is called after a code is sent. enter, back,
 * onBackPressed and onDestroy each stop the watch, so it lasts only while the current page stays.
 * Each change notification goes to the current page when that page is a VerifyCodeFragment, which
 * reads the code from the changed message.
 */
package com.elvator.account;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

public class VerifyCodeActivity extends CommonListActivity {

	private static class WeakActivityHandler extends WeakReferenceHandler<VerifyCodeActivity> {
		public WeakActivityHandler(VerifyCodeActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(Message msg, VerifyCodeActivity activity) {
		}
	}

	/**
	 * Gives the ContentObserver a Handler to deliver onChange through; its handleMessage does
	 * nothing.
	 */
	private final WeakActivityHandler smsHandler = new WeakActivityHandler(this);
	private ContentObserver smsObserver;
	/**
	 * Guards both calls, so registering twice or unregistering while not registered does nothing.
	 */
	private boolean smsObserverRegistered = false;

	private void unregisterSmsObserver() {
		if (smsObserverRegistered) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserverRegistered = false;
		}
	}

	@Override
	public void back() {
		unregisterSmsObserver();
		super.back();
	}

	public void registerSmsObserver() {
		if (!smsObserverRegistered) {
			Log.d("Util_", "[registerSmsObserver]--------------------!");
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
			smsObserverRegistered = true;
		}
	}

	@Override
	public void enter(CommonListFragment commonListFragment) {
		unregisterSmsObserver();
		super.enter(commonListFragment);
	}

	@Override
	public void onBackPressed() {
		unregisterSmsObserver();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterSmsObserver();
	}

	public VerifyCodeActivity() {
		// Passes each incoming SMS to the verification-code page currently shown
		this.smsObserver = new ContentObserver(smsHandler) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// With no current level, or a current page that is not a VerifyCodeFragment, the
				// notification is dropped.
				CommonListLevel commonListLevel = getCurrentLevel();
				if (commonListLevel != null) {
					CommonListFragment commonListFragment = commonListLevel.getCurrentPage();
					if (commonListFragment instanceof VerifyCodeFragment) {
						VerifyCodeFragment fragment = (VerifyCodeFragment) commonListFragment;
						fragment.readSmsCode(uri);
					}
				}
			}
		};

	}
}
