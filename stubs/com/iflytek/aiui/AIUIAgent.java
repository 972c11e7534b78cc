/*
 * Stands in for the agent of a vendor cloud voice-interaction SDK (not served by any registry).
 * The vendor's service is not part of this build, so the agent takes commands and answers none.
 */
package com.iflytek.aiui;

public class AIUIAgent {

    AIUIAgent() {
    }

    /** Sends a command to the service. There is no service, so nothing comes back. */
    public void sendMessage(AIUIMessage message) {
    }
}
