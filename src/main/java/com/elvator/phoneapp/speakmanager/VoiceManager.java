/*
 * Plays queued speech on a dedicated high-priority HandlerThread. speak interrupts entries
 * according to the queue type, adds a VoiceEntry to mPendingEntries and posts a message tagged
 * with that queue type. The message's runnable claims the entry, holds the wake lock and audio
 * focus, and plays items in order until they run out or one is stopped. It then reports the
 * callback, may release focus and may start automatic translation. stop and interruptCurrentSpeak
 * cancel pending entries and stop the current item. mPendingEntries is guarded by the manager's
 * lock and the current entry and item by SynthHandler's lock; initCurrentEntry takes the handler
 * lock, then the manager lock.
 */
package com.elvator.phoneapp.speakmanager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.MyAccessibilityService;
import com.iflytek.tts.TtsService.Tts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceManager {

    /**
     * Entries queued but not yet started; an entry leaves either when playback claims it or when
     * it is cancelled.
     */
    private final List<VoiceEntry> mPendingEntries = new ArrayList<>();
    final HandlerThread mSyncThread;
    final SynthHandler mSynthHandler;
    private final PowerManager mPowerManager;
    private final PowerManager.WakeLock mWakeLock;

    /**
     * 是否按设置中的音频焦点配置决定是否获取音频焦点
     */
    private boolean isAudioFocusByConfig = true;
    /**
     * True between a focus request in tryToGetAudioFocus and the release in giveUpAudioFocus.
     */
    private boolean needAudioFocus = false;
    private final AudioPlaybackHandler mAudioPlaybackHandler;
    /**
     * Static, so it is shared by every instance; holds the elapsedRealtime of the latest playback
     * end.
     */
    private static long lastSpeakEndTime;

    public VoiceManager(Context context, String tag) {
        this(context, tag, ADmSpeechItem.getStreamType());
    }

    protected VoiceManager(Context context, String tag, int streamType) {
        this(context, tag, streamType, 1);
    }

    /**
     * The shorter constructors pass 1, the value of PowerManager.PARTIAL_WAKE_LOCK; the thread,
     * handler and playback handler are started here and live until onDestroy.
     */
    protected VoiceManager(Context context, String tag, int streamType, int wakeLockFlags) {
        mSyncThread = new HandlerThread(tag);
        mSyncThread.setPriority(Thread.MAX_PRIORITY);
        mSyncThread.start();
        mSynthHandler = new SynthHandler(mSyncThread.getLooper());
        mAudioPlaybackHandler = new AudioPlaybackHandler(
                streamType, 16000, 2, 1,
                1.0f, 0.0f);
        mAudioPlaybackHandler.start();
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(wakeLockFlags, "VoiceManager");
    }

    public static long getLastSpeakEndTime() {
        return lastSpeakEndTime;
    }

    /**
     * Mode 0 cancels every pending entry and message; mode 1 only those of type -1; modes 2 and 3
     * those of types -1, 1 and 2; other modes do nothing. Each cancelled entry reports onFinished
     * with the given reason. Handler tokens are matched by identity, and these small boxed
     * Integers come from the Integer cache, so they equal the message obj. Messages left behind,
     * such as type -1 messages in modes 2 and 3, find their entry gone and do nothing.
     */
    private synchronized void removePendingEntriesByQueueType(int queueMode, int reason) {
        switch (queueMode) {
            case 0:
                mSynthHandler.removeCallbacksAndMessages(null);
                for (VoiceEntry entry : mPendingEntries) {
                    if (entry == null) {
                        continue;
                    }
                    entry.onFinished(reason);
                }
                mPendingEntries.clear();
                break;
            case 1:
                mSynthHandler.removeCallbacksAndMessages(-1);
                Iterator<VoiceEntry> iterator1 = mPendingEntries.iterator();
                while (iterator1.hasNext()) {
                    VoiceEntry entry = iterator1.next();
                    if (entry == null) {
                        continue;
                    }
                    if (entry.mQueueType != -1) {
                        continue;
                    }
                    entry.onFinished(reason);
                    iterator1.remove();
                }
                break;
            case 2:
            case 3:
                mSynthHandler.removeCallbacksAndMessages(1);
                mSynthHandler.removeCallbacksAndMessages(2);
                Iterator<VoiceEntry> iterator2 = mPendingEntries.iterator();
                while (iterator2.hasNext()) {
                    VoiceEntry entry = iterator2.next();
                    if (entry == null) {
                        continue;
                    }
                    if (entry.mQueueType == -1
                            || entry.mQueueType == 1
                            || entry.mQueueType == 2) {
                        entry.onFinished(reason);
                        iterator2.remove();
                    }
                }
                break;
        }
    }

    public AudioPlaybackHandler getAudioPlaybackHandler() {
        return mAudioPlaybackHandler;
    }

    void giveUpAudioFocus() {
        needAudioFocus = false;
        AudioFocusHelper.getInstance().abandonFocus();
    }

    public void interruptCurrentSpeak(int queueMode) {
        removePendingEntriesByQueueType(queueMode, 1);
        mSynthHandler.removeCurrentEntryByQueueType(queueMode, 1);
    }

    public boolean isNeedAudioFocus() {
        return needAudioFocus;
    }

    public boolean isSpeaking() {
        return mSynthHandler.isSpeaking();
    }

    /**
     * The looper is quit first, then stop(2, 2) clears the queue and stops the current item with
     * reason 2.
     */
    public void onDestroy() {
        mSynthHandler.getLooper().quit();
        stop(2, 2);
    }

    public void setAudioFocusByConfig(boolean isAudioFocusByConfig) {
        this.isAudioFocusByConfig = isAudioFocusByConfig;
    }

    /**
     * Returns false when the accessibility service reports the key handled; nothing is queued in
     * that case. Otherwise it returns whether the message was posted.
     */
    public boolean speak(int utteranceId, List<ASpeechItem> items, int queueType, ISpeakCallback callback) {
        interruptCurrentSpeak(queueType);
        TranslateManager.getInstance().cancelTranslateTask();
        MyAccessibilityService instance = MyAccessibilityService.instance;
        if (instance != null && instance.isKeyHandled()) {
            // An entry stopped above with reason 1 kept audio focus, but no entry follows it here.
            synchronized (mSynthHandler) {
                if (mSynthHandler.mStopReason == 1) {
                    giveUpAudioFocus();
                }
            }
            return false;
        }
        VoiceEntry entry = new VoiceEntry(utteranceId, queueType, items, callback);
        synchronized (this) {
            // The entry must be in the list before the message runs, because initCurrentEntry
            // plays only entries it can remove from it.
            mPendingEntries.add(entry);
        }
        return mSynthHandler.enqueue(entry);
    }

    /**
     * 停止播报
     *
     * @param stopCategory 1-只停止当前播报，2-同时清空待播报队列，其他值不做处理
     * @param stopReason 停止播报的原因
     * @return 是否停止了当前播报条目
     */
    public boolean stop(int stopCategory, int stopReason) {
        // Tts.Dm_c() picks mode 2 or 0 for the current entry: 0 stops any current entry, 2 only
        // types 1 and 2 (type -1 is always stopped, but returns false).
        int mCurrentQueueType = Tts.Dm_c() ? 2 : 0;
        boolean result = false;
        switch (stopCategory) {
            case 2:
                removePendingEntriesByQueueType(0, stopReason);
            // Case 2 deliberately falls through: clear the queue, then stop the current item.
            case 1:
                result = mSynthHandler.removeCurrentEntryByQueueType(mCurrentQueueType, stopReason);
                break;
            default:
                break;
        }
        return result;
    }

    public void suspendContinuousSpeaking() {
        mSynthHandler.suspendContinuousSpeaking();
    }

    void tryToGetAudioFocus() {
        // 如果没有使用配置中的音频焦点配置，则一直获取音频焦点
        // 否则使用设置中的配置，如果设置中没有使用音频焦点配置，则不需要再获取音频焦点
        if (isAudioFocusByConfig && !Config.getInstance().GBool("UseAudioFocus", true)) {
            return;
        }
        needAudioFocus = true;
        AudioFocusHelper.getInstance().requestFocus();
    }

    /**
     * 语音队列消息处理器，消息对象为语音条目的语音队列类型
     */
    private final class SynthHandler extends Handler {

        /**
         * Set when playback claims an entry, cleared when it finishes; mCurrentItem is the item
         * playing now.
         */
        private VoiceEntry mCurrentEntry = null;
        private ASpeechItem mCurrentItem;
        /**
         * Reset to 0 when an entry starts and set by removeCurrentEntryByQueueType; after playback
         * it decides the callback reason and whether focus is kept.
         */
        private int mStopReason;

        public SynthHandler(Looper looper) {
            super(looper);
        }

        private synchronized void clearCurrentEntry() {
            mCurrentItem = null;
            mCurrentEntry = null;
        }

        /**
         * Each call removes the next item from the entry's list; null once the list is empty or no
         * entry is current.
         */
        private synchronized ASpeechItem getCurrentItem() {
            if (mCurrentEntry != null) {
                mCurrentItem = mCurrentEntry.dequeue();
            } else {
                mCurrentItem = null;
            }
            return mCurrentItem;
        }

        /**
         * Returns null for an entry already cancelled from mPendingEntries, which makes its
         * message a no-op.
         */
        private synchronized ASpeechItem initCurrentEntry(VoiceEntry entry) {
            ASpeechItem item = null;
            synchronized (VoiceManager.this) {
                if (VoiceManager.this.mPendingEntries.remove(entry)) {
                    mCurrentEntry = entry;
                    mStopReason = 0;
                    item = getCurrentItem();
                }
                return item;
            }
        }

        /**
         * Mode 0 always matches, modes 2 and 3 match current types 1 and 2, and a type -1 entry is
         * stopped under any mode but still returns false. With no playing item, for example
         * between items, it returns false and leaves the stop reason unchanged. The playback loop
         * relies on the stopped item's mStopped flag to break out.
         */
        private synchronized boolean removeCurrentEntryByQueueType(int queueType, int stopReason) {
            if (mCurrentEntry == null) {
                return false;
            }

            int currentEntryQueueType = mCurrentEntry.mQueueType;
            boolean result;
            switch (queueType) {
                case 0:
                    result = true;
                    break;
                case 2:
                case 3:
                    result = currentEntryQueueType == 2
                            || currentEntryQueueType == 1;
                    break;
                default:
                    result = false;
                    break;
            }

            if (result || currentEntryQueueType == -1) {
                if (mCurrentItem == null) {
                    return false;
                }
                mStopReason = stopReason;
                try {
                    mCurrentItem.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCurrentItem = null;
            }
            return result;
        }

        public boolean enqueue(VoiceEntry entry) {
            // The runnable runs on the synth thread; obj is set to the queue type below so
            // removeCallbacksAndMessages can drop the message by type.
            Message mMessage = Message.obtain(this, () -> {
                ASpeechItem mSpeechItem = initCurrentEntry(entry);
                if (mSpeechItem == null) {
                    return;
                }

                try {
                    // Acquired without a timeout and released in the finally below; lock
                    // exceptions are ignored.
                    mWakeLock.acquire();
                } catch (Exception e) {
                }

                String speakText = null;
                try {
                    tryToGetAudioFocus();
                    while (mSpeechItem != null) {
                        speakText = mSpeechItem.mContent;
                        mSpeechItem.play();
                        if (mSpeechItem.mStopped) {
                            break;
                        }
                        mSpeechItem = getCurrentItem();
                    }
                    // The loop ends with a non-null item only through the stop break, so a stopped
                    // entry reports mStopReason and a natural finish reports 0.
                    entry.onFinished(mSpeechItem != null ? mStopReason : 0);
                    clearCurrentEntry();
                    // Reason 1 means a new speak call interrupted this entry, so focus is kept for
                    // it; speak releases focus itself if nothing ends up queued.
                    if (mStopReason != 1) {
                        giveUpAudioFocus();
                    }
                    // 播报正常结束后尝试自动翻译
                    try {
                        // Runs only after a natural finish, and only if the last item's text is
                        // non-empty once tags such as "[p500]" (bracket, one lowercase letter,
                        // digits) are removed: "[p500]" alone gives no translation.
                        if (mSpeechItem == null && speakText != null
                                && !TextUtils.isEmpty(speakText.replaceAll("(\\[[a-z]\\d+\\])", ""))) {
                            TranslateManager.getInstance().startTranslate(true);
                        }
                    } catch (Throwable e) {
                    }
                } finally {
                    // Recorded even if playback threw.
                    lastSpeakEndTime = SystemClock.elapsedRealtime();
                    try {
                        mWakeLock.release();
                    } catch (Exception e) {
                    }
                }
            });
            mMessage.obj = entry.mQueueType;
            return sendMessage(mMessage);
        }

        /**
         * 是否正在播报中
         *
         * @return true-正在播报，false-未播报或播报已经结束
         */
        public synchronized boolean isSpeaking() {
            // Counts a current entry unless its type is -1, plus any pending entry of any type.
            return (mCurrentEntry != null && mCurrentEntry.mQueueType != -1)
                    || !mPendingEntries.isEmpty();
        }

        /**
         * 暂停或继续持续播放
         *
         * @return true-暂停或继续播放，false-什么都不做
         */
        public synchronized boolean suspendContinuousSpeaking() {
            boolean result;
            // Refuses when nothing is playing or when the current entry or item has type 3 or -1;
            // otherwise it toggles between suspend and continue.
            if (mCurrentEntry == null || mCurrentItem == null
                    || (mCurrentEntry.mQueueType == 3)
                    || (mCurrentItem.mQueueType == 3)
                    || (mCurrentEntry.mQueueType == -1)) {
                result = false;
            } else {
                if (mCurrentItem.isSuspended()) {
                    mCurrentItem.continuous();
                } else {
                    mCurrentItem.suspend();
                }
                result = true;
            }
            return result;
        }
    }

    /**
     * 语音条目，放入待播报队列，播放时再从中依次取出语音内容播放
     */
    private static class VoiceEntry {
        public final int mUtteranceId;    //播报id
        public final int mQueueType;    //语音队列类型
        public final List<ASpeechItem> mItems;    //语音条目列表
        public final ISpeakCallback mSpeakCallback;

        /**
         * 构造器
         *
         * @param uid    语音条目id
         * @param type   语音队列类型
         * @param cb     语音播报结果回调
         * @param items  语音条目列表（可能由多个待播报内容组成）
         */
        public VoiceEntry(int uid, int type, List<ASpeechItem> items, ISpeakCallback cb) {
            this.mUtteranceId = uid;
            this.mQueueType = type;
            this.mItems = items;
            this.mSpeakCallback = cb;
        }

        /**
         * 从语音条目队列中取出最先的一个语音条目
         *
         * @return 对应的语音条目对象，待进行具体的播报
         */
        public ASpeechItem dequeue() {
            // Removes from the same list object passed to the constructor, so the caller's list is
            // consumed as playback advances.
            if (mItems.isEmpty()) {
                return null;
            }
            return mItems.remove(0);
        }

        /**
         * 返回相应的播报回调结果
         *
         * @param reason 结束原因
         */
        public void onFinished(int reason) {
            // A null callback is skipped; a RemoteException is only printed, so playback
            // continues.
            if (mSpeakCallback != null) {
                try {
                    mSpeakCallback.onFinished(mUtteranceId, reason);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
