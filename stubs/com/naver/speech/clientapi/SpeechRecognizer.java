/*
 * Stands in for the recogniser of a vendor cloud speech recognition SDK (not served by any
 * registry). The vendor's service is not part of this build, so a session recognises no words: on
 * its own audio thread, which makes every listener call, it records the phone's microphone, is
 * ready (onReady), and hands the audio to onRecord in 16 kHz mono 16-bit blocks until stop(); then
 * it reports the end point and one final result, which says that it is a stand-in and how much
 * audio it got. cancel() ends the session with no result. A microphone that cannot be opened ends
 * the session in onError with ERROR_AUDIO.
 */
package com.naver.speech.clientapi;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class SpeechRecognizer {

    /** The error of a session whose microphone could not be opened. */
    private static final int ERROR_AUDIO = 10;

    private static final int SAMPLE_RATE = 16000;

    /** Samples a block: 100 ms of audio. */
    private static final int BLOCK = SAMPLE_RATE / 10;

    private SpeechRecognitionListener mListener;
    private boolean mInitialized;
    private Session mSession;

    /** One session: records on its own thread until it is stopped or cancelled. */
    private static class Session extends Thread {
        private final SpeechRecognitionListener mListener;
        private volatile boolean mRecording = true;
        private volatile boolean mCancelled;

        Session(SpeechRecognitionListener listener) {
            super("SpeechRecognizer audio");
            mListener = listener;
        }

        @Override
        public void run() {
            final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT), BLOCK * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                mListener.onError(ERROR_AUDIO);
                mListener.onInactive();
                return;
            }
            record.startRecording();
            mListener.onReady();
            long samples = 0;
            final short[] buffer = new short[BLOCK];
            while (mRecording) {
                final int read = record.read(buffer, 0, buffer.length);
                if (read > 0 && mRecording) {
                    samples += read;
                    mListener.onRecord(Arrays.copyOf(buffer, read));
                }
            }
            record.stop();
            record.release();
            if (!mCancelled) {
                mListener.onEndPointDetected();
                mListener.onResult(new SpeechRecognitionResult(Collections.singletonList(String.format(Locale.US,
                        "Stand-in speech recogniser: no recognition service is behind it. It got %.1f seconds of audio (%d samples).",
                        samples / (double) SAMPLE_RATE, samples))));
            }
            mListener.onInactive();
        }
    }

    public SpeechRecognizer(Context context, String clientId) throws SpeechRecognitionException {
        if (context == null || TextUtils.isEmpty(clientId)) {
            throw new SpeechRecognitionException("A context and a client id are needed");
        }
    }

    public void initialize() throws SpeechRecognitionException {
        mInitialized = true;
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener listener) {
        mListener = listener;
    }

    /** Starts a session. */
    public void recognize(SpeechConfig config) throws SpeechRecognitionException {
        if (!mInitialized) {
            throw new SpeechRecognitionException("Not initialized");
        }
        if (mSession != null) {
            throw new SpeechRecognitionException("A session is running");
        }
        mSession = new Session(mListener);
        mSession.start();
    }

    /** Ends the recording; the session then reports its end point and result. */
    public void stop() {
        end(false);
    }

    /** Drops the session without a result. */
    public void cancel() {
        end(true);
    }

    private void end(boolean cancelled) {
        final Session session = mSession;
        mSession = null;
        if (session != null) {
            session.mCancelled = cancelled;
            session.mRecording = false;
        }
    }

    /** Frees the recogniser; it must be initialized again before the next session. */
    public void release() {
        cancel();
        mInitialized = false;
        mListener = null;
    }
}
