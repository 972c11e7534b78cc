/*
 * Stands in for the listener of a vendor cloud voice-interaction SDK (not served by any registry).
 */
package com.iflytek.aiui;

public interface AIUIListener {

    void onEvent(AIUIEvent event);
}
