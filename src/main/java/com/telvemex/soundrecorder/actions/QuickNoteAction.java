/*
 * Saves a dictated note by inserting note_content as the "content" column into a voice-note
 * content provider, then sends a PROMPT voice request with the note-completed string. Which
 * provider authority is used depends on whether a particular package is installed.
 */
package com.telvemex.soundrecorder.actions;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.elvator.common.CommonUtils;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;

import lombok.Data;

@Data
public class QuickNoteAction extends BaseAction {

	private String note_content;

	public static final String EXPECT_VOICE_NOTEPAD_KEY = "expect_voice_notepad";

	private Uri getVoiceNoteUri(Context context) {
		String prefix;
		if (!CommonUtils.isPackageInstalled(context, "com.elvator.toolbox.kc")) {
			prefix = "content://dmnote";
		} else {
			prefix = "content://dmnote1";
		}
		return Uri.parse(prefix + "/voicenote");
	}

	@Override
	public void perform() {
		Context context = VoiceService.getContext();
		String content = note_content;

		ContentValues contentValues = new ContentValues();
		contentValues.put("content", content);
		Uri voiceNoteUri = getVoiceNoteUri(context);
		// The Uri returned by insert is ignored, so the completion prompt below is sent whatever
		// the insert produced.
		context.getContentResolver().insert(voiceNoteUri, contentValues);

		VoiceRequestFactory.send(VoiceState.PROMPT, getString(StringRes.note_completed));

	}

}
