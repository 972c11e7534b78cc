/*
 * Handles contact actions by preparing a new contact intent from the stored semantic result and
 * sending it with the DONE voice state; returns null.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.ContactIntent;

public class ContactsHandler extends ActionHandler {
    @Override
    public String execute() {
        ContactIntent contactIntent = new ContactIntent();
        contactIntent.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, contactIntent);
        return null;
    }
}
