/*
 * Defers audio track release on a fixed set of device models. There, release() only schedules the
 * real release 1500 ms later through a handler, and an init() arriving within that window cancels
 * it. That init reuses the live track after resetting its stopped flag and byte count. On other
 * models, init and release pass straight to BlockingAudioTrack. The handler reaches the track
 * through a weak-reference handler and releases via the private helper, so the deferring override
 * isn't re-entered.
 */
package com.elvator.phoneapp.speakmanager;

import android.os.Message;

import com.elvator.common.CommonUtils;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

public class LazyBlockingAudioTrack extends BlockingAudioTrack {

    private final DelayHandler delayHandler = new DelayHandler(this);

    /**
     * Computed once from the device name: a prefix match on one model and exact matches on two
     * others.
     */
    private final boolean isGiONEE_W900;

    public LazyBlockingAudioTrack(int streamType, int sampleRate, int format, int channelRate, float volume, float pan) {
        super(streamType, sampleRate, format, channelRate, volume, pan);

        String model = CommonUtils.getDeviceName();
        isGiONEE_W900 = model.startsWith("GiONEE_W900") || "ElvaTor_DM2017_msm8909".equals(model) || "ElvaTor_DM2018_msm8909".equals(model);
    }

    private void releaseAudioTrack() {
        super.release();
    }

    @Override
    public boolean init() {
        if (isGiONEE_W900) {
            // Cancel first so the pending delayed release can't free the track this call is about
            // to reuse.
            delayHandler.removeMessages(DelayHandler.RELEASE_MSG);

            synchronized (mAudioTrackLock) {
                if (mAudioTrack == null) {
                    // 手动release了audio track后
                    return super.init();
                }
                // Reusing the open track needs the same reset a fresh init gives: not stopped, no
                // bytes written.
                mStopped = false;
                mBytesWritten = 0;
                return true;
            }
        } else {
            return super.init();
        }
    }

    @Override
    protected void release() {
        if (isGiONEE_W900) {
            delayHandler.requestRelease();
        } else {
            releaseAudioTrack();
        }
    }

    private static class DelayHandler extends WeakReferenceHandler<LazyBlockingAudioTrack> {

        private static final long TIMEOUT = 1500;

        private static final int RELEASE_MSG = 1;

        public DelayHandler(LazyBlockingAudioTrack throttleLock) {
            super(throttleLock);
        }

        @Override
        protected void handleMessage(Message msg, LazyBlockingAudioTrack t) {
            switch (msg.what) {
                case RELEASE_MSG:
                    t.releaseAudioTrack();
                    break;
                default:
                    break;
            }
        }

        public void requestRelease() {
            final Message msg = obtainMessage(RELEASE_MSG);
            // Removing any queued release before sending restarts the 1500 ms window. Back-to-back
            // releases therefore free the track once, 1500 ms after the last one.
            removeMessages(RELEASE_MSG);
            sendMessageDelayed(msg, TIMEOUT);
        }
    }
}
