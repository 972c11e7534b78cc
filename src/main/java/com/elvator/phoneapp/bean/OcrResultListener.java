/*
 * Single-method callback, so a lambda can implement it.
 */
package com.elvator.phoneapp.bean;

/**
 * Receives the text recognised in a screen area.
 */
public interface OcrResultListener {
    void onResult(String text);
}
