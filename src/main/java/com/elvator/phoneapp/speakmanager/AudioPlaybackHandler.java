package com.elvator.phoneapp.speakmanager;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays queued items one after another on its own thread. Every item of one handler writes to the
 * same {@link BlockingAudioTrack}, so the audio of one voice channel never overlaps.
 */
class AudioPlaybackHandler {

	private static final String TAG = "AudioPlaybackHandler";

	private final LinkedBlockingQueue<PlaybackQueueItem> mQueue = new LinkedBlockingQueue<PlaybackQueueItem>();
	private final BlockingAudioTrack mBlockingAudioTrack;
	private final Thread mHandlerThread;

	private volatile PlaybackQueueItem mCurrentWorkItem = null;

	AudioPlaybackHandler(int streamType, int sampleRate, int audioFormat, int channelCount,
			float volume, float pan) {
		mBlockingAudioTrack = new LazyBlockingAudioTrack(streamType, sampleRate, audioFormat,
				channelCount, volume, pan);
		mHandlerThread = new Thread(new MessageLoop(), "TTS.AudioTrackThread");
	}

	public void start() {
		mHandlerThread.start();
	}

	public BlockingAudioTrack getBlockingAudioTrack() {
		return mBlockingAudioTrack;
	}

	public void enqueue(PlaybackQueueItem item) {
		try {
			mQueue.put(item);
		} catch (InterruptedException ie) {
			// This exception will never be thrown, since we allow our queue to be have an
			// unbounded size. put() will therefore never block.
		}
	}

	public boolean isSpeaking() {
		return (mQueue.peek() != null) || (mCurrentWorkItem != null);
	}

	/**
	 * Stops the item being played and drops the queued ones; each of them reports an error.
	 */
	public void stop() {
		PlaybackQueueItem item;
		while ((item = mQueue.poll()) != null) {
			item.stop(true);
		}
		item = mCurrentWorkItem;
		if (item != null) {
			item.stop(true);
		}
	}

	/**
	 * Ends the playback thread once the item being played has finished.
	 */
	public void quit() {
		mHandlerThread.interrupt();
	}

	private final class MessageLoop implements Runnable {
		@Override
		public void run() {
			while (true) {
				PlaybackQueueItem item;
				try {
					item = mQueue.take();
				} catch (InterruptedException ie) {
					Log.d(TAG, "MessageLoop : Shutting down (interrupted)");
					return;
				}

				mCurrentWorkItem = item;
				try {
					item.run();
				} catch (Exception e) {
					Log.e(TAG, "Playback item failed", e);
				}
				mCurrentWorkItem = null;
			}
		}
	}
}
