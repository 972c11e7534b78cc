/*
 * Speaks the current result's answer and reports it with VoiceState.DONE; execute returns null in
 * every case and does nothing when result is null.
 */
package com.elvator.dmvoice.answer;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.command.ActionHandler;
import com.elvator.util.NumberParser;

public class AnswerAction extends ActionHandler {

	@Override
	public String execute() {
		if (result == null) {
			return null;
		}
		
		NumberParser.speak(result.getAnswer());
		VoiceRequestFactory.send(VoiceState.DONE, result.getAnswer());
		return null;
	}

}
