/*
 * Handles system command actions: a system setting command is prepared from the stored semantic
 * result, then sent with the DONE voice state; returns null.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.SystemSettingCommand;

public class SystemHandler extends ActionHandler {

    @Override
    public String execute() {
        SystemSettingCommand systemSettingCommand = new SystemSettingCommand();
        systemSettingCommand.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, systemSettingCommand);
        return null;
    }
}
