/*
 * Turns binary data into Base64 text; NO_WRAP keeps line breaks out, so the result is a single
 * line.
 */
package com.elvator.ai;

import android.util.Base64;

/**
 * Base64 text of binary data on one line, as image data is sent to the recognition services.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
