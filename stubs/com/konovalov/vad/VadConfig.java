/*
 * Stands in for the settings of an outside voice-activity detection library (not served by any
 * registry): sample rate, frame size and how strict the detector is.
 */
package com.konovalov.vad;

public class VadConfig {

    public enum SampleRate {
        SAMPLE_RATE_16K(16000);

        final int mHz;

        SampleRate(int hz) {
            mHz = hz;
        }
    }

    /** Samples per frame; 480 samples are 30 ms at 16 kHz. */
    public enum FrameSize {
        FRAME_SIZE_480(480);

        final int mSamples;

        FrameSize(int samples) {
            mSamples = samples;
        }
    }

    /** How loud a frame must be, in dB below full scale, to count as speech. */
    public enum Mode {
        /** Only clearly voiced frames count. */
        VERY_AGGRESSIVE(-35.0);

        final double mThresholdDbfs;

        Mode(double thresholdDbfs) {
            mThresholdDbfs = thresholdDbfs;
        }
    }

    final SampleRate mSampleRate;
    final FrameSize mFrameSize;
    final Mode mMode;

    private VadConfig(Builder builder) {
        mSampleRate = builder.mSampleRate;
        mFrameSize = builder.mFrameSize;
        mMode = builder.mMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private SampleRate mSampleRate = SampleRate.SAMPLE_RATE_16K;
        private FrameSize mFrameSize = FrameSize.FRAME_SIZE_480;
        private Mode mMode = Mode.VERY_AGGRESSIVE;

        Builder() {
        }

        public Builder setSampleRate(SampleRate sampleRate) {
            mSampleRate = sampleRate;
            return this;
        }

        public Builder setFrameSize(FrameSize frameSize) {
            mFrameSize = frameSize;
            return this;
        }

        public Builder setMode(Mode mode) {
            mMode = mode;
            return this;
        }

        public VadConfig build() {
            return new VadConfig(this);
        }
    }
}
