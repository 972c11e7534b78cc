/*
 * Handles account and notepad actions by loading the stored semantic result into a new accounting
 * skill and sending it with the DONE voice state; always returns null.
 */
package com.elvator.dmvoice.command;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.skill.AccountingSkill;

public class AccountHandler extends ActionHandler {
    @Override
    public String execute() {
        AccountingSkill accountingTask = new AccountingSkill();
        accountingTask.prepare(result);
        VoiceRequestFactory.send(VoiceState.DONE, accountingTask);
        return null;
    }
}
