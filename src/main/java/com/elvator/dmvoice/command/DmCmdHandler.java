/*
 * Handles custom device control actions: a device control intent is prepared from the stored
 * semantic result before it is sent with the DONE state; returns null.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.BaseIntent;
import com.elvator.dmvoice.skill.DeviceControlIntent;

public class DmCmdHandler extends ActionHandler {
    @Override
    public String execute() {
        BaseIntent controlCommand = new DeviceControlIntent();
        controlCommand.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, controlCommand);
        return null;
    }
}
