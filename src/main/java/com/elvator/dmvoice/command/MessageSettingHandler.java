/*
 * Handles message operation actions: a message record skill is prepared from the stored semantic
 * result, then sent with the DONE voice state, and null is returned.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.BaseIntent;
import com.elvator.dmvoice.skill.MessageRecordSkill;

public class MessageSettingHandler extends ActionHandler {
    @Override
    public String execute() {
        BaseIntent messageCommand = new MessageRecordSkill();
        messageCommand.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, messageCommand);
        return null;
    }
}
