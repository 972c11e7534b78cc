/*
 * Base for tasks that need no cancel handling; subclasses supply the other three methods.
 */
package com.elvator.support.app;

/**
 * An {@link IAsyncTask} that does nothing when it is cancelled.
 */
public abstract class DefaultAsyncTask implements IAsyncTask {

    @Override
    public void onCanceled() {
    }
}
