/*
 * Base page for flows that send an SMS verification code and read it back. sendCode asks for
 * confirmation and sends the request unless a code went out less than 60 seconds ago. On success,
 * SendCodeCallback records lastSendTime and starts the countdown, whose ticks refresh the list so
 * the resend item shows the seconds left. readSmsCode, driven by VerifyCodeActivity's SMS
 * observer, pulls a four-digit code from the message body and fills the enter-code item.
 */
package com.elvator.account;

import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VerifyCodeFragment extends CommonListFragment {
	/**
	 * Static, so all instances share one 60-second resend lock; -1 means no lock is active.
	 */
	static long lastSendTime = -1;
	public String verificationCode;
	final protected CommandItem resendCmd;
	final protected CommandItem enterCodeCmd;
	public SmsTemplate accountType;
	/**
	 * Runs for 60 seconds; ticks only redraw the list so the resend item's countdown text updates,
	 * and onFinish clears the lock.
	 */
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {		// 每秒回调一次
		@Override
		public void onFinish() {
			lastSendTime = -1;
			VerifyCodeFragment.this.refreshModel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			VerifyCodeFragment.this.refreshModel();
		}
	};

	private int remainingSeconds() {
		if (lastSendTime != -1
				&& (SystemClock.elapsedRealtime() - lastSendTime) < 60000) {
			// Integer division drops partial seconds, e.g. 12,500 ms elapsed gives 60 - 12 = 48;
			// the result stays between 1 and 60.
			return 60 - (int)(SystemClock.elapsedRealtime() - lastSendTime) / 1000;
		}
		return -1;
	}

	public void cancelCountDown() {
		countDownTimer.cancel();
		lastSendTime = -1;
	}

	public void readSmsCode(Uri uri) {
		Cursor cursor = null;

		try {
			cursor = this.mActivity.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int bodyIdx = cursor.getColumnIndex("body");
				if (bodyIdx != -1) {
					String str = cursor.getString(bodyIdx);
					// Messages without the fixed sender marker are skipped; the pattern captures
					// the four digits after a fixed prefix phrase and allows one character in
					// between.
					if (!TextUtils.isEmpty(str) && str.contains("示例公司")) {
						Matcher m = Pattern.compile("验证码是.?(\\d{4})").matcher(str);
						if (m.find()) {
							this.verificationCode = m.group(1);
							this.enterCodeCmd.cmdDes = verificationCode;
							// Stopping the timer leaves lastSendTime set, so sendCode still
							// refuses a resend until 60 seconds have passed.
							countDownTimer.cancel();
							refreshModel();
							Fusion.syncForceTTS(mActivity.getString(R.string.the_verification_co));
							refreshModel();
						}
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void sendCode(String phoneOrAccount) {
		final String to = phoneOrAccount;
		// E.g. a request 30 seconds after the last successful send only gets a spoken notice, and
		// no dialog opens.
		if (VerifyCodeFragment.lastSendTime != -1
				&& (SystemClock.elapsedRealtime() - lastSendTime) < 60000) {
			Fusion.syncTTS(mActivity.getString(R.string.duplicate_acquisiti));
			return;
		}

		ConfirmDialog.open(mActivity,
				mActivity.getString(R.string.send_sms_verificati_w, to),
				mActivity.getString(R.string.start_sending), confirmed -> {
					if (confirmed) {
						CloudAccount.sendSms(mActivity, to, accountType, new SendCodeCallback(VerifyCodeFragment.this));
					}
				});
	}

	public VerifyCodeFragment(CommonListActivity activity, SmsTemplate accountType) {
		super(activity);
		this.accountType = accountType;
		this.resendCmd = new CommandItem(99, activity.getString(R.string.get_verification_co)) {
			@Override
			protected String getDescription() {
				// Shows the seconds left while the lock holds, otherwise the item's normal
				// description.
				int remaining = remainingSeconds();
				if (remaining > 0) {
					return remaining + mActivity.getString(R.string.retrieved_in_second);
				} else {
					return super.getDescription();
				}
			}

			@Override
			protected String getSpeakString() {
				// Speaks the same countdown so a spoken list announces the wait before the user
				// retries.
				int remaining = remainingSeconds();
				if (remaining > 0) {
					return cmdStr + "，" + remaining + mActivity.getString(R.string.retrieved_in_second);
				} else {
					return super.getSpeakString();
				}
			}
		};

		this.enterCodeCmd = new CommandItem(100, activity.getString(R.string.enter_verification));
	}
}
