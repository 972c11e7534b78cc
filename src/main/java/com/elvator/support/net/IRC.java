package com.elvator.support.net;

/**
 * Marks a dialog that runs an image recognition request over the network (RecognizeDialog).
 */
public interface IRC {
}
