/*
 * Pairs a FIFO queue of playback items with one daemon thread that takes and runs them in order.
 * Producers call enqueue from any thread. The thread must be started once through start, and items
 * queued before that simply wait.
 */
package com.elvator.phoneapp.speakmanager;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays queued items one after another on its own thread. Every item of one handler writes to the
 * same {@link BlockingAudioTrack}, so the audio of one voice channel never overlaps.
 */
class AudioPlaybackHandler {

	private static final String TAG = "AudioPlaybackHandler";

	/**
	 * The queue is unbounded, so enqueue never blocks the synthesis side.
	 */
	private final LinkedBlockingQueue<PlaybackQueueItem> mQueue = new LinkedBlockingQueue<PlaybackQueueItem>();
	private final BlockingAudioTrack mBlockingAudioTrack;
	private final Thread mHandlerThread;

	AudioPlaybackHandler(int streamType, int sampleRate, int audioFormat, int channelCount,
			float volume, float pan) {
		mBlockingAudioTrack = new LazyBlockingAudioTrack(streamType, sampleRate, audioFormat,
				channelCount, volume, pan);
		mHandlerThread = new Thread(new MessageLoop(), "AudioPlaybackHandler");
		// The thread is a daemon, so it does not keep the process alive.
		mHandlerThread.setDaemon(true);
	}

	public void start() {
		// Thread.start may be called only once; a second call throws IllegalThreadStateException.
		mHandlerThread.start();
	}

	public BlockingAudioTrack getBlockingAudioTrack() {
		return mBlockingAudioTrack;
	}

	public void enqueue(PlaybackQueueItem item) {
		try {
			mQueue.put(item);
		} catch (InterruptedException ie) {
			// The queue is unbounded, so put() does not wait and is not interrupted.
		}
	}

	private final class MessageLoop implements Runnable {
		@Override
		public void run() {
			while (true) {
				PlaybackQueueItem item;
				try {
					item = mQueue.take();
				} catch (InterruptedException ie) {
					Log.d(TAG, "Playback thread interrupted, stopping");
					// An interrupt ends the loop for good, and items still queued are never run.
					return;
				}

				try {
					item.run();
				} catch (Exception e) {
					// Catching here stops one failing item from ending the thread and leaving
					// every later item unplayed.
					Log.e(TAG, "Playback item failed", e);
				}
			}
		}
	}
}
