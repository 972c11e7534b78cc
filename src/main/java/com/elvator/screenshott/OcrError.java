/*
 * Lists the ways a recognition can fail and speaks a matching message. NETWORK_ERROR and any other
 * value share the recognition error string.
 */
package com.elvator.screenshott;

import com.elvator.ai.OcrType;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

public enum OcrError {
	NETWORK_ERROR,
	RESULT_EMPTY;
	
	public static void showError(OcrError result, OcrType type) {
		int resId;
		switch (result) {
		case RESULT_EMPTY:
			resId = R.string.ocr_result_empty;
			break;
		case NETWORK_ERROR:
		default:
			resId = R.string.recognition_error;
			break;
		}
		SpeakServiceForApp.speakNow(PhoneApp.instance.getString(resId));
	}
}
