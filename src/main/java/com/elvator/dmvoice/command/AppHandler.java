/*
 * Turns an app action into an app launch task: the stored semantic result is loaded with prepare
 * before the task is sent with the DONE state, and null is returned.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.AppLaunchTask;
import com.elvator.dmvoice.skill.BaseIntent;

public class AppHandler extends ActionHandler {
    @Override
    public String execute() {
        BaseIntent appLaunchTask = new AppLaunchTask();
        appLaunchTask.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, appLaunchTask);
        return null;
    }
}
