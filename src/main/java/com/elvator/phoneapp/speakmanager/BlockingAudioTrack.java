/*
 * Owns one AudioTrack at a time for a playback channel and makes streaming writes synchronous.
 * Format fields change under mAudioTrackLock and are copied out by createStreamingAudioTrack. init
 * publishes a new track and resets the per-utterance counters, and write records the start frame
 * and counts bytes. waitAndRelease turns those counts into a frame target for blockUntilDone, then
 * release drops the track. The volatile mStopped lets stop cut short writes and waits running on
 * the playback thread.
 */
package com.elvator.phoneapp.speakmanager;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Streaming AudioTrack wrapper whose writes block. One instance belongs to one
 * {@link AudioPlaybackHandler} and is reused by every utterance played there: the synthesis side
 * sets the format with {@link #setAudiaParams}, and the playback thread runs init, play, write and
 * waitAndRelease for each utterance. pause and play (after a pause) suspend and resume it; stop
 * ends it at once.
 */
class BlockingAudioTrack {

	private static final String TAG = "BlockingAudioTrack";

	/**
	 * The track buffer is never smaller than this many bytes.
	 */
	private static final int MIN_AUDIO_BUFFER_SIZE = 8192;

	/**
	 * waitAndRelease sleeps in steps of at least 20 ms and at most 2500 ms.
	 */
	private static final long MIN_SLEEP_TIME_MS = 20;
	private static final long MAX_SLEEP_TIME_MS = 2500;

	/**
	 * If the playback head does not move for this long while waiting, the wait is given up.
	 */
	private static final long MAX_PROGRESS_WAIT_MS = MAX_SLEEP_TIME_MS;

	/**
	 * Fixed at construction; setAudiaParams can change every format setting except the stream.
	 */
	private final int mStreamType;
	private int mSampleRateInHz;
	private int mAudioFormat;
	private int mChannelCount;
	private float mVolume;
	private float mPan;

	/**
	 * Guards mAudioTrack, which is created by init and cleared by release.
	 */
	protected final Object mAudioTrackLock = new Object();
	protected AudioTrack mAudioTrack;

	/**
	 * Set by stop, cleared by init. While set, write and waitAndRelease return at once.
	 */
	protected volatile boolean mStopped;

	/**
	 * Bytes written for the current utterance.
	 */
	protected int mBytesWritten = 0;

	/**
	 * Playback head position (in frames) when the current utterance wrote its first bytes. A
	 * reused track keeps counting frames across utterances.
	 */
	private long mStartFrame = 0;

	/**
	 * Buffer size of the current track, set when the track is created. waitAndRelease compares the
	 * bytes written against it.
	 */
	private int mAudioBufferSize;
	/**
	 * Bytes per sample times channel count, for example 2 for 16-bit mono and 8 for float stereo.
	 */
	private int mBytesPerFrame;

	BlockingAudioTrack(int streamType, int sampleRate, int audioFormat, int channelCount,
			float volume, float pan) {
		mStreamType = streamType;
		mSampleRateInHz = sampleRate;
		mAudioFormat = audioFormat;
		mChannelCount = channelCount;
		mVolume = volume;
		mPan = pan;
		mBytesPerFrame = getBytesPerSample(audioFormat) * channelCount;
	}

	/**
	 * Sets the format and the volume used by the next init. The volume is also applied to a live
	 * track at once.
	 */
	public void setAudiaParams(int sampleRateInHz, int audioFormat, int channelCount, float volume, float pan) {
		synchronized (mAudioTrackLock) {
			mSampleRateInHz = sampleRateInHz;
			mAudioFormat = audioFormat;
			mChannelCount = channelCount;
			mBytesPerFrame = getBytesPerSample(audioFormat) * channelCount;
			mVolume = volume;
			mPan = pan;
			if (mAudioTrack != null) {
				setupVolume(mAudioTrack, mVolume, mPan);
			}
		}
	}

	public void setVolume(float volume) {
		synchronized (mAudioTrackLock) {
			mVolume = volume;
			if (mAudioTrack != null) {
				setupVolume(mAudioTrack, mVolume, mPan);
			}
		}
	}

	/**
	 * Creates the track for the current format. Returns false when the format is unsupported or
	 * the platform refuses the track.
	 */
	public boolean init() {
		// The track is built outside the lock and only then published, so setAudiaParams and stop
		// are not held up while it is constructed.
		AudioTrack track = createStreamingAudioTrack();
		synchronized (mAudioTrackLock) {
			mAudioTrack = track;
		}
		// Resetting the counters here makes waitAndRelease measure only this utterance's bytes.
		mStopped = false;
		mBytesWritten = 0;
		mStartFrame = 0;
		// On false, mAudioTrack is null, so write returns -1 and waitAndRelease returns at once.
		return track != null;
	}

	public void play() {
		synchronized (mAudioTrackLock) {
			// Skipping a track that is already playing lets callers call play repeatedly. After a
			// pause, the call resumes playback.
			if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.play();
			}
		}
	}

	public void pause() {
		synchronized (mAudioTrackLock) {
			if (mAudioTrack != null) {
				mAudioTrack.pause();
			}
		}
	}

	/**
	 * Stops the track, which also releases a write blocked on a full buffer.
	 */
	public void stop() {
		synchronized (mAudioTrackLock) {
			if (mAudioTrack != null) {
				mAudioTrack.stop();
			}
			// Set even when there is no track, so later writes are refused until init clears the
			// flag.
			mStopped = true;
		}
	}

	/**
	 * Writes the whole buffer unless the track is stopped first. Returns the number of bytes
	 * written, or -1 when there is no track or it is stopped.
	 */
	public int write(byte[] data) {
		AudioTrack track;
		synchronized (mAudioTrackLock) {
			track = mAudioTrack;
		}
		// Once the track is stopped, writes return -1 until the next init.
		if (track == null || mStopped) {
			return -1;
		}
		if (mBytesWritten == 0) {
			// Masking reads the int head position as an unsigned 32-bit value, so a count beyond
			// Integer.MAX_VALUE stays positive.
			mStartFrame = track.getPlaybackHeadPosition() & 0xFFFFFFFFL;
		}

		int count = 0;
		while (count < data.length) {
			// A streaming write can accept less than it is offered, so the rest is offered again.
			// A zero or negative result (an error code) ends the loop with a short count.
			int written = track.write(data, count, data.length - count);
			if (written <= 0) {
				break;
			}
			count += written;
			// Checked after each chunk because stop() releases a blocked write, which then returns
			// early.
			if (mStopped) {
				break;
			}
		}
		mBytesWritten += count;
		return count;
	}

	/**
	 * Waits until everything written for this utterance has been played, unless stopped, then
	 * releases the track.
	 */
	public void waitAndRelease() {
		AudioTrack track;
		synchronized (mAudioTrackLock) {
			track = mAudioTrack;
		}
		if (track == null) {
			return;
		}

		// A stream shorter than the track buffer may never reach the start threshold; stop() makes
		// the track play out what it holds and then stop.
		if (mBytesWritten < mAudioBufferSize && !mStopped) {
			track.stop();
		}

		if (!mStopped && mBytesWritten > 0) {
			// The wait is skipped after a stop or when nothing was written; release still runs.
			blockUntilDone(track);
		}

		release();
	}

	private void blockUntilDone(AudioTrack track) {
		// Guards the divisions below against a zero sample rate or frame size.
		if (mBytesPerFrame <= 0 || mSampleRateInHz <= 0) {
			return;
		}
		// For 16-bit mono there are 2 bytes per frame, so 32000 bytes are 16000 frames, or one
		// second at 16 kHz.
		final long lengthInFrames = mBytesWritten / mBytesPerFrame;
		long previousPosition = -1;
		long blockedTimeMs = 0;

		while (!mStopped) {
			// Subtracting mStartFrame counts only this utterance's frames on a track whose head
			// keeps counting.
			final long currentPosition = (track.getPlaybackHeadPosition() & 0xFFFFFFFFL) - mStartFrame;
			if (currentPosition >= lengthInFrames) {
				break;
			}

			long sleepTimeMs;
			boolean stalled = false;
			// While the track is paused the loop sleeps 100 ms, and neither previousPosition nor
			// blockedTimeMs changes.
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				// Suspended: wait for play or stop without counting the time as lack of progress.
				sleepTimeMs = MIN_SLEEP_TIME_MS * 5;
			} else {
				if (currentPosition == previousPosition) {
					stalled = true;
					// A stopped track that no longer moves has played out all it held.
					if (track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
						break;
					}
					// Each stalled step adds 20 ms, so the wait ends after 126 steps without
					// movement, about 2.5 s.
					if (blockedTimeMs > MAX_PROGRESS_WAIT_MS) {
						Log.w(TAG, "Playback position unchanged for " + MAX_PROGRESS_WAIT_MS
								+ " ms, not waiting any longer");
						break;
					}
					sleepTimeMs = MIN_SLEEP_TIME_MS;
				} else {
					blockedTimeMs = 0;
					// For example, 8000 frames left at 16000 Hz means a 500 ms sleep. 100 frames
					// left (6 ms) still sleeps the 20 ms minimum, and longer tails are capped at
					// 2500 ms.
					final long remainingMs = (lengthInFrames - currentPosition) * 1000 / mSampleRateInHz;
					sleepTimeMs = Math.max(MIN_SLEEP_TIME_MS, Math.min(remainingMs, MAX_SLEEP_TIME_MS));
				}
				previousPosition = currentPosition;
			}

			try {
				Thread.sleep(sleepTimeMs);
			} catch (InterruptedException ie) {
				// An interrupt ends the wait early, and waitAndRelease then releases the track.
				break;
			}
			if (stalled) {
				blockedTimeMs += sleepTimeMs;
			}
		}
	}

	/**
	 * Releases the track at once. LazyBlockingAudioTrack delays this on some models.
	 */
	protected void release() {
		synchronized (mAudioTrackLock) {
			if (mAudioTrack != null) {
				// flush drops any audio not yet played, so a release before the wait ends cuts the
				// utterance short.
				mAudioTrack.flush();
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}
	}

	/**
	 * Playing time of the given number of bytes in the current format.
	 */
	long getAudioLengthMs(int numBytes) {
		if (mBytesPerFrame <= 0 || mSampleRateInHz <= 0) {
			return 0;
		}
		final int unconsumedFrames = numBytes / mBytesPerFrame;
		// 1000L keeps the product in long arithmetic. For example, 3200 bytes of 16-bit mono at
		// 16000 Hz give 1600 frames, which is 100 ms.
		return unconsumedFrames * 1000L / mSampleRateInHz;
	}

	/**
	 * Channel mask for the channel count, or 0 when the count is not supported (only mono and
	 * stereo are).
	 */
	static int getChannelConfig(int channelCount) {
		if (channelCount == 1) {
			return AudioFormat.CHANNEL_OUT_MONO;
		} else if (channelCount == 2) {
			return AudioFormat.CHANNEL_OUT_STEREO;
		}
		return 0;
	}

	private static int getBytesPerSample(int audioFormat) {
		switch (audioFormat) {
		case AudioFormat.ENCODING_PCM_8BIT:
			return 1;
		case AudioFormat.ENCODING_PCM_FLOAT:
			return 4;
		case AudioFormat.ENCODING_PCM_16BIT:
		// Any unknown encoding is counted as 2 bytes per sample.
		default:
			return 2;
		}
	}

	@SuppressWarnings("deprecation")
	private AudioTrack createStreamingAudioTrack() {
		final int sampleRateInHz;
		final int audioFormat;
		final int channelConfig;
		final float volume;
		final float pan;
		// Copying under the lock gives a consistent set of values even if setAudiaParams runs at
		// the same time.
		synchronized (mAudioTrackLock) {
			sampleRateInHz = mSampleRateInHz;
			audioFormat = mAudioFormat;
			channelConfig = getChannelConfig(mChannelCount);
			volume = mVolume;
			pan = mPan;
		}
		// Only 1 or 2 channels yield a track. Any other count returns null, and init then reports
		// false.
		if (channelConfig == 0) {
			Log.e(TAG, "No channel mask for " + mChannelCount + " channels");
			return null;
		}

		int minBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		// getMinBufferSize returns a negative error code for an unsupported format. The max still
		// yields 8192 in that case, and the constructor's refusal is caught below.
		int bufferSizeInBytes = Math.max(MIN_AUDIO_BUFFER_SIZE, minBufferSizeInBytes);

		AudioTrack audioTrack;
		try {
			audioTrack = new AudioTrack(mStreamType, sampleRateInHz, channelConfig, audioFormat,
					bufferSizeInBytes, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "AudioTrack refused these parameters", e);
			return null;
		}
		// A constructed track can still fail to initialise, so it is released here instead of
		// being handed out.
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.w(TAG, "AudioTrack did not initialise");
			audioTrack.release();
			return null;
		}

		// Set only for a track that initialised.
		mAudioBufferSize = bufferSizeInBytes;
		setupVolume(audioTrack, volume, pan);
		return audioTrack;
	}

	/**
	 * A positive pan lowers the left channel and a negative pan the right one, e.g. pan 0.5 plays
	 * the left side at half the volume.
	 */
	@SuppressWarnings("deprecation")
	private static void setupVolume(AudioTrack audioTrack, float volume, float pan) {
		// Clipping turns out-of-range input into valid values: a volume of 1.5 plays as 1, and a
		// pan of -2 as -1.
		final float vol = clip(volume, 0.0f, 1.0f);
		final float panning = clip(pan, -1.0f, 1.0f);

		float volLeft = vol;
		float volRight = vol;
		if (panning > 0.0f) {
			volLeft *= (1.0f - panning);
		} else if (panning < 0.0f) {
			// For example, a pan of -0.5 plays the right side at half volume.
			volRight *= (1.0f + panning);
		}
		if (audioTrack.setStereoVolume(volLeft, volRight) != AudioTrack.SUCCESS) {
			Log.e(TAG, "setStereoVolume failed");
		}
	}

	private static float clip(float value, float min, float max) {
		// NaN fails both comparisons and becomes max.
		return value < min ? min : (value < max ? value : max);
	}
}
