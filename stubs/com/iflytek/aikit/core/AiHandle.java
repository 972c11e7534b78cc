/*
 * Stands in for a session handle of a vendor on-device speech SDK (not served by any registry).
 */
package com.iflytek.aikit.core;

public class AiHandle {

    private final int mCode;

    AiHandle(int code) {
        mCode = code;
    }

    /** 0 when the session started, else why it did not. */
    public int getCode() {
        return mCode;
    }
}
