/*
 * Debounces system volume-change broadcasts: onReceive filters out unknown streams, unchanged
 * levels and a disabled setting, stores the stream and level in mPendingStreamType and
 * mPendingVolume, and restarts a 500 ms timer on a main-looper handler. When the timer fires,
 * announceVolume names the stream from getStreamName and speaks the level, scaled for streams with
 * very fine steps. releaseControl drops a pending announcement.
 */
package com.google.android.marvin.talkback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

/**
 * Announces volume changes ("Media volume 7") when the VolumeChangeNotificationReport setting is
 * on. Changes that come in quick succession are announced once, with the last level.
 */
public class VolumeMonitor extends BroadcastReceiver {

    private static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    private static final String EXTRA_PREV_VOLUME_STREAM_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE";

    /** Wait after the last change before it is announced. */
    private static final long ANNOUNCE_DELAY = 500;

    private final MyAccessibilityService mService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mPendingStreamType = -1;
    private int mPendingVolume = -1;

    private final Runnable mAnnounceRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the fields at run time, so the most recent change stored before firing is the
            // one announced.
            announceVolume(mPendingStreamType, mPendingVolume);
            mPendingStreamType = -1;
        }
    };

    public VolumeMonitor(MyAccessibilityService service) {
        mService = service;
    }

    /**
     * A new filter on each call, holding only the volume-change action; onReceive still checks the
     * action.
     */
    public static IntentFilter getFilter() {
        return new IntentFilter(ACTION_VOLUME_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_VOLUME_CHANGED.equals(intent.getAction())) {
            return;
        }
        final int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
        final int value = intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE, -1);
        final int prevValue = intent.getIntExtra(EXTRA_PREV_VOLUME_STREAM_VALUE, -1);
        // A missing extra reads as -1 and ends here, as does a broadcast whose level did not
        // change.
        if (streamType < 0 || value < 0 || value == prevValue) {
            return;
        }
        if (!Config.getInstance().GBool("VolumeChangeNotificationReport", false)) {
            return;
        }

        mPendingStreamType = streamType;
        mPendingVolume = value;
        // Each change restarts the timer, so the last of a burst wins: levels 5, 6 and 7 sent 200
        // ms apart are announced once, as 7, 500 ms after the third.
        mHandler.removeCallbacks(mAnnounceRunnable);
        mHandler.postDelayed(mAnnounceRunnable, ANNOUNCE_DELAY);
    }

    private void announceVolume(int streamType, int volume) {
        final int nameResId = getStreamName(streamType);
        // Streams outside the six named in getStreamName get no announcement.
        if (nameResId == 0) {
            return;
        }
        final AudioManager audioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        // Streams with 100 or more steps are reported in tens, as the volume menu adjusts them.
        final int max = (audioManager != null) ? audioManager.getStreamMaxVolume(streamType) : 0;
        // With a maximum of 150, level 73 is spoken as 7; if the audio manager is missing, max is
        // 0 and the raw level is spoken.
        final int level = (max >= 100) ? volume / 10 : volume;
        SpeakServiceForApp.speakNow(mService.getString(nameResId) + " " + level);
    }

    private static int getStreamName(int streamType) {
        switch (streamType) {
            case AudioManager.STREAM_MUSIC:
                return R.string.media_volume;
            case AudioManager.STREAM_RING:
                return R.string.ring_volume;
            case AudioManager.STREAM_ALARM:
                return R.string.alarm_volume;
            case AudioManager.STREAM_NOTIFICATION:
                return R.string.notification_volume;
            case AudioManager.STREAM_VOICE_CALL:
                return R.string.phone_volume;
            case AudioManager.STREAM_ACCESSIBILITY:
                return R.string.accessibility_volume;
            default:
                return 0;
        }
    }

    /**
     * Drops a pending announcement; called when the service stops.
     */
    public void releaseControl() {
        mHandler.removeCallbacks(mAnnounceRunnable);
        mPendingStreamType = -1;
    }
}
