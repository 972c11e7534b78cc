/*
 * Single-method callback, usable as a lambda; it receives the chosen SyncFile and performs the
 * restore.
 */
package com.elvator.support.auth.syncv1;

/**
 * Restores the backup the user picked in a SyncFragment.
 */
public interface IOnRecoverHandler {
    void run(SyncFile file);
}
