package com.google.android.marvin.talkback.controller;

/**
 * Darkens the screen (screen curtain) while the screen reader runs.
 */
public interface DimScreenController {

    /**
     * Whether the controller currently shows instructions to the user.
     */
    boolean isInstructionDisplayed();

    /**
     * Whether dimming is switched on in the settings.
     */
    boolean isDimmingEnabled();

    /**
     * Removes the dimming. silent: whether the change is announced.
     */
    void makeScreenBright(boolean silent);

    /**
     * Dims the screen. silent: whether the change is announced.
     */
    void makeScreenDim(boolean silent);

    /**
     * Removes whatever the controller shows; called when the service stops.
     */
    void shutdown();
}
