/*
 * Drives one utterance from text to finished playback. playImpl creates a synthesis callback under
 * the item's lock, starts an audio stream, lets the subclass synthesize into it and then blocks on
 * mDone. The playback thread opens mDone through dispatchOnDone or dispatchOnError. Stop, suspend
 * and continue reach the audio only through mSynthesisCallback. The stream used by new channels is
 * a process-wide choice, set by setSpeakMode and read by getStreamType.
 */
package com.elvator.phoneapp.speakmanager;

import android.media.AudioFormat;
import android.media.AudioManager;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.MyAccessibilityService;

/**
 * Speech item whose audio is synthesized into an {@link AbstractSynthesisCallback} and played by
 * an {@link AudioPlaybackHandler}. playImpl creates the callback, starts a stream at sampleRate,
 * lets the subclass synthesize into it (dmSynthesis) and waits until the playback thread reports
 * the end through the {@link PlaybackQueueItem.UtteranceProgressDispatcher} calls.
 */
public abstract class ADmSpeechItem extends ASpeechItem implements PlaybackQueueItem.UtteranceProgressDispatcher {

	/**
	 * Set by setSpeakMode: speech goes to the earpiece (voice-call stream) instead of the speaker.
	 */
	private static volatile boolean sDarkMode = false;

	/**
	 * Callback of the synthesis under way, null before playImpl creates it.
	 */
	protected AbstractSynthesisCallback mSynthesisCallback;

	/**
	 * Sample rate of the audio the engine delivers, in Hz.
	 */
	protected int sampleRate = 16000;

	/**
	 * Playback speed factor applied to the synthesized audio (1 is unchanged).
	 */
	protected float mSpeed = 1.0f;

	/**
	 * Speech rate handed to the engine, in percent of its normal rate.
	 */
	protected int mTtsSpeed = 100;

	public ADmSpeechItem(int requestSpeed, String content, int queueType, ISpeakCallback callback) {
		super(requestSpeed, content, queueType, callback, -1);
	}

	/**
	 * Stream for new voice channels: the voice-call stream in dark mode, the accessibility stream
	 * when the screen reader's own volume is in use, otherwise the music stream.
	 */
	public static int getStreamType() {
		// Dark mode takes precedence over the service-volume setting.
		if (sDarkMode) {
			return AudioManager.STREAM_VOICE_CALL;
		}
		if (MyAccessibilityService.isServiceVolumeEnabled()) {
			return AudioManager.STREAM_ACCESSIBILITY;
		}
		return AudioManager.STREAM_MUSIC;
	}

	public static void setSpeakMode(boolean dark) {
		// sDarkMode is volatile, so threads calling getStreamType see the change.
		sDarkMode = dark;
	}

	/**
	 * Creates the callback that receives the synthesized audio of this item.
	 */
	protected abstract AbstractSynthesisCallback createSynthesisCallback(int queueType);

	/**
	 * Synthesizes mContent into the callback and returns when the engine is done. 0 means audio
	 * was produced; any other value means there is nothing to play.
	 */
	protected abstract int dmSynthesis(AbstractSynthesisCallback callback);

	/**
	 * Puts the requested speed into the text when the engine takes it from there; returns the
	 * text to synthesize.
	 */
	protected abstract String initSpeedParams(String content);

	@Override
	protected int playImpl() {
		AbstractSynthesisCallback callback;
		// playImpl checks mStopped and publishes the callback under the same lock that stopImpl
		// reads it with. A stop therefore either prevents the callback from being created or finds
		// it and stops it. It cannot fall between the two.
		synchronized (this) {
			if (mStopped) {
				return -1;
			}
			callback = createSynthesisCallback(mQueueType);
			mSynthesisCallback = callback;
		}
		// Resets mDone so that the wait below lasts until the playback thread reports the end of
		// this stream.
		mDone.close();

		// A negative mRequestSpeed means the text carries its own speed, so the text is left
		// untouched.
		if (mRequestSpeed >= 0 && mContent != null) {
			mContent = initSpeedParams(mContent);
		}

		// Starts mono 16-bit PCM at full volume. If the stream cannot start, play() still runs
		// afterPlayFinished, which opens mDone and notifies the item's callback.
		if (callback.start(sampleRate, AudioFormat.ENCODING_PCM_16BIT, 1, 1.0f, mStreamType) != 0) {
			return -1;
		}

		int result = dmSynthesis(callback);

		// The engines normally end the stream themselves; a stream they left open is ended here so
		// that the playback thread can finish it.
		if (!callback.isDone() && !mStopped) {
			if (callback.done() != 0) {
				return -1;
			}
		}

		// Playback of the whole stream ends with dispatchOnDone or dispatchOnError, and a stop
		// ends it early through the callback.
		if (!mStopped) {
			// A stop during synthesis skips the wait, so the item returns without waiting for
			// queued audio to drain.
			mDone.block();
		}
		// The synthesis result is returned even after a stop. play() does not use it.
		return result;
	}

	/**
	 * Stops the synthesis callback, which stops its queued audio. mDone is opened by the playback
	 * thread once the audio has stopped.
	 */
	@Override
	protected void stopImpl() {
		AbstractSynthesisCallback callback;
		synchronized (this) {
			callback = mSynthesisCallback;
		}
		if (callback != null) {
			callback.stop();
		}
	}

	@Override
	protected void suspendImpl() {
		// Reads the field without the lock. Before playImpl has created a callback there is
		// nothing to suspend, and the call does nothing.
		AbstractSynthesisCallback callback = mSynthesisCallback;
		if (callback != null) {
			callback.suspend();
		}
	}

	@Override
	protected void continuousImpl() {
		AbstractSynthesisCallback callback = mSynthesisCallback;
		if (callback != null) {
			callback.continuous();
		}
	}

	@Override
	public void dispatchOnStart() {
	}

	@Override
	public void dispatchOnDone() {
		// Completion and error both release playImpl's wait, so an error ends the wait just as
		// completion does.
		mDone.open();
	}

	@Override
	public void dispatchOnError() {
		mDone.open();
	}
}
