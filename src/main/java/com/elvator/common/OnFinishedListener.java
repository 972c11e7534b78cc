/*
 * Callback interface for the end of one speech task.
 */
package com.elvator.common;

/**
 * Told when a speech task ends: its id, and 0 when it was spoken to the end (any other value
 * when it was stopped or failed).
 */
public interface OnFinishedListener {
    void onFinished(int taskId, int errcode);
}
