/*
 * Wraps one process-wide SpeechRecognizer from the Naver speech client and forwards its events to
 * the SpeechTextCallback of the current recognition. recognize initialises the engine on demand,
 * resets the voice-activity flags and starts recognition with MANUAL end-point detection. onRecord
 * then feeds each audio frame to the Vad and posts stop once silence has lasted long enough. stop,
 * cancel and release all end a session. They differ in whether the callback is kept, whether
 * onSpeechEnd is sent and whether the engine is torn down. The recognizing flag drops overlapping
 * recognize calls. It is cleared on result, on error and on every stop path.
 */
package com.telvemex.soundrecorder.speech;

import android.os.SystemClock;
import android.util.Log;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.support.Fusion;
import com.konovalov.vad.Vad;
import com.konovalov.vad.VadConfig;
import com.naver.speech.clientapi.SpeechConfig;
import com.naver.speech.clientapi.SpeechRecognitionException;
import com.naver.speech.clientapi.SpeechRecognitionListener;
import com.naver.speech.clientapi.SpeechRecognitionResult;
import com.naver.speech.clientapi.SpeechRecognizer;

/**
 * 统一语音转文本对外入口，负责初始化、识别、VAD、停止和释放。
 */
public class NaverRecognizer implements SpeechRecognitionListener {

    private static final String TAG = NaverRecognizer.class.getSimpleName();

    private SpeechRecognizer mRecognizer;

    /**
     * Holder idiom: the instance is built on the first getInstance call, with the class-loading
     * guarantees the JVM gives to static initialisation.
     */
    private static class SingletonHolder {
        private static final NaverRecognizer INSTANCE = new NaverRecognizer();
    }

    public static NaverRecognizer getInstance() {
        return NaverRecognizer.SingletonHolder.INSTANCE;
    }

    private NaverRecognizer() {
        // 480-sample frames at 16 kHz are 30 ms each; VERY_AGGRESSIVE mode is the least willing to
        // label a frame as speech.
        final VadConfig.Builder builder = VadConfig.newBuilder();
        builder.setSampleRate(VadConfig.SampleRate.SAMPLE_RATE_16K);
        builder.setFrameSize(VadConfig.FrameSize.FRAME_SIZE_480);
        builder.setMode(VadConfig.Mode.VERY_AGGRESSIVE);
        VadConfig vadConfig = builder.build();
        this.vad = new Vad(vadConfig);
    }

    private SpeechTextCallback callback;
    private static final String API_KEY_ID = "YOUR_NAVER_CLIENT_ID";
    /**
     * Set when recognition starts, then moved to each frame judged as speech; elapsedRealtime
     * keeps counting in deep sleep and ignores wall-clock changes.
     */
    long time;
    boolean startVad = false;
    boolean vadTimeOut = false;
    /**
     * Becomes true once any speech frame is seen, switching the silence limit from the head value
     * to the tail value.
     */
    boolean vadHead = false;
    private boolean recognizing = false;
    private final Vad vad;
    /**
     * Timing from recognize: frames in the first 750 ms are not checked. With no speech, stop
     * comes 5000 ms after the start, not after VAD begins. Once speech is heard, 3000 ms of
     * silence after the last speech frame ends the session.
     */
    private static final long VAD_START_DELAY_MS = 750L;
    private static final long VAD_HEAD_ENDPOINT_MS = 5000L;
    private static final long VAD_TAIL_ENDPOINT_MS = 3000L;

    public synchronized void init() {
        // Repeated calls are no-ops once an engine exists.
        if (mRecognizer != null) {
            return;
        }
        try {
            mRecognizer = new SpeechRecognizer(VoiceService.getContext(), API_KEY_ID);
            this.mRecognizer.initialize();
            this.mRecognizer.setSpeechRecognitionListener(this);
        } catch (SpeechRecognitionException e) {
            Log.e(TAG, "init failed", e);
            // Leaving the field null makes the next recognize retry init.
            mRecognizer = null;
        }
    }

    public synchronized void recognize(SpeechTextCallback callback) {
        // The dropped call's callback never receives any event.
        if (recognizing) {
            Log.w(TAG, "recognize ignored: already recognizing");
            return;
        }
        if (mRecognizer == null) {
            init();
        }
        // Init failed; the error is reported synchronously with code 300.
        if (mRecognizer == null) {
            if (callback != null) {
                callback.onError(300, VoiceService.getContext().getString(StringRes.naver_engine_error));
            }
            return;
        }
        // Stored before the engine starts so that onReady and the frame events of this session
        // reach the new callback.
        this.callback = callback;
        try {
            // Flags and the start time are reset before audio flows, so frames from the new
            // session begin with the 750 ms delay window.
            recognizing = true;
            startVad = false;
            vadTimeOut = false;
            vadHead = false;
            time = SystemClock.elapsedRealtime();
            vad.start();
            // The speak_language resource must equal a LanguageType constant name, since valueOf
            // throws IllegalArgumentException for any other string.
            this.mRecognizer.recognize(new SpeechConfig(SpeechConfig.LanguageType.valueOf(VoiceService.getContext().getString(StringRes.speak_language)), SpeechConfig.EndPointDetectType.MANUAL));
        } catch (SpeechRecognitionException e) {
            recognizing = false;
            Log.e(TAG, "recognize failed", e);
            if (callback != null) {
                callback.onError(300, VoiceService.getContext().getString(StringRes.naver_engine_error));
            }
        }
    }

    @Override
    public void onReady() {
        // A local copy, because these listener methods are not synchronized and cancel or release
        // may null the field between the check and the call.
        SpeechTextCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onSpeechStart();
        }
    }

    @Override
    public void onEndPointDetected() {
    }

    @Override
    public void onInactive() {
        Log.d(TAG, "Event occurred : Inactive");
    }

    @Override
    public void onPartialResult(String s) {
    }

    @Override
    public void onRecord(short[] data) {
        // Latched by a timeout or by any stop path, so stop is posted at most once per session.
        if (vadTimeOut) {
            return;
        }
        if (startVad) {
            if (vad.isSpeech(data)) {
                vadHead = true;
                time = SystemClock.elapsedRealtime();
            } else {
                long elapsed = SystemClock.elapsedRealtime() - time;
                // For example, after speech, a silent frame 3000 ms past the last speech frame
                // triggers the stop; before any speech the limit is 5000 ms from the start.
                if (elapsed >= (vadHead ? VAD_TAIL_ENDPOINT_MS : VAD_HEAD_ENDPOINT_MS)) {
                    vadTimeOut = true;
                    // Posted to the service handler, so stop runs later on that handler's thread
                    // rather than inside this frame callback.
                    VoiceService.getInstance().getHandler().post(this::stop);
                }
            }
        } else {
            // 延迟一段时间后才开始 VAD 检测
            if (SystemClock.elapsedRealtime() - time >= VAD_START_DELAY_MS) {
                startVad = true;
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // Clearing the flag allows a new recognize call.
        recognizing = false;
        SpeechTextCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onError(errorCode, VoiceService.getContext().getString(StringRes.naver_engine_error));
        }
    }

    @Override
    public void onResult(SpeechRecognitionResult result) {
        recognizing = false;
        Log.d(TAG, "Partial onResult!! (" + result.getResults() + ")");
        // Only the first candidate is passed on; none gives "".
        if (callback != null) {
            callback.onResult(Fusion.isEmpty(result.getResults()) ? "" : result.getResults().get(0));
        }
    }

    @Override
    public void onEndPointDetectTypeSelected(SpeechConfig.EndPointDetectType epdType) {
    }

    /**
     * Unlike stop, the callback is detached before the engine stops, so a result or error arriving
     * later reaches nobody; onSpeechEnd is still delivered once.
     */
    public synchronized void cancel() {
        recognizing = false;
        vadTimeOut = true;
        vad.stop();
        SpeechTextCallback currentCallback = callback;
        callback = null;
        if (currentCallback != null) {
            currentCallback.onSpeechEnd();
        }
        if (mRecognizer != null) {
            try {
                // Engine failures are only logged, because the session state above is already
                // reset.
                this.mRecognizer.stop();
            } catch (Exception e) {
                Log.e(TAG, "cancel stop failed", e);
            }
        }
    }

    /**
     * Keeps the callback, so the final result can still arrive through onResult after onSpeechEnd.
     */
    public synchronized void stop() {
        recognizing = false;
        vadTimeOut = true;
        vad.stop();
        SpeechTextCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onSpeechEnd();
        }
        if (mRecognizer != null) {
            try {
                this.mRecognizer.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop failed", e);
            }
        }
    }

    /**
     * Drops the callback without onSpeechEnd, then stops, cancels and releases the engine. Setting
     * the field to null makes the next recognize build a new one, while the same Vad is restarted
     * there.
     */
    public synchronized void release() {
        recognizing = false;
        vadTimeOut = true;
        vad.stop();
        callback = null;
        if (mRecognizer != null) {
            try {
                this.mRecognizer.stop();
            } catch (Exception e) {
                Log.e(TAG, "release stop failed", e);
            }
            try {
                this.mRecognizer.cancel();
                this.mRecognizer.release();
            } catch (Exception e) {
                Log.e(TAG, "release failed", e);
            }
            mRecognizer = null;
        }
    }
}
