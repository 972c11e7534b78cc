/*
 * Single-method callback, usable as a lambda; the implementation decides how the given kind is
 * backed up.
 */
package com.elvator.support.auth.syncv1;

/**
 * Makes and uploads a new backup of the given kind, asked for from a SyncFragment.
 */
public interface IOnBackupHandler {
    void run(SyncType type);
}
