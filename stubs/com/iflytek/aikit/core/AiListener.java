/*
 * Stands in for the session listener of a vendor on-device speech SDK (not served by any
 * registry).
 */
package com.iflytek.aikit.core;

import java.util.List;

public interface AiListener {

    /** Output of a session, such as synthesized audio. */
    void onResult(int handleID, List<AiResponse> outputData, Object usrContext);

    /** A session event; eventID is one of the AiEvent values. */
    void onEvent(int handleID, int eventID, List eventData, Object usrContext);

    /** A session failed. */
    void onError(int handleID, int errorCode, String msg, Object usrContext);
}
