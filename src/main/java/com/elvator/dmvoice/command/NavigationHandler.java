/*
 * Handles navigation actions by preparing a navigation skill from the stored semantic result and
 * sending it with the DONE state.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.NavigationSkill;

public class NavigationHandler extends ActionHandler {
    @Override
    public String execute() {
        NavigationSkill navigationTask = new NavigationSkill();
        navigationTask.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, navigationTask);
        return null;
    }
}
