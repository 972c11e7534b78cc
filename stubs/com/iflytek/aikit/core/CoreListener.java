/*
 * Stands in for the licence listener of a vendor on-device speech SDK (not served by any
 * registry): it hears the outcome of each licence check.
 */
package com.iflytek.aikit.core;

public interface CoreListener {

    /** The outcome of a licence check: code 0 when licensed, else the reason it failed. */
    void onAuthStateChange(int type, int code);
}
