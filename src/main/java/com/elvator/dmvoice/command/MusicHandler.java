/*
 * Prepares a music action handler from the stored result, then hands it to sendDone as both its
 * second and third argument.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.skill.MusicActionHandler;

public class MusicHandler extends ActionHandler {
    @Override
    public String execute() {
        MusicActionHandler musicTask = new MusicActionHandler();
        musicTask.prepare(result);
        VoiceRequestFactory.sendDone(true, musicTask, musicTask, null);
        return null;
    }
}
