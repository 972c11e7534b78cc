/*
 * Static helper that passes an action string to TextUtils.isEmpty.
 */
package com.elvator.dmvoice.text;

import android.text.TextUtils;

public class TextHelper {

    public static void checkEmpty(String action) {

        TextUtils.isEmpty(action);

    }
}
