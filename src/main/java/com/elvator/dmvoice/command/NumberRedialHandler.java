/*
 * Handles number redial actions by preparing a call log command from the stored semantic result
 * and sending it with the DONE state.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.CallLogCommand;

public class NumberRedialHandler extends ActionHandler {
    @Override
    public String execute() {
        CallLogCommand numberRedialCommand = new CallLogCommand();
        numberRedialCommand.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, numberRedialCommand);
        return null;
    }
}
