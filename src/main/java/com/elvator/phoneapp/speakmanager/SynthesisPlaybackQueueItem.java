/*
 * Buffers synthesized audio chunks between a producer that calls put and a playback thread running
 * run, which drains them into a BlockingAudioTrack. One ReentrantLock guards the entry list and
 * the byte count. One condition wakes the reader when data arrives or input ends, and the other
 * wakes a writer blocked by the entry cap. done lets the reader drain what remains and then finish
 * normally, while stop discards queued data, halts the track and ends run, which reports error or
 * completion according to the flag stop was given.
 */
package com.elvator.phoneapp.speakmanager;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class SynthesisPlaybackQueueItem extends PlaybackQueueItem {

    /**
     * Caps the number of queued entries, not bytes: put blocks once 1000 chunks are waiting,
     * whatever their sizes.
     */
    private static final int MAX_ENTRY_NUMBER = 1000;

    private final Lock mListLock = new ReentrantLock();
    private final Condition mReadReady = mListLock.newCondition();
    // 数据缓存列表
    private final LinkedList<ListEntry> mDataBufferList = new LinkedList<SynthesisPlaybackQueueItem.ListEntry>();
    private final BlockingAudioTrack mAudioTrack;
    /**
     * Running total of bytes queued but not yet taken; it changes only under mListLock but is read
     * without it by getEstimatedBlockTimeMs.
     */
    private int mUnconsumedBytes = 0;
    public volatile boolean mStopped = false;
    public volatile boolean mSuspended;
    private volatile boolean mDone = false;
    private volatile boolean mIsError = false;

    SynthesisPlaybackQueueItem(BlockingAudioTrack audioTrack, UtteranceProgressDispatcher dispatcher,
                               int callerIdentity) {
        super(dispatcher, callerIdentity);
        mAudioTrack = audioTrack;
    }

    private final Condition mNotFull = mListLock.newCondition();

    @Override
    void continuous() {
        if (mSuspended) {
            mSuspended = false;
            mAudioTrack.play();
        }
    }

    /**
     * Returns the next chunk, blocking while the list is empty and the item is neither stopped nor
     * done; a null result tells run to leave its write loop.
     */
    private byte[] take() {
        mListLock.lock();

        try {
            // 列表为空且未停止、未完成
            while (mDataBufferList.size() == 0 && !mStopped && !mDone) {
                // 等待队列可读
                try {
                    mReadReady.await();
                } catch (InterruptedException ie) {
                }
            }

            // A stop ends playback at once even if entries remain; stop also clears the list.
            if (mStopped) {
                return null;
            }

            // 获取队首并移除
            ListEntry entry = mDataBufferList.poll();
            // Reached when done was signalled and the list is fully drained, so playback finishes
            // after the last chunk.
            if (entry == null) {
                return null;
            }

            mUnconsumedBytes -= entry.mBytes.length;
            // 通知队列可添加数据
            mNotFull.signal();
            return entry.mBytes;
        } finally {
            mListLock.unlock();
        }
    }

    /**
     * Marks the end of input; waking the reader lets take return null once the remaining entries
     * are consumed.
     */
    void done() {
        mListLock.lock();
        try {
            mDone = true;
            mReadReady.signal();
            mNotFull.signal();
        } finally {
            mListLock.unlock();
        }
    }

    /**
     * Turns the unread byte count into a play time through the track; with nothing pending it
     * returns 0 without asking the track.
     */
    long getEstimatedBlockTimeMs() {
        long block = 0;
        int unconsumedBytes = mUnconsumedBytes;
        if (unconsumedBytes > 0) {
            block = mAudioTrack.getAudioLengthMs(unconsumedBytes);
        }
        return block;
    }

    /**
     * Appends a chunk, waiting while 1000 entries are queued; after stop the chunk is dropped
     * without being queued or counted.
     */
    void put(byte[] buffer) {
        mListLock.lock();

        try {
            while (mDataBufferList.size() >= MAX_ENTRY_NUMBER && !mStopped) {
                try {
                    mNotFull.await();
                } catch (InterruptedException ie) {
                }
            }
            if (mStopped) {
                return;
            }
            mDataBufferList.add(new ListEntry(buffer));
            mUnconsumedBytes += buffer.length;
            mReadReady.signal();
        } finally {
            mListLock.unlock();
        }
    }

    @Override
    public void run() {
        final UtteranceProgressDispatcher dispatcher = getDispatcher();

        // The start event is sent before the track is initialised, so a failed init produces a
        // start followed by an error.
        dispatcher.dispatchOnStart();
        // 初始化播放器,播放数据
        if (!mAudioTrack.init()) {
            dispatcher.dispatchOnError();
            return;
        }

        mAudioTrack.play();
        while (true) {
            byte[] buffer = take();
            if (buffer == null) {
                break;
            }

            mAudioTrack.write(buffer);

            // Suspension takes effect between chunks: after each write the loop sleeps in 100 ms
            // steps until resumed or stopped.
            while (mSuspended && !mStopped) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    // Do nothing
                }
            }

            if (mStopped) {
                break;
            }
        }

        // Runs on both the normal and the stopped exit, before the final callback.
        mAudioTrack.waitAndRelease();

        // mIsError is only set by stop, so a finish driven by done reports completion.
        if (mIsError) {
            dispatcher.dispatchOnError();
        } else {
            dispatcher.dispatchOnDone();
        }
    }

    @Override
    void stop(boolean isError) {
        // Clearing the list and signalling both conditions releases a blocked take or put; the
        // track itself is stopped after the lock is released.
        mListLock.lock();
        try {
            mStopped = true;
            mIsError = isError;
            // 队列置空
            mDataBufferList.clear();
            mReadReady.signal();
            mNotFull.signal();
        } finally {
            mListLock.unlock();
        }

        mAudioTrack.stop();
    }

    @Override
    void suspend() {
        // Pauses without taking the lock; continuous restarts the track only when this flag is
        // set.
        mSuspended = true;
        mAudioTrack.pause();
    }

    static final class ListEntry {

        final byte[] mBytes;

        ListEntry(byte[] bytes) {
            mBytes = bytes;
        }

    }

}
