/*
 * Callback contract for speaking text with reset flag, voice state and orignalText.
 */
package com.elvator.dmvoice.callback;

import com.elvator.dmvoice.VoiceState;

public interface SpeakCallback {
	void onSpeak(final String text, final Boolean reset, final VoiceState voiceState, final String orignalText);
}
