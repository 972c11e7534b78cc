/*
 * Handles call actions by preparing a phone call task from the stored semantic result, logging it
 * as formatted JSON, and sending it with the DONE state.
 */
package com.elvator.dmvoice.command;

import com.alibaba.fastjson.JSON;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.PhoneCallTask;
import com.elvator.support.Log;

public class DialHandler extends ActionHandler {
    @Override
    public String execute() {
        PhoneCallTask callTask = new PhoneCallTask();
        callTask.prepare(result);
        Log.d(JSON.toJSONString(callTask, true));
        VoiceRequestFactory.send(VoiceState.DONE, callTask);
        return null;
    }
}
