/*
 * Shows a full-screen schedule reminder over the lock screen when started with an intent whose
 * "type" extra names the schedule. It alerts with speech, vibration and a looping alarm sound,
 * each switched on or off by ClockPrefs. The sound player and vibrator live in static fields, so
 * stopAlarm, the stop broadcast and a later reminder all act on the current alert. Touch gestures,
 * hover, keys, back and pause end the reminder, but each of these paths waits until 2000 ms after
 * onCreate, so input right at launch is ignored. Marking the schedule done goes through
 * finishAlarm(true) and dismissing through finishAlarm(false).
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.clock.bean.TimeSchedule;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.CommonUtils;
import com.elvator.common.HoverEventConverter;
import com.elvator.common.ConfigManager;
import com.elvator.support.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(15)
public class TimeScheduleAlarmActivity extends TouchFormActivity {

	/**
	 * Set in onCreate and checked by every exit path, so input in the first 2000 ms does not close
	 * the reminder.
	 */
	long startTime;
	private TimeSchedule schedule;
	private String reminderType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CommonUtils.initActivity(this);
		CommonUtils.initActivityWindow(this);

		setContentView(R.layout.dialog_activity);

		startTime = System.currentTimeMillis();

		Intent intent = getIntent();

		final View linearLayout = findViewById(R.id.linearlayout);
		TextView textView = findViewById(android.support.v4.R.id.text);

		reminderType = intent.getStringExtra("type");

		if (reminderType != null) {
			// Group 2 is the schedule id, so both "TimeScheduleAdvence12" and "TimeSchedule12"
			// look up schedule 12. A missing extra, any other value or an unknown id finishes the
			// activity before the receiver and listeners are set up.
			Pattern pattern = Pattern.compile("^TimeSchedule(Advence)?(\\d+)$");
			Matcher matcher = pattern.matcher(reminderType);
			if (matcher.matches()) {
				schedule = ClockProvider.findSchedule(Integer.valueOf(matcher.group(2)));
				if (schedule != null) {
					textView.setText(getString(com.elvator.phoneapp.kc.R.string.schedule_reminder) + "\n" + schedule.getRemark());

                    boolean timeScheduleVibrate = ClockPrefs.getInstance().getBoolean("timeScheduleVibrate", true);
                    boolean timeScheduleEffect = ClockPrefs.getInstance().getBoolean("timeScheduleEffect", true);

					boolean timeScheduleSpeakContent =
							ClockPrefs.getInstance().getBoolean("timeScheduleSpeakContent", true);
					if (timeScheduleSpeakContent) {
						AlarmHelper.speakWithMode3(this, getString(com.elvator.phoneapp.kc.R.string.schedule_reminder_w,
								schedule.getRemark()));
					}
					if (timeScheduleVibrate) {
						vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
						// The pattern starts with a pause: wait 200, buzz 800, wait 200, buzz 800.
						// Repeat index 2 then loops the last wait-and-buzz pair until cancel is
						// called.
						vibrator.vibrate(new long[]{200, 800, 200, 800}, 2);
					}
					if (timeScheduleEffect) {
						// The player is static, so a player left by an earlier reminder is
						// released before this one replaces it.
						if (alarmPlayer != null) {
							alarmPlayer.release();
						}
						alarmPlayer = new MediaPlayer();
						// On a playback error the player is released and the field is cleared, so
						// stopAlarm later skips it.
						alarmPlayer.setOnErrorListener((mp, what, extra) -> {
							mp.stop();
							mp.release();
							alarmPlayer = null;
							return true;
						});

						try {
							String alarmLabel = schedule.getLabel();
							Uri uri;
							// A non-empty label is used as the sound URI; otherwise the system
							// default alarm tone plays.
							if (!TextUtils.isEmpty(alarmLabel)) {
								uri = Uri.parse(alarmLabel);
							} else {
								uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
							}
							alarmPlayer.setDataSource(this, uri);
							startAlarmSound(alarmPlayer);
						} catch (Exception ex) {
							// Any failure with the chosen sound, from parsing to prepare, falls
							// back to the bundled raw ring. If that also fails, the reminder stays
							// silent.
							try {
								alarmPlayer.reset();
								CommonUtils.setRawDataSource(this.getResources(), alarmPlayer, com.elvator.phoneapp.kc.R.raw.fallbackring);
								startAlarmSound(alarmPlayer);
							} catch (Exception ex2) {
								// ignore
							}
						}
					}
				} else {
					finish();
					return;
				}
			} else {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		// Lets other code silence the alert by broadcast without closing the reminder.
		IntentFilter iFilter = new IntentFilter("com.elvator.clock.media.stop");
		registerReceiver(stopReceiver, iFilter);
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						prepareForGesture(event);
						break;
					case MotionEvent.ACTION_MOVE:
						addForGesture(event, false);
						break;
					case MotionEvent.ACTION_POINTER_2_DOWN:
						addForGesture(event, false);
						break;
					case MotionEvent.ACTION_POINTER_2_UP:
						addForGesture(event, false);
						break;
					case MotionEvent.ACTION_UP:
						addForGesture(event, true);
						int gestureId = CommonUtils.recognizeGesture(points, TouchFormActivity.point2s);
						// gesture 258 dismisses the reminder, gesture 257 marks the schedule done
						if(gestureId == 258 && System.currentTimeMillis() - startTime > 2000){
							onBackPressed();
							return true;
						}
						if(gestureId == 257 && System.currentTimeMillis() - startTime > 2000){
							finishAlarm(true);
							return true;
						}
						// Any other finished gesture repeats the reminder text aloud, including
						// the two gestures above when they come within the first 2000 ms.
						AlarmHelper.speakWithMode2(TimeScheduleAlarmActivity.this,
								getString(com.elvator.phoneapp.kc.R.string.schedule_reminder_v, schedule.getRemark()));
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// When a second finger lifts, the last point of each list is dropped,
						// always keeping at least one, before the stroke is closed.
						if (points.size() > 1) {
							points.remove(points.size() - 1);
						}
						if (TouchFormActivity.point2s.size() > 1) {
							point2s.remove(point2s.size() - 1);
						}
						addForGesture(event, true);
						break;
				}
				return true;
			}
		};

		linearLayout.setOnTouchListener(onTouchListener);
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			linearLayout.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					if (!ConfigManager.getInstance().isHoverTouchEnabled()) {
						return true;
					}
					// When hover touch is enabled, hover events are converted and fed through the
					// same touch listener, so both routes recognise the same gestures. The
					// converted copy is recycled afterwards. When it is disabled, hover events are
					// consumed and ignored.
					MotionEvent event2 = HoverEventConverter.toTouchEvent(event);
					boolean result = onTouchListener.onTouch(v, event2);
					event2.recycle();
					return result;
				}
			});
		}
	}

	/**
	 * Plays only when the alarm stream volume is non-zero. At zero the player is left unprepared
	 * and nothing is thrown, so the fallback is not tried. Playback loops until stopAlarm.
	 */
	private void startAlarmSound(MediaPlayer mediaPlayer) throws IOException {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
	}

	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopAlarm();
		}
	};

	private static MediaPlayer alarmPlayer;
	private static Vibrator vibrator;

	/**
	 * With true, the schedule is marked completed before the alert stops and the activity closes.
	 */
	private void finishAlarm(boolean toggleFinished) {
		if (toggleFinished) {
			schedule.toggleCompleted(this);
		}
		stopAlarm();
		finish();
	}

	private void dismissAlarm() {
		finishAlarm(false);
	}

	/**
	 * Static, so the receiver and other callers can stop whichever alert is current. The player
	 * part is skipped when there is no player.
	 */
	public static void stopAlarm() {
		if (alarmPlayer != null) {
			alarmPlayer.stop();
			alarmPlayer.release();
			alarmPlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Within the first 2000 ms the back press is swallowed, including the default handling.
		if (System.currentTimeMillis() - startTime > 2000) {
			dismissAlarm();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(stopReceiver);
		} catch (IllegalArgumentException e) {
			// the receiver is not registered when onCreate finished early
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Volume keys silence sound and vibration but leave the reminder open, and they still
			// reach the default handler.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				stopAlarm();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Center and enter keys are consumed even inside the first 2000 ms, when they do nothing.
		if (keyCode != getCenterKeyCode() && keyCode != getEnterKeyCode()) {
			return super.onKeyUp(keyCode, event);
		}
		if (System.currentTimeMillis() - startTime > 2000) {
			finishAlarm(true);
		}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen after the grace period dismisses the reminder without marking it
		// done, so the alert stops.
		if (System.currentTimeMillis() - startTime > 2000) {
			dismissAlarm();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On each focus change, asks the system to close any open system dialogs over the
		// reminder.
		Intent closeDialog = new Intent(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		closeDialog.putExtra("reason", "globalactions");
		sendBroadcast(closeDialog);
	}
}
