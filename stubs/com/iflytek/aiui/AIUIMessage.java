/*
 * Stands in for a command to the agent of a vendor cloud voice-interaction SDK (not served by any
 * registry).
 */
package com.iflytek.aiui;

public class AIUIMessage {

    private final int msgType;
    private final int arg1;
    private final int arg2;
    private final String params;
    private final byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }
}
