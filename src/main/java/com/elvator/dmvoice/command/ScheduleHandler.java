/*
 * Handles reminder actions by preparing a schedule skill from the stored semantic result and
 * sending it with the DONE state; returns null.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.ScheduleSkill;

public class ScheduleHandler extends ActionHandler {

    @Override
    public String execute() {
        ScheduleSkill scheduleTask = new ScheduleSkill();
        scheduleTask.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, scheduleTask);
        return null;
    }
}
