/*
 * Adapts synthesis output to the playback queue. start() sets the handler's BlockingAudioTrack to
 * the audio format, wraps it in a SynthesisPlaybackQueueItem and enqueues it. audioAvailable()
 * pushes copied chunks into that item, and done() tells it no more data follows. start must come
 * first, since audioAvailable and done return ERROR while no item exists. mStateLock guards mItem
 * and the stop and done flags, and every call on the item happens after the lock is released.
 */
package com.elvator.phoneapp.speakmanager;

import android.util.Log;

/**
 * Speech synthesis request that writes the obtained audio to an audio track.
 */
class PlaybackSynthesisCallback extends AbstractSynthesisCallback {

	private static final String TAG = "Hank:PlaybackSynthesisCallback";
	private static final boolean DBG = false;

	/**
	 * Size of the buffer of audio data provided to the caller.
	 */
	private static final int MIN_AUDIO_BUFFER_SIZE = 8192;

	public static final int SUCCESS = 0;
	public static final int ERROR = -1;

	/**
	 * Guards {@link #mItem}. This serializes access to
	 * {@link SynthesisPlaybackQueueItem#put(byte[])},
	 * {@link SynthesisPlaybackQueueItem#done()} and {@link #stop()} as these
	 * can be called on arbitrary binder threads.
	 */
	private final Object mStateLock = new Object();

	/**
	 * Item for the synthesis queue which may get sent
	 * to the audio playback handler.
	 */
	private SynthesisPlaybackQueueItem mItem = null;

	/**
	 * Set to true by {@link #done()}.
	 */
	private volatile boolean mDone = false;

	/** Handle to the player handler. Used to enqueue playback items. */
	private final AudioPlaybackHandler mAudioTrackHandler;
	private final PlaybackQueueItem.UtteranceProgressDispatcher mDispatcher;

	PlaybackSynthesisCallback(AudioPlaybackHandler audioTrackHandler, PlaybackQueueItem.UtteranceProgressDispatcher dispatcher, int queueType) {
		mAudioTrackHandler = audioTrackHandler;
		mDispatcher = dispatcher;
		// The queue type is copied onto the item at creation and again on every chunk.
		mQueueType = queueType;
	}

	@Override
	public int getMaxBufferSize() {
		return MIN_AUDIO_BUFFER_SIZE;
	}

	@Override
	void continuous() {
		SynthesisPlaybackQueueItem item;
		synchronized (mStateLock) {
			if (mStopped) {
				return;
			}
			item = mItem;
		}

		if (item != null) {
			item.continuous();
		}
	}

	@Override
	public int start(int sampleRateInHz, int audioFormat,
	                  int channelCount, float volume, float pan) {
		// A channel count with no channel config yields ERROR before any item is made.
		if (BlockingAudioTrack.getChannelConfig(channelCount) == 0) {
			Log.e(TAG, "Unsupported number of channels :" + channelCount);
			return ERROR;
		}

		synchronized (mStateLock) {
			// After stop, start returns ERROR and enqueues nothing.
			if (mStopped) {
				return ERROR;
			}

			BlockingAudioTrack track = mAudioTrackHandler.getBlockingAudioTrack();
			track.setAudiaParams(sampleRateInHz, audioFormat, channelCount, volume, pan);
			SynthesisPlaybackQueueItem item = new SynthesisPlaybackQueueItem(track, this.mDispatcher, this.mQueueType);
			mAudioTrackHandler.enqueue(item);
			mItem = item;
		}

		return SUCCESS;
	}

	@Override
	public int audioAvailable(byte[] buffer, int offset, int length) {
		// Zero-length chunks return SUCCESS without checking for an item or a stop.
		if (length > 0)
		{
			SynthesisPlaybackQueueItem item;
			synchronized (mStateLock) {
				if (mItem == null || mStopped) {
					return ERROR;
				}
				mItem.mQueueType = this.mQueueType;
				item = mItem;
			}
	
	
			// Only buffer[offset, offset+length) belongs to this call, so that slice is copied and
			// the caller's array isn't held by the queue.
			byte[] bufferCopy = new byte[length];
			System.arraycopy(buffer, offset, bufferCopy, 0, length);
			item.put(bufferCopy);
		}
		return SUCCESS;
	}

	@Override
	public int done() {
		SynthesisPlaybackQueueItem item;
		synchronized (mStateLock) {
			// mDone is set even when no item exists. Done before start therefore returns ERROR,
			// and any later done counts as a duplicate.
			if (mDone) {
				Log.w(TAG, "Duplicate call to done()");
				return ERROR;
			}
			mDone = true;

			if (mItem == null) {
				return ERROR;
			}
			item = mItem;
		}

		item.done();
		return SUCCESS;
	}

	/**
	 * Resets the handler's track volume to 1.
	 */
	public void end() {
		BlockingAudioTrack blockingAudioTrack = mAudioTrackHandler.getBlockingAudioTrack();
		blockingAudioTrack.setVolume(1);
	}

	@Override
	public void error() {
		stopImpl(true);
	}

	@Override
	void stop() {
		stopImpl(false);
	}

	void stopImpl(boolean wasError) {
		SynthesisPlaybackQueueItem item;
		synchronized (mStateLock) {
			// Only the first stop or error takes effect.
			if (mStopped) {
				Log.w(TAG, "stop() called twice");
				return;
			}

			item = mItem;
			mStopped = true;
		}

		if (item != null) {
			item.stop(wasError);
		} else {
			// With no item yet, an error is reported directly since there is no item to report it;
			// a plain stop reports nothing.
			if (wasError) {
				mDispatcher.dispatchOnError();
			}
		}
	}

	@Override
	boolean isDone() {
		return mDone;
	}

	/**
	 * Adds a fixed 1000 ms to the item's own estimate: 250 ms from the item gives 1250, and with
	 * no item the result is 1000.
	 */
	long getEstimatedBlockTimeMs() {
		synchronized (mStateLock) {
			long estimate = 1000;
			if (mItem != null) {
				estimate += mItem.getEstimatedBlockTimeMs();
			}
			return estimate;
		}
	}
	
	@Override
	void suspend() {
		SynthesisPlaybackQueueItem item;
		synchronized (mStateLock) {
			if (mStopped) {
				return;
			}
			item = mItem;
		}
		if (item != null) {
			item.suspend();
		}
	}

}
