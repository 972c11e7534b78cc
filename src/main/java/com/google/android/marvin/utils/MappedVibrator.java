package com.google.android.marvin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.elvator.settings.options.VibrateAmplitude;

/**
 * Vibration patterns looked up by feedback id (R.id.patterns_*). A pattern comes from an integer
 * array resource of alternating off and on times in milliseconds. A feedback id can also have a
 * predefined effect (VibrationEffect.EFFECT_*), used instead of the pattern when the linear-motor
 * setting is on.
 */
public class MappedVibrator {

    private static final String TAG = "MappedVibrator";

    private final Context mContext;
    private final Vibrator mVibrator;
    private final SparseArray<long[]> mPatterns = new SparseArray<long[]>();
    private final SparseIntArray mLinearMotorEffects = new SparseIntArray();

    public MappedVibrator(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Loads the pattern of an integer array resource for the feedback id.
     */
    public boolean load(int id, int arrayResId) {
        final int[] values;
        try {
            values = mContext.getResources().getIntArray(arrayResId);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Missing pattern " + arrayResId);
            return false;
        }
        final long[] pattern = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            pattern[i] = values[i];
        }
        synchronized (mPatterns) {
            mPatterns.put(id, pattern);
        }
        return true;
    }

    public void loadLinearMotorEffect(int id, int effectId) {
        synchronized (mLinearMotorEffects) {
            mLinearMotorEffects.put(id, effectId);
        }
    }

    /**
     * Vibrates for the feedback id. repeatIndex is where the pattern repeats from (-1: once);
     * divisor shortens every vibration (1 full length, 2 half, 4 a quarter).
     */
    @SuppressWarnings("deprecation")
    public boolean play(int id, int repeatIndex, int divisor) {
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return false;
        }

        if (VibrateAmplitude.isLinearMotor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final int effectId;
            synchronized (mLinearMotorEffects) {
                effectId = mLinearMotorEffects.get(id, -1);
            }
            if (effectId != -1) {
                mVibrator.vibrate(VibrationEffect.createPredefined(effectId));
                return true;
            }
        }

        final long[] pattern;
        synchronized (mPatterns) {
            pattern = mPatterns.get(id);
        }
        if (pattern == null) {
            return false;
        }

        final int div = Math.max(1, divisor);
        final long[] scaled = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            // Odd positions are the vibration times; the pauses keep their length.
            scaled[i] = (i % 2 == 1) ? Math.max(1, pattern[i] / div) : pattern[i];
        }
        final int repeat = (repeatIndex >= 0 && repeatIndex < scaled.length) ? repeatIndex : -1;
        mVibrator.vibrate(scaled, repeat);
        return true;
    }

    public void interrupt() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    public void shutdown() {
        interrupt();
    }
}
