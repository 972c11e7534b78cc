/*
 * Shows the alarm time and prompt over the lock screen, then rings, vibrates and speaks as the
 * intent's switches ask. The player and vibrator live in static fields. So a new alarm first
 * silences one still ringing, and stopAlarmSound, the stop broadcast, the volume keys and
 * onDestroy all end the same sound. Dismissing by gesture, back or the centre key is refused for
 * the first 2 s after the screen opens. A dismissal stops the sound and finishes the screen, and
 * onDestroy then frees OneShotAlarm for the next alarm.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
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

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.HoverEventConverter;
import com.elvator.common.TouchFormActivity;
import com.elvator.support.R;

import java.io.IOException;
import java.util.Calendar;

/**
 * The screen of a ringing alarm clock. OneShotAlarm opens it through LaunchHelper with the alarm's
 * prompt (PromptString), ringtone (AlarmRingtone, the system alarm sound when absent), time
 * (EntryHour, EntryMinute), its vibrate, effect and speak switches and its number (type). The news
 * clock opens it with inentNewsService and no other extra, and rings with the defaults.
 * The alarm goes on until it is dismissed; the volume keys only silence it.
 */
public class AlarmActivity extends TouchFormActivity {

    /**
     * How long an alarm that rings during a call waits before it tries again.
     */
    private static final int CALL_RETRY_MINUTES = 1;

    /**
     * Static so the static stopAlarmSound, the stop broadcast and the receivers reach the
     * current alarm's player.
     */
    private static MediaPlayer alarmPlayer;
    /**
     * Set only while vibrating and cleared by stopAlarmSound, so a second call does nothing.
     */
    private static Vibrator vibrator;

    /**
     * Time the screen opened; the back key, the centre key and the closing gestures are ignored
     * until 2000 ms after it.
     */
    private long startTime;
    /**
     * Time and prompt, spoken when the screen opens and again after any gesture that does not
     * dismiss.
     */
    private String speakText;

    /**
     * Arms alarm id again CALL_RETRY_MINUTES from now, replacing the alarm of that number that
     * is armed. OneShotAlarm calls it when the alarm comes during a call; when it fires again the
     * alarm rings, or waits again if the call still goes on, and its next time is set as usual.
     */
    public static void scheduleAlarm(Context context, int id) {
        Calendar calendar = Calendar.getInstance();
        // For example, a call at 07:00:30 arms the retry for 07:01:30.
        calendar.add(Calendar.MINUTE, CALL_RETRY_MINUTES);
        // The armed alarm of this number is cancelled by the same text key that type is given
        // below.
        AlarmHelper.cancelAlarm(context, String.valueOf(id));
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setId(id);
        alarmInfo.setTargetTime(calendar.getTimeInMillis());
        alarmInfo.setType(String.valueOf(id));
        AlarmHelper.setAlarm(context, alarmInfo);
    }

    /**
     * Stops the ringing and the vibration; the screen stays.
     */
    public static void stopAlarmSound() {
        if (alarmPlayer != null) {
            try {
                alarmPlayer.stop();
            } catch (IllegalStateException e) {
                // not started (alarm stream muted)
            }
            // Release runs whether or not stop threw, and clearing the field makes a second call
            // do nothing.
            alarmPlayer.release();
            alarmPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Any broadcast with the action com.elvator.clock.media.stop silences the alarm and leaves the
     * screen open.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopAlarmSound();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // These flags show the screen over the lock screen, switch the display on and keep it on
        // while the alarm is up.
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommonUtils.initActivity(this);
        CommonUtils.initActivityWindow(this);

        setContentView(R.layout.dialog_activity);
        startTime = System.currentTimeMillis();

        Intent intent = getIntent();
        Calendar now = Calendar.getInstance();
        // Missing time extras fall back to the current hour and minute, which is what the news
        // clock gets.
        int hour = intent.getIntExtra("EntryHour", now.get(Calendar.HOUR_OF_DAY));
        int minute = intent.getIntExtra("EntryMinute", now.get(Calendar.MINUTE));
        String prompt = intent.getStringExtra("PromptString");
        // Each switch is on when the intent leaves it out.
        boolean vibrate = intent.getBooleanExtra("vibrate", true);
        boolean effect = intent.getBooleanExtra("effect", true);
        boolean speak = intent.getBooleanExtra("speak", true);

        String time = CommonUtils.formatTime(this, hour, minute, 0, false, true);
        TextView textView = findViewById(R.id.text);
        textView.setText(TextUtils.isEmpty(prompt) ? time : time + "\n" + prompt);
        // The spoken form joins time and prompt with a comma, where the display uses a line break.
        speakText = "[n2]" + (TextUtils.isEmpty(prompt) ? time : time + "," + prompt);

        // A newer alarm replaces the sound of one still ringing.
        stopAlarmSound();
        if (vibrate) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Repeat index 2 loops 200 ms off, 800 ms on until stopAlarmSound cancels it.
            vibrator.vibrate(new long[]{200, 800, 200, 800}, 2);
        }
        if (effect) {
            String ringtone = intent.getStringExtra("AlarmRingtone");
            // The ringtone extra is taken as a URI string.
            Uri uri = TextUtils.isEmpty(ringtone) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    : Uri.parse(ringtone);
            alarmPlayer = new MediaPlayer();
            // On a playback error the player is released. The static field is cleared only if it
            // still holds this player, so a newer alarm's player is left alone. Returning true
            // marks the error as handled.
            alarmPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                if (alarmPlayer == mp) {
                    alarmPlayer = null;
                }
                return true;
            });
            try {
                alarmPlayer.setDataSource(this, uri);
                startAlarmSound(alarmPlayer);
            } catch (Exception ex) {
                // The bundled ring is used when the chosen one cannot be played.
                try {
                    // reset puts the player back to idle, which setDataSource needs after the
                    // failed attempt.
                    alarmPlayer.reset();
                    CommonUtils.setRawDataSource(getResources(), alarmPlayer, com.elvator.phoneapp.kc.R.raw.fallbackring);
                    startAlarmSound(alarmPlayer);
                } catch (Exception ex2) {
                    // the alarm stays silent
                }
            }
        }
        if (speak) {
            // Spoken once on open; gestures repeat it through speakWithMode2.
            AlarmHelper.speakWithMode3(this, speakText);
        }

        registerReceiver(stopReceiver, new IntentFilter("com.elvator.clock.media.stop"));

        final View layout = findViewById(R.id.linearlayout);
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN starts a new gesture; moves and second-pointer events are
                        // added to it, and ACTION_UP ends it.
                        prepareForGesture(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_POINTER_2_DOWN:
                    case MotionEvent.ACTION_POINTER_2_UP:
                        addForGesture(event, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        addForGesture(event, true);
                        int gestureId = CommonUtils.recognizeGesture(points, TouchFormActivity.point2s);
                        // Gestures 258 and 257 close the alarm, after the first 2 s only.
                        if ((gestureId == 258 || gestureId == 257) && System.currentTimeMillis() - startTime > 2000) {
                            dismissAlarm();
                            return true;
                        }
                        // Any other gesture speaks the alarm again.
                        AlarmHelper.speakWithMode2(AlarmActivity.this, speakText);
                        break;
                }
                // Every touch event is consumed, so nothing under the layout sees it.
                return true;
            }
        };
        layout.setOnTouchListener(onTouchListener);
        layout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // With hover touch off, hover events are swallowed and do nothing.
                if (!ConfigManager.getInstance().isHoverTouchEnabled()) {
                    return true;
                }
                // The hover event is turned into a touch event, run through the same listener and
                // recycled once handled.
                MotionEvent event2 = HoverEventConverter.toTouchEvent(event);
                boolean result = onTouchListener.onTouch(v, event2);
                event2.recycle();
                return result;
            }
        });
    }

    private void startAlarmSound(MediaPlayer mediaPlayer) throws IOException {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With the alarm stream muted the player is never started.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            // Set before prepare so the sound plays on the alarm stream, whose volume was just
            // checked.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Looping keeps the sound going until stopAlarmSound.
            mediaPlayer.setLooping(true);
            // prepare runs synchronously; an IOException from it reaches the catch in onCreate,
            // which then tries the bundled ring.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
    }

    private void dismissAlarm() {
        // Stops before finishing; onDestroy stops again, which does nothing once the fields are
        // null.
        stopAlarmSound();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back within the first 2000 ms is swallowed, so a key pressed as the alarm comes up
        // does not close it.
        if (System.currentTimeMillis() - startTime > 2000) {
            // super.onBackPressed is never called, so back closes the screen only through
            // dismissAlarm.
            dismissAlarm();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume keys silence the alarm and keep the screen.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                stopAlarmSound();
                // Returning true consumes the key, so the system volume is not changed.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Other keys go to the base class; centre and enter are consumed even when it is too early
        // to dismiss.
        if (keyCode != getCenterKeyCode() && keyCode != getEnterKeyCode()) {
            return super.onKeyUp(keyCode, event);
        }
        if (System.currentTimeMillis() - startTime > 2000) {
            dismissAlarm();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // Throws if the receiver was never registered, as when onCreate stopped before
            // reaching registerReceiver.
            unregisterReceiver(stopReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        // Silences the alarm when the screen goes away by any route other than dismissAlarm.
        stopAlarmSound();
        // Lets OneShotAlarm open the screen for the next alarm.
        OneShotAlarm.alarmLaunched = false;
        super.onDestroy();
    }
}
