/*
 * Stands in for the session events of a vendor on-device speech SDK (not served by any registry).
 */
package com.iflytek.aikit.core;

public enum AiEvent {
    EVENT_START(0),
    EVENT_END(1),
    EVENT_PROGRESS(2),
    EVENT_TIMEOUT(3);

    private final int mValue;

    AiEvent(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
