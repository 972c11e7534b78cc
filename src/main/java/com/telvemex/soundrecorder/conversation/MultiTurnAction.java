/*
 * Base of actions that collect missing details over several turns. MultiTurnConversationHandler
 * fills in context and the SIM count before it first asks hasEnoughInfo, and subclasses read the
 * count through findSimCardNum.
 */
package com.telvemex.soundrecorder.conversation;

import android.content.Context;
import android.util.Log;

import com.elvator.dmvoice.skill.DeviceUtil2;
import com.telvemex.soundrecorder.actions.BaseAction;

/**
 * An action that may lack details when the language model names it (whom to call, which SIM
 * card, a confirmation). MultiTurnConversationHandler asks getNextQuestion until hasEnoughInfo,
 * then performs it. The user's answer either goes to the action itself (see
 * LocalContactSelectionAction) or, rewritten by formatQuestion into a whole request, back to the
 * language model, whose new answer replaces this action.
 */
public abstract class MultiTurnAction extends BaseAction {

    /**
     * The voice assistant's context, set when the conversation starts.
     */
    protected transient Context context;

    /**
     * The number of SIM cards, as the phone app reported it when the conversation started.
     */
    private transient Integer simCardNum;

    /**
     * True when perform can run without asking anything more.
     */
    public abstract boolean hasEnoughInfo();

    /**
     * The question for the first missing detail, or null when nothing is missing.
     */
    protected abstract String getNextQuestion();

    /**
     * The user's answer to the last question, rewritten into a whole request for the language
     * model. Null or "" means the answer is sent as it is.
     */
    protected abstract String formatQuestion(String question);

    /**
     * Called by the handler, in its refreshCardNumber callback, before the first question.
     * findSimCardNum then returns the stored count without asking again.
     */
    void setSimCardNum(int simCardNum) {
        this.simCardNum = simCardNum;
    }

    /**
     * The number of SIM cards; asks the phone app when the conversation did not.
     */
    protected int findSimCardNum() {
        // The field is an Integer so that null can mean not yet known, apart from zero, which is
        // either a real count or the fallback below.
        if (simCardNum == null) {
            try {
                simCardNum = DeviceUtil2.clearCardNumber();
            } catch (Exception e) {
                Log.e("MultiTurnAction", "findSimCardNum", e);
                // A failed query counts as no SIM card and is stored, so it is not retried for
                // this action.
                simCardNum = 0;
            }
        }
        return simCardNum;
    }
}
