package com.telvemex.soundrecorder.speech;

/**
 * 语音转文本识别结果回调接口。
 * 被 {@link NaverRecognizer} 的 {@link NaverRecognizer#recognize(SpeechTextCallback)} 方法使用。
 */
public interface SpeechTextCallback {
    /** 识别成功 */
    void onResult(String text);
    /** 识别失败 */
    void onError(int errorCode, String errorMessage);
    /** 语音开始 */
    void onSpeechStart();
    /** 语音结束 */
    void onSpeechEnd();
}
