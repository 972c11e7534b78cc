/*
 * Multiplies by the display density and rounds: 10 dp at density 2.625 gives 26.
 */
package com.elvator.common;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class UnitUtil {

    public static int toPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
