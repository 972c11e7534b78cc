/*
 * Handles countdown actions: a new countdown intent is prepared from the stored semantic result,
 * then sent with the DONE state; execute returns null.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.BaseIntent;
import com.elvator.dmvoice.skill.CountdownIntent;

public class CountdownHandler extends ActionHandler {
    @Override
    public String execute() {
        BaseIntent countdownCommand = new CountdownIntent();
        countdownCommand.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, countdownCommand);
        return null;
    }
}
