/*
 * Stands in for LocationServices of Play services location, under the obfuscated name the code
 * uses (Play services are not on a public registry).
 */
package com.google.android.gms.location;

import android.content.Context;

public final class g_2 {

    private g_2() {
    }

    /** A fused location client for the context. */
    public static b_2 a(Context context) {
        return new b_2(context);
    }
}
