/*
 * Keeps at most one waiting multi-turn action in a process-wide singleton. handleAnswer builds the
 * action from the model's JSON through the Action enum. start fills in context and the SIM count
 * asynchronously, and proceed then either speaks the next question and keeps the action waiting,
 * or clears it and performs it. handleInput gets each recognised utterance first: it either lets
 * the action choose locally, which re-enters proceed, or clears the action and sends the answer
 * back to the language model.
 */
package com.telvemex.soundrecorder.conversation;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;
import com.telvemex.soundrecorder.actions.Action;
import com.telvemex.soundrecorder.http.HttpMethods;

/**
 * Runs the dialogue of one MultiTurnAction: each missing detail is asked as an
 * UNDERSTANDERGRAMMAR prompt (spoken, then the answer is recorded), and the action is performed
 * once it has all it needs. Any DONE ends the dialogue (DMVoiceService stops it), so does a
 * new action the language model names.
 */
public class MultiTurnConversationHandler {
    private static final String TAG = "MultiTurnConversation";

    private static final MultiTurnConversationHandler instance = new MultiTurnConversationHandler();

    /**
     * The action whose question waits for an answer; null when no dialogue runs.
     */
    private MultiTurnAction action;

    public static MultiTurnConversationHandler getInstance() {
        return instance;
    }

    public boolean isMultiTurnConversationActive() {
        return action != null;
    }

    public void stopMultiTurnConversation() {
        action = null;
    }

    /**
     * Takes the language model's answer when it names a multi-turn action, and starts its
     * dialogue; false for any other answer.
     */
    public boolean handleAnswer(String answer) {
        MultiTurnAction multiTurnAction;
        try {
            JSONObject json = JSON.parseObject(answer);
            // A missing action key, or a name the enum does not know, throws. The catch turns any
            // such failure, or an answer that is not JSON, into false, so the caller dispatches
            // the answer another way.
            Action type = Action.valueOf(json.getString("action"));
            if (!MultiTurnAction.class.isAssignableFrom(type.getActionClass())) {
                return false;
            }
            multiTurnAction = (MultiTurnAction) json.toJavaObject(type.getActionClass());
            multiTurnAction.setAction(type);
        } catch (Exception e) {
            return false;
        }
        start(multiTurnAction);
        return true;
    }

    /**
     * Starts the dialogue of multiTurnAction once the phone app has counted the SIM cards.
     */
    public void start(final MultiTurnAction multiTurnAction) {
        // Clearing first means no question waits while the SIM count is fetched, so handleInput
        // does not take an utterance that arrives then.
        action = null;
        multiTurnAction.context = VoiceService.getContext();
        VoiceService.getInstance().refreshCardNumber(cards -> {
            // A result that is not an Integer counts as zero SIM cards.
            multiTurnAction.setSimCardNum(cards instanceof Integer ? (Integer) cards : 0);
            proceed(multiTurnAction);
        });
    }

    /**
     * Asks the next missing detail, or performs the action when nothing is missing.
     */
    private void proceed(MultiTurnAction multiTurnAction) {
        // getNextQuestion is asked only when information is missing. A null or empty question is
        // also treated as complete, so the action is performed.
        String question = multiTurnAction.hasEnoughInfo() ? null : multiTurnAction.getNextQuestion();
        if (Fusion.isEmpty(question)) {
            action = null;
            multiTurnAction.perform();
            return;
        }
        // Set before the prompt goes out, so the answer finds this action waiting.
        action = multiTurnAction;
        VoiceRequestFactory.send(VoiceState.UNDERSTANDERGRAMMAR, TextUtil.wrapColor(question, "#1c98fd"));
    }

    /**
     * Asks the pending question again, as when nothing was heard.
     */
    public void repeatQuestion() {
        MultiTurnAction current = action;
        if (current != null) {
            proceed(current);
        }
    }

    /**
     * Takes the user's answer to the pending question; false when no dialogue waits for it. A
     * choice the action makes itself is made here; any other answer goes back to the language
     * model as a whole request.
     */
    public boolean handleInput(String text) {
        MultiTurnAction current = action;
        if (current == null) {
            return false;
        }
        if (current instanceof LocalContactSelectionAction
                && ((LocalContactSelectionAction) current).needsLocalHandling()) {
            // When the answer chose nothing, the action stays waiting, and proceed asks again for
            // whatever is still missing.
            if (!((LocalContactSelectionAction) current).handleLocalInput(text)) {
                Log.d(TAG, "no choice in: " + text);
            }
            proceed(current);
            return true;
        }
        String request = current.formatQuestion(text);
        // formatQuestion is called while the action is still set. Clearing it before the request
        // means the model's reply starts fresh, either as a new action through handleAnswer or as
        // a plain dispatch. For example, if formatQuestion returns "", the raw text goes to the
        // model.
        action = null;
        HttpMethods.getInstance().requestModel(Fusion.isEmpty(request) ? text : request);
        return true;
    }
}
