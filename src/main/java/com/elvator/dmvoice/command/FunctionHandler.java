/*
 * Handles other-function actions by preparing an app action handler from the stored semantic
 * result and sending it with the DONE state.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.AppActionHandler;

public class FunctionHandler extends ActionHandler {
    @Override
    public String execute() {
        AppActionHandler actionHandler = new AppActionHandler();
        actionHandler.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, actionHandler);
        return null;
    }
}
