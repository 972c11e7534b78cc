/*
 * Cloud services settings screen that can be opened with a data Uri whose authority picks a sync
 * page: synccontact, syncnote, or the default settings page for anything else. Without a Uri it
 * shows the default page directly. With a Uri and no login it starts a cloud login first. It
 * dispatches the Uri only when the login task reports step 200; on any other step it speaks a
 * notice and finishes.
 */
package com.elvator.account;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.elvator.account.sync.SyncMenu;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.CloudServiceSettings;
import com.elvator.settings.activity.SettingActivity;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;

public class CloudServicesActivity extends SettingActivity {
	private Uri syncUri = null;
	/**
	 * Set once enterDefaultSetting has started a login; onResume then closes the screen if the
	 * user comes back still logged out.
	 */
	private boolean waitingForLogin = false;

	private void showDefaultPage() {
		enter(new CloudServiceSettings(this));
	}

	private void dispatchSyncUri() {
		String authority = syncUri.getAuthority();
		if (authority.equals("synccontact")) {
			SyncMenu.showContactSync(this);
		} else if (authority.equals("syncnote")) {
			SyncMenu.showNoteSync(this);
		} else {
			showDefaultPage();
		}
	}

	@Override
	protected void enterDefaultSetting() {
		syncUri = getIntent().getData();

		if (syncUri != null) {
			if (!NewDAuth.isLogin()) {
			    waitingForLogin = true;
                mEnterString = getString(R.string.cloud_sync_interfac);
				NewDAuth.getInstance().loginCloud(this, getPackageName(), new IDAuthTask() {
					@Override
					public int runAfter(Context context, AsyncTaskDialog dialog, String result) {
						// Always returns 200, which postTask treats as a successful login.
						return 200;
					}

					@Override
					public void postTask(Context context, int step, String result) {
						if (step == 200) {
							dispatchSyncUri();
						} else {
							Fusion.syncTTS(getString(R.string.you_need_to_log_in_before_use));
							finish();
						}
					}
				});
			} else {
				dispatchSyncUri();
			}
		} else {
			showDefaultPage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (waitingForLogin && !CloudAccount.isLoggedIn()) {
			finish();		//登录失败，退出设置界面
		}
	}
}
