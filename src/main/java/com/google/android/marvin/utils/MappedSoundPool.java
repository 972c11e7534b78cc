package com.google.android.marvin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.googlecode.eyesfree.utils.h_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A SoundPool whose sounds are looked up by feedback id (R.id.sounds_*) instead of sound id. A
 * feedback id can be loaded from a file, from a raw resource, or from an integer array resource
 * that describes a MIDI scale: {key, octave, scale, duration in ms, tempo, instrument}.
 */
public class MappedSoundPool {

    private static final String TAG = "MappedSoundPool";

    private static final int MAX_STREAMS = 10;

    private static final int DEFAULT_PRIORITY = 1;

    private final Context mContext;
    private final SoundPool mSoundPool;

    /** Feedback id to SoundPool sound id. */
    private final SparseIntArray mResourceMap = new SparseIntArray();

    /** Streams started by play, so interrupt can stop them. */
    private final List<Integer> mPlayingStreams = new ArrayList<Integer>();

    public MappedSoundPool(Context context, int streamType) {
        mContext = context;
        // The accessibility stream has no legacy mapping: it is reached through its usage.
        final AudioAttributes attributes = streamType == AudioManager.STREAM_ACCESSIBILITY
                ? new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                : new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(attributes)
                .build();
    }

    /**
     * Loads a sound file for the feedback id, replacing the sound it had.
     */
    public boolean load(int id, String path) {
        final int soundId = mSoundPool.load(path, DEFAULT_PRIORITY);
        return put(id, soundId);
    }

    public boolean load(int id, int resId) {
        return load(id, resId, DEFAULT_PRIORITY);
    }

    /**
     * Loads a raw sound, or the MIDI scale an integer array describes, for the feedback id.
     */
    public boolean load(int id, int resId, int priority) {
        final Resources res = mContext.getResources();
        final String type;
        try {
            type = res.getResourceTypeName(resId);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Missing resource " + resId);
            return false;
        }

        final int soundId;
        if ("array".equals(type)) {
            final File midiFile = createMidiFile(res.getIntArray(resId));
            if (midiFile == null) {
                return false;
            }
            soundId = mSoundPool.load(midiFile.getAbsolutePath(), priority);
            // load() has opened the file already; the open descriptor keeps it readable.
            midiFile.delete();
        } else {
            soundId = mSoundPool.load(mContext, resId, priority);
        }
        return put(id, soundId);
    }

    private File createMidiFile(int[] scale) {
        if (scale == null || scale.length < 6) {
            return null;
        }
        final int[] midi = h_2.a(scale[0], scale[1], scale[2], scale[3], scale[4], scale[5]);
        if (midi == null) {
            return null;
        }
        return h_2.a(mContext, midi);
    }

    private boolean put(int id, int soundId) {
        if (soundId == 0) {
            return false;
        }
        synchronized (mResourceMap) {
            final int old = mResourceMap.get(id, 0);
            if (old != 0 && old != soundId) {
                mSoundPool.unload(old);
            }
            mResourceMap.put(id, soundId);
        }
        return true;
    }

    /**
     * Removes the sound of the feedback id.
     */
    public boolean unload(int id) {
        final int soundId;
        synchronized (mResourceMap) {
            soundId = mResourceMap.get(id, 0);
            if (soundId == 0) {
                return false;
            }
            mResourceMap.delete(id);
        }
        return mSoundPool.unload(soundId);
    }

    /**
     * Plays the sound of the feedback id. A rate of 0 or less plays at normal speed. Returns
     * false when the id has no sound or the pool could not start it.
     */
    public boolean play(int id, float leftVolume, float rightVolume, float rate) {
        final int soundId;
        synchronized (mResourceMap) {
            soundId = mResourceMap.get(id, 0);
        }
        if (soundId == 0) {
            return false;
        }
        final float playRate = (rate > 0) ? rate : 1.0f;
        final int streamId = mSoundPool.play(soundId, leftVolume, rightVolume, 1, 0, playRate);
        if (streamId == 0) {
            return false;
        }
        synchronized (mPlayingStreams) {
            mPlayingStreams.add(streamId);
            // Only the most recent streams can still be playing.
            while (mPlayingStreams.size() > MAX_STREAMS) {
                mPlayingStreams.remove(0);
            }
        }
        return true;
    }

    /**
     * Stops every sound started by play.
     */
    public void interrupt() {
        synchronized (mPlayingStreams) {
            for (int streamId : mPlayingStreams) {
                mSoundPool.stop(streamId);
            }
            mPlayingStreams.clear();
        }
    }

    public void shutdown() {
        interrupt();
        synchronized (mResourceMap) {
            mResourceMap.clear();
        }
        mSoundPool.release();
    }
}
