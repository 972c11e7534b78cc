/*
 * Plays a clock sound from a URI and falls back to a raw resource if the URI cannot be set up. It
 * also maps alarm-type names to resource ids by reflection over ClockResourceIds. The single
 * shared instance owns one Handler, bound to the looper of the thread that first loads the class;
 * that Handler posts the five-second cutoff. Both playback paths share a completion listener that
 * invokes the optional callback and then stops and releases the player.
 */
package com.elvator.clock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.lang.reflect.Field;

/**
 * Plays short clock sounds once, on the stream chosen for clock voice output.
 */
public class SoundPlayer {

    private static SoundPlayer INSTANCE = new SoundPlayer();

    private SoundPlayer(){

    }

    /**
     * For example, alarmType "clockreport" and volumeType 3 with no suffix resolve the field
     * clockreport3.
     */
    public static int getResourceId(String alarmType, int volumeType) {
        return getResourceIdWithSuffix(alarmType, volumeType, "");
    }

    // Looks up a raw resource id by field name in ClockResourceIds; -1 if there is none
    public static int getResourceIdWithSuffix(String alarmType, int volumeType, String suffix) {
        Field field = null;
        try {
            field = ClockResourceIds.class.getDeclaredField(alarmType + volumeType + suffix);
            // The fields are static, so get(null) reads them without an instance.
            return (Integer) field.get(null);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return -1;
    }

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    private final Handler handler = new Handler();

    public interface PlaybackCallback {
        /**
         * Called when playback has completed or was stopped after the timeout.
         */
        void onFinished();
    }

    /**
     * callback may be null. On the URI path the player is released either on natural completion or
     * by the posted cutoff, which calls the same listener. If playback has already ended and the
     * player has been released, isPlaying throws, and the runnable's catch absorbs it. The
     * fallback path posts no cutoff, and if it also fails the exception is dropped and the
     * callback is not invoked.
     */
    public void playSound(final Context context, String alarmUrl, int resource, final PlaybackCallback callback) {
        final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onFinished();
                }
                try {
                    mp.stop();
                    mp.release();
                } catch (Exception ignore) {

                }
            }
        };

        MediaPlayer unplayed = null;
        try {
            // If the URL cannot be played, setDataSource or prepare throws, which releases the
            // player and moves control to the fallback resource.
            final MediaPlayer player = new MediaPlayer();
            unplayed = player;
            player.setDataSource(context, Uri.parse(alarmUrl));

            // The stream is resolved per call. The accessibility stream is selected through
            // AudioAttributes usage, and every other stream through setAudioStreamType.
            int voiceStreamType = AlarmHelper.getVoiceStreamType();
            if(voiceStreamType == AudioManager.STREAM_ACCESSIBILITY){
                final AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                player.setAudioAttributes(attrBuilder.build());
            } else {
                player.setAudioStreamType(voiceStreamType);
            }

            // prepare is synchronous, so start only runs once the data source is ready.
            player.prepare();
            player.setLooping(false);
            player.setOnCompletionListener(onCompletionListener);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player.isPlaying()) {
                            onCompletionListener.onCompletion(player);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000L); // stop playback if it is still running after five seconds
            player.start();
        } catch (Exception e) {
            if (unplayed != null) {
                unplayed.release();
            }
            try {
                final MediaPlayer player = new MediaPlayer();
                // The descriptor is closed right after setDataSource, which takes its own
                // reference to the file.
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resource);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                int voiceStreamType = AlarmHelper.getVoiceStreamType();
                if(voiceStreamType == AudioManager.STREAM_ACCESSIBILITY){
                    final AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                    attrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                    attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                    player.setAudioAttributes(attrBuilder.build());
                } else {
                    player.setAudioStreamType(voiceStreamType);
                }

                player.prepare();
                player.setLooping(false);
                player.setOnCompletionListener(onCompletionListener);
                player.start();
            } catch (Exception ignore) {}
        }
    }
}
