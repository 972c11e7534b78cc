/*
 * Shares stop, suspend and continue control and a for-other flag among all callbacks. It also
 * reduces the interface's stream-type start to the pan-based start that subclasses implement.
 */
package com.elvator.phoneapp.speakmanager;

/**
 * Base of the synthesis callbacks handed to the engines. Besides the {@link SynthesisCallback}
 * calls it can be stopped, suspended and continued, and it carries the queue type of its speech
 * item. A callback marked "for other" collects audio for another app instead of playing it, and
 * the engines route its chunks with Tts.Dmsns1 instead of Tts.Dmsns.
 */
public abstract class AbstractSynthesisCallback implements SynthesisCallback {

	/**
	 * Set by stop; after that no more audio is accepted.
	 */
	protected volatile boolean mStopped = false;

	/**
	 * Queue type of the speech item this callback belongs to.
	 */
	protected int mQueueType;

	/**
	 * Volatile, so a change is seen by whichever thread reads the flag next.
	 */
	private volatile boolean mForOther = false;

	public boolean isForOther() {
		return mForOther;
	}

	public void setForOther(boolean forOther) {
		mForOther = forOther;
	}

	/**
	 * Starts a stream for the given stream type. The stream type is fixed by the playback
	 * handler, so by default this starts a centred stream through
	 * {@link #start(int, int, int, float, float)}.
	 */
	@Override
	public int start(int sampleRateInHz, int audioFormat, int channelCount, float volume, int streamType) {
		// The streamType argument is dropped, and pan 0 plays both channels at the same volume.
		return start(sampleRateInHz, audioFormat, channelCount, volume, 0.0f);
	}

	/**
	 * Starts a stream at the given volume and pan (-1 left .. 1 right). Callbacks that play audio
	 * override this; the others refuse it with -1.
	 */
	public int start(int sampleRateInHz, int audioFormat, int channelCount, float volume, float pan) {
		// Returning -1 makes ADmSpeechItem.playImpl give up the item before synthesis.
		return -1;
	}

	/**
	 * Whether done() has been called.
	 */
	abstract boolean isDone();

	/**
	 * Aborts the request: queued audio is dropped and further audio is refused.
	 */
	abstract void stop();

	/**
	 * These package-private hooks are reached through ADmSpeechItem from ASpeechItem's suspend and
	 * continuous, which already filter out repeated calls.
	 */
	abstract void suspend();

	abstract void continuous();
}
