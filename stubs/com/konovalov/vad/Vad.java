/*
 * Stands in for the detector of an outside voice-activity detection library (not served by any
 * registry). This one measures the loudness of each frame of 16-bit audio and calls a frame
 * speech when its level reaches the threshold of the configured mode.
 */
package com.konovalov.vad;

public class Vad {

    private static final double FULL_SCALE = 32768.0;

    private final VadConfig mConfig;
    private volatile boolean mStarted;

    public Vad(VadConfig config) {
        mConfig = config;
    }

    /** Starts detecting. */
    public void start() {
        mStarted = true;
    }

    /** Stops detecting; until the next start no audio counts as speech. */
    public void stop() {
        mStarted = false;
    }

    /**
     * Whether the audio holds speech: whether any whole or trailing frame in it is loud enough.
     * Always false while stopped.
     */
    public boolean isSpeech(short[] audio) {
        if (!mStarted || audio == null || audio.length == 0) {
            return false;
        }

        final int frameSize = mConfig.mFrameSize.mSamples;
        for (int start = 0; start < audio.length; start += frameSize) {
            final int end = Math.min(start + frameSize, audio.length);
            if (levelDbfs(audio, start, end) >= mConfig.mMode.mThresholdDbfs) {
                return true;
            }
        }
        return false;
    }

    /** The root-mean-square level of audio[start, end) in dB below full scale. */
    private static double levelDbfs(short[] audio, int start, int end) {
        double sumOfSquares = 0;
        for (int i = start; i < end; i++) {
            final double sample = audio[i];
            sumOfSquares += sample * sample;
        }
        final double rms = Math.sqrt(sumOfSquares / (end - start));
        if (rms <= 0) {
            return Double.NEGATIVE_INFINITY;
        }
        return 20.0 * Math.log10(rms / FULL_SCALE);
    }
}
