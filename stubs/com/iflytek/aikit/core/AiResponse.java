/*
 * Stands in for one output of a vendor on-device speech SDK (not served by any registry).
 */
package com.iflytek.aikit.core;

public class AiResponse {

    private final byte[] mValue;

    AiResponse(byte[] value) {
        mValue = value;
    }

    /** The output's bytes. */
    public byte[] getValue() {
        return mValue;
    }
}
