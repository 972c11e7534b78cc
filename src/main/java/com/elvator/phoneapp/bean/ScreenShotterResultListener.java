/*
 * Single-method callback taking the bitmap, so a lambda can implement it.
 */
package com.elvator.phoneapp.bean;

import android.graphics.Bitmap;

/**
 * Receives a captured screen image instead of having it recognised.
 */
public interface ScreenShotterResultListener {
    void onResult(Bitmap bitmap);
}
