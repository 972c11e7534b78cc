/*
 * Adapts a platform synthesis callback to the abstract callback type: start, and then done or
 * error, switch the accessibility service's reading delay on and off around each utterance, while
 * audio chunks are copied before being passed on.
 */
package com.elvator.phoneapp.speakmanager;

import android.annotation.TargetApi;
import android.speech.tts.SynthesisCallback;

import com.elvator.phoneapp.MyAccessibilityService;

/**
 * Wraps a platform {@link SynthesisCallback}. Audio chunks are copied before being
 * forwarded, and the accessibility service is told when synthesis starts and ends.
 */
@TargetApi(14)
public class DMTTSCallback extends AbstractSynthesisCallback {

	/**
	 * Set only by done; error leaves it false, so isDone reports a normal finish only.
	 */
	private volatile boolean mDone = false;
	private final SynthesisCallback mCallback;

	public DMTTSCallback(final SynthesisCallback callback) {
		mCallback = callback;
	}

	private void onDMTTSCallbackState(boolean start) {
		MyAccessibilityService service = MyAccessibilityService.instance;
		// With no running service instance, the notification is skipped, not deferred.
		if (service == null) {
			return;
		}
		service.applyReadingDelayAction(start);
	}

	@Override
	public int getMaxBufferSize() {
		return 8192;
	}

	@Override
	public int start(int sampleRateInHz, int audioFormat, int channelCount,
			float speechRate, int pitch) {
		onDMTTSCallbackState(true);
		// Speech rate and pitch are not passed on; the platform start takes only format values.
		int s = mCallback.start(sampleRateInHz, audioFormat, channelCount);
		return s;
	}

	@Override
	public int audioAvailable(byte[] data, int offset, int size) {
		// Chunks over 8192 bytes or of size zero or less are dropped with result 0; size 9000, for
		// example, is neither split nor forwarded.
		if (size > getMaxBufferSize() || size <= 0) {
			return 0;
		}
		byte dst[] = new byte[size];
		System.arraycopy(data, offset, dst, 0, size);
		// The copy starts at index 0, so the forwarded offset is 0
		int s = mCallback.audioAvailable(dst, 0, size);
		return s;
	}

	@Override
	public int done() {
		mDone = true;
		onDMTTSCallbackState(false);
		int s = mCallback.done();
		return s;
	}

	@Override
	public void error() {
		onDMTTSCallbackState(false);
		mCallback.error();
	}

	@Override
	boolean isDone() {
		return mDone;
	}

	@Override
	void stop() {
		mStopped = true;
	}

	@Override
	void continuous() {
	}


	@Override
	void suspend() {
	}
	
}
