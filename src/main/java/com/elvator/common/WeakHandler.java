/*
 * Subclasses may extend this name instead; it adds nothing.
 */
package com.elvator.common;

/**
 * Another name of WeakReferenceHandler.
 */
public abstract class WeakHandler<T> extends WeakReferenceHandler<T> {

    public WeakHandler(T parent) {
        super(parent);
    }
}
