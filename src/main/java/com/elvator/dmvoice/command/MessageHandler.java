/*
 * Handles message actions by preparing an SMS skill from the stored semantic result and sending it
 * with the DONE state.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.SmsSkill;

public class MessageHandler extends ActionHandler {
    @Override
    public String execute() {
        SmsSkill smsTask = new SmsSkill();
        smsTask.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, smsTask);
        return null;
    }
}
