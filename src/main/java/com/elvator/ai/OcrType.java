/*
 * Lists the kinds of AI recognition, with predicates that group the constants for callers.
 */
package com.elvator.ai;

import com.elvator.phoneapp.kc.R;

public enum OcrType {
	NAVEROCR(R.string.text_recognition),
	DESCRIBING_PICTURE(R.string.image_description), 
	FOCUS_DESCRIBING_PICTURE(R.string.manual_image_descri),
	FILE_PICTURE_DESCRIBING(R.string.manual_image_descri),
	;
	
	OcrType(int strId) {
	}
	
	public boolean isNotRecognition() {
		// True when the name lacks "RECOG"; none of the four constant names contains it, so it
		// returns true for each.
		return name().indexOf("RECOG") < 0;
	}
	
	public boolean isPictureDescribing() {
		// FILE_PICTURE_DESCRIBING is left out here although it shares its string id with
		// FOCUS_DESCRIBING_PICTURE.
		return this == DESCRIBING_PICTURE || this == FOCUS_DESCRIBING_PICTURE;
	}
	
	public boolean isVisualDescribing(){
		return this == DESCRIBING_PICTURE
				|| this == FOCUS_DESCRIBING_PICTURE;
	}
	
	public boolean isDescribingPicture(){
		return this == DESCRIBING_PICTURE;
	}
	
}
