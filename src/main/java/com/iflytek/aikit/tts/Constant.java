package com.iflytek.aikit.tts;

/**
 * Ability id and result codes shared by the synthesis wrapper.
 */
public class Constant {

    /**
     * 语音合成能力 id
     */
    public final static String XTTS_ID = "e2e44feff";

    /**
     * no error
     */
    public final static int SUCCESS_CODE = 0;

    /**
     * custom error value
     */
    public final static int CUSTOM_UNKNOWN_CODE = -1000;
}
