/*
 * Gives every queued utterance a fixed life cycle. play runs once on the voice thread and ends in
 * afterPlayFinished. stop, suspend and continuous pass through the mStopped and mSuspended flags
 * before reaching the subclass. mDone lets other code wait for the item's end, and the optional
 * ISpeakCallback is told once how the item ended.
 */
package com.elvator.phoneapp.speakmanager;

import android.os.ConditionVariable;
import android.os.RemoteException;

import com.elvator.phoneapp.ISpeakCallback;

import java.util.regex.Pattern;

/**
 * One piece of text queued in a {@link VoiceManager}. The voice thread calls play(), which blocks
 * until the text has been spoken, stopped or failed; stop, suspend and continuous come from other
 * threads. Subclasses do the work in playImpl, stopImpl, suspendImpl and continuousImpl.
 */
public abstract class ASpeechItem {

	/**
	 * Content that is only a pause mark such as "[p500]"; group 1 is the pause in milliseconds.
	 */
	public static final Pattern P_PATTERN = Pattern.compile("^\\[p(\\d+)\\]$");

	/**
	 * Speed level asked for with the request, or -1 when the text carries its own.
	 */
	protected final int mRequestSpeed;

	/**
	 * Queue type (priority) of the request: VoiceManager drops and interrupts entries by it.
	 */
	protected final int mQueueType;

	/**
	 * Stream type of this item, or -1 for the default stream.
	 */
	protected int mStreamType;

	/**
	 * The text to speak. Subclasses may rewrite it before synthesis, as ADmSpeechItem does through
	 * initSpeedParams.
	 */
	protected String mContent;

	/**
	 * Both flags are volatile because other threads set them while the voice thread is inside
	 * playImpl.
	 */
	protected volatile boolean mStopped = false;
	protected volatile boolean mSuspended = false;

	/**
	 * Closed while the item is being played; opened when playback ends or waits must end early.
	 */
	protected final ConditionVariable mDone = new ConditionVariable();

	private final ISpeakCallback mCallback;
	/**
	 * Guarded by this, so any call of afterPlayFinished after the first does nothing.
	 */
	private boolean mFinished = false;

	public ASpeechItem(int requestSpeed, String content, int queueType, ISpeakCallback callback, int streamType) {
		mRequestSpeed = requestSpeed;
		mContent = content;
		mQueueType = queueType;
		mCallback = callback;
		mStreamType = streamType;
	}

	/**
	 * Speaks the content on the calling thread and returns when done. An item stopped before it
	 * starts plays nothing.
	 */
	public void play() {
		// If the item was stopped before play, playImpl never runs, afterPlayFinished is not
		// reached and no finish callback is sent.
		if (mStopped) {
			return;
		}
		try {
			playImpl();
		} finally {
			afterPlayFinished();
		}
	}

	public void stop() {
		if (mStopped) {
			return;
		}
		// The flag is set before stopImpl, so playImpl, which checks it, skips its work or stops
		// waiting.
		mStopped = true;
		stopImpl();
	}

	public void suspend() {
		if (mStopped || mSuspended) {
			return;
		}
		// Repeated suspends reach suspendImpl only once. A stopped item ignores both suspend and
		// continuous.
		mSuspended = true;
		suspendImpl();
	}

	public void continuous() {
		if (mStopped || !mSuspended) {
			return;
		}
		mSuspended = false;
		continuousImpl();
	}

	public boolean isSuspended() {
		return mSuspended;
	}

	public boolean isStopped() {
		return mStopped;
	}

	public void setmStreamType(int streamType) {
		mStreamType = streamType;
	}

	/**
	 * Marks the item as finished: waits on mDone end, and the item's callback (if any) is told
	 * once, with reason 2 after a stop and 0 otherwise.
	 */
	protected void afterPlayFinished() {
		synchronized (this) {
			if (mFinished) {
				return;
			}
			mFinished = true;
		}
		// Opening mDone releases anyone still waiting on the item.
		mDone.open();
		if (mCallback != null) {
			try {
				// For example, an item stopped mid-speech reports its queue type with reason 2. A
				// RemoteException from the callback is only printed.
				mCallback.onFinished(mQueueType, mStopped ? 2 : 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Speaks mContent and blocks until it has been played. Returns 0 on success.
	 */
	protected abstract int playImpl();

	protected abstract void stopImpl();

	protected abstract void suspendImpl();

	protected abstract void continuousImpl();
}
