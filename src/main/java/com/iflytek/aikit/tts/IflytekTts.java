/*
 * Wraps the AIKit speech-synthesis ability as a process-wide singleton that turns text into audio
 * delivered to a synthesis callback. init() starts a background thread that retries SDK
 * initialization every two seconds until the authorization listener reports success and sets
 * inited. startSynthesis opens the engine, ends any earlier session handle, starts a session with
 * voice parameters, writes the text, then blocks polling isSynthesizing. The SDK callbacks
 * onResult, onEvent and onError share this instance's fields: onResult forwards audio chunks with
 * the stored speed, while end, timeout and error clear the flag and report done or error to the
 * stored callback.
 */
package com.iflytek.aikit.tts;

import static com.iflytek.aikit.tts.Constant.SUCCESS_CODE;
import static com.iflytek.aikit.tts.Constant.XTTS_ID;

import android.text.TextUtils;
import android.util.Log;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.speakmanager.AbstractSynthesisCallback;
import com.iflytek.aikit.core.AiEvent;
import com.iflytek.aikit.core.AiHandle;
import com.iflytek.aikit.core.AiHelper;
import com.iflytek.aikit.core.AiListener;
import com.iflytek.aikit.core.AiRequest;
import com.iflytek.aikit.core.AiResponse;
import com.iflytek.aikit.core.BaseLibrary;

import java.io.File;
import java.util.List;

public class IflytekTts implements AiListener {

    private static final String TAG = "IflytekTts";

    /**
     * Set to true only by the authorization listener registered in init(); it ends the retry loop
     * and gates startSynthesis.
     */
    private boolean inited = false;
    private AiHandle aiHandle;
    /**
     * Volatile because SDK callbacks clear it while startSynthesis polls it in its wait loop.
     */
    private volatile boolean isSynthesizing;
    /**
     * Callback of the most recent startSynthesis call; every SDK callback reports to whichever
     * callback was stored last.
     */
    private AbstractSynthesisCallback mSynthesisCallback;
    /**
     * The speed argument of startSynthesis, kept so onResult can pass it along with each audio
     * chunk.
     */
    private float dmSpeed;

    private static final IflytekTts INSTANCE = new IflytekTts();

    public static IflytekTts getInstance() {
        return INSTANCE;
    }

    private IflytekTts() {
        isSynthesizing = false;
        // Registered once in the constructor so results for this ability reach this instance
        // before any session starts.
        AiHelper.getInst().registerListener(XTTS_ID, this);
    }

    public void init()
    {
        new Thread() {

            @Override
            public void run() {

                // Each pass registers a new authorization listener and calls init again, then
                // sleeps; the loop exits at the next check after a listener has set inited.
                while(true) {
                    if (inited)
                        break;

                    /*
                     * 在应用的目录下创建一个工作目录
                     */
                    File externalFilesDir =
                            PhoneApp.getAppContext().getExternalFilesDir("iflytekAikit");
                    // Falls back to a fixed path when getExternalFilesDir returns null, for
                    // example when external storage is unavailable.
                    if (externalFilesDir == null) {
                        externalFilesDir = new File("/sdcard/Android/data/com.elvator.phoneapp.kc/files/iflytekAikit");
                    }
                    if (!externalFilesDir.exists()) {
                        externalFilesDir.mkdirs();
                    }

                    /*
                     * 通用参数：APPID APIKey APISecret 为授权信息
                     * 通用参数：工作目录路径
                     * 通过 authInterval 参数来控制 AIKIT 更新授权文件的间隔时间，单位：毫秒
                     */
                    BaseLibrary.Params params = BaseLibrary.Params.builder()
                            .appId("YOUR_APP_ID")
                            .apiKey("YOUR_API_KEY")
                            .apiSecret("YOUR_API_SECRET")
                            .workDir(externalFilesDir.getAbsolutePath())
                            .iLogMaxCount(1)
                            .authInterval(1000 * 60 * 60 * 24 * 10)
                            .ability(XTTS_ID)
                            .build();
                /*
                 * 授权监听回调函数，其中会携带授权结果的错误码
                 */
                    AiHelper.getInst().registerListener((AiType, AiCode) -> {
                        Log.e("Util_", "引擎初始化状态 type == " + AiType + " && code == " + AiCode);
                        // Only SUCCESS_CODE (0) marks the SDK ready; any other code leaves the
                        // loop retrying.
                        if (AiCode == SUCCESS_CODE) {
                            inited = true;
                        }
                    });
                /*
                 * AIKIT 加载并初始化
                 */
                    AiHelper.getInst().init(PhoneApp.getAppContext(), params);

                    // The two-second pause gives the asynchronous authorization result time to
                    // arrive before inited is checked again.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }

        }.start();
    }

    @Override
    public void onError(int handleID, int eventID, String msg, Object o1) {
        Log.d(TAG, "onError=======msg:" + msg);
        // Clearing the flag releases the wait loop at the end of startSynthesis.
        isSynthesizing = false;
        mSynthesisCallback.error();
    }

    @Override
    public void onEvent(int handleID, int eventID, List eventData, Object usrContext) {
        String desc =null;

        /*
         * AiEvent.EVENT_START 事件处理
         * 表示引擎开始处理
         */
        if (eventID== AiEvent.EVENT_START.getValue()) {
            desc = "引擎计算开始";
        } /*
         * AiEvent.EVENT_PROGRESS 事件处理
         */
        else if (eventID== AiEvent.EVENT_PROGRESS.getValue()) {
            desc = "引擎计算中";
        } /*
         * AiEvent.EVENT_END 事件处理
         * 引擎正常结束
         */
        else if (eventID== AiEvent.EVENT_END.getValue()) {
            desc = "引擎计算结束";
            Log.d(TAG, desc);
            isSynthesizing = false;
            mSynthesisCallback.done();
            return;
        } /*
         * AiEvent.EVENT_TIMEOUT 事件处理
         * 引擎超时
         */
        else if (eventID== AiEvent.EVENT_TIMEOUT.getValue()) {
            desc = "引擎计算超时";
            Log.d(TAG, desc);
            isSynthesizing = false;
            mSynthesisCallback.error();
            return;
        }

        /*
         * 未定义事件处理
         */
        else {
            desc = "引擎未处理事件------event:" + eventID;
        }
        Log.d(TAG, desc);
    }

    @Override
    public void onResult(int handleID, List<AiResponse> outputData, Object usrContext) {

        Log.d(TAG, "引擎下发数据回调");
        /*
         * 判断数据是否为空
         */
        if (outputData == null || outputData.isEmpty()) {
            Log.d(TAG, "引擎下发的数据为null");
            return;
        }
        /*
         * 对输出结果进行处理
         */
        for (AiResponse response : outputData) {
            byte[] data = response.getValue();
            /*
             *  输出数据判断是否为空
             */
            if (data == null || data.length == 0) {
                continue;
            }
            // Callbacks flagged isForOther go through Dmsns1, others through Dmsns, both with
            // dmSpeed and the same fixed trailing arguments.
            if (mSynthesisCallback.isForOther()) {
                com.iflytek.tts.TtsService.Tts.Dmsns1(mSynthesisCallback, data, data.length, dmSpeed,
                        16000, 2, 1);
            } else {
                com.iflytek.tts.TtsService.Tts.Dmsns(mSynthesisCallback, data, data.length, dmSpeed,
                        16000, 2, 1);
            }
        }
    }

    public void release() {
        // Unloads the engine for this ability; the current session handle is not ended here.
        AiHelper.getInst().engineUnInit(XTTS_ID);
    }

    /**
     * Synchronized so one request runs at a time; it returns only after a callback clears
     * isSynthesizing or an early step fails. Note that tone is sent as the engine's speed
     * parameter, while speed is stored for onResult.
     */
    public synchronized void startSynthesis(String content, String speaker, int tone, float speed, int volume, int pitch, AbstractSynthesisCallback cb) {
        // Before init() has succeeded the request is rejected at once without touching the engine.
        if (!inited) {
            cb.error();
            return;
        }

        isSynthesizing = true;
        Log.d(TAG, "startSynthesis========content:" + content);
        int ret = AiHelper.getInst().engineInit(XTTS_ID);
        if (ret != 0) {
            Log.w(TAG,"open ivw error code ===> $ret");
            cb.error();
            return;
        }
        //  -----  释放旧的引擎句柄 ----
        if (aiHandle != null) {
            // Ends the previous session before opening a new one so only one handle is live.
            AiHelper.getInst().end(aiHandle);
        }
        /*
         *  -----  创建会话参数 -----
         */
        AiRequest.Builder paramBuilder = AiRequest.builder();
        /*
         * ------ 设置合成参数 ------
         */
        paramBuilder.param("rdn", 0);
        paramBuilder.param("reg", 0);
        paramBuilder.param("textEncoding", "UTF-8");
        paramBuilder.param("vcn", speaker);
        paramBuilder.param("pitch", pitch);
        paramBuilder.param("volume", volume);
        paramBuilder.param("speed", tone);
        // Language code 16 is chosen when the speaker is exactly "kim", 1 otherwise; a null
        // speaker gives 1.
        paramBuilder.param("language", TextUtils.equals(speaker, "kim") ? 16 : 1);

        // Stored before the session starts so callbacks arriving right after start use this
        // request's speed and callback.
        dmSpeed = speed;
        mSynthesisCallback = cb;
        /*
         * ------ 开启会话 ------
         */
        aiHandle = AiHelper.getInst().start(XTTS_ID, paramBuilder.build(), null);
        // A nonzero handle code means the session did not open, so no text is written.
        if (aiHandle.getCode() != 0) {
            Log.w(TAG,"启动会话失败");
            cb.error();
            return;
        }
        /*
         * ------ 写入文本数据 ------
         */
        AiRequest.Builder dataBuilder = AiRequest.builder();
        dataBuilder.text("text", content);
        // A nonzero return means the text was not accepted and no audio will follow.
        int err = AiHelper.getInst().write(dataBuilder.build(), aiHandle);
        if (err != 0) {
            Log.w(TAG,"合成写入数据失败");
            cb.error();
            return;
        } else {
            Log.w(TAG,"合成写入开始:"+content);
        }

        // 等待合成结束（由 onEvent / onError 复位标志）
        while (isSynthesizing) {
            // Polls every 10 ms until onEvent or onError clears the flag.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
