/*
 * Stands in for an event from the agent of a vendor cloud voice-interaction SDK (not served by
 * any registry).
 */
package com.iflytek.aiui;

import android.os.Bundle;

public class AIUIEvent {

    public int eventType;
    public int arg1;
    public int arg2;
    public String info;
    public Bundle data;

    AIUIEvent() {
    }
}
