/*
 * Base class for voice intents. prepare stores the semantic result and its operation, and describe
 * then turns that result into a reply. dispatchKeyword sends the current result on to a web search
 * intent. Subclasses override prepare and describe, so prepare must run before describe for
 * operation to be set.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.command.ActionHandler;
import com.elvator.dmvoice.command.ContextTextProvider;
import com.elvator.dmvoice.command.VoiceCommandHandler;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.util.TextUtil;

public class BaseIntent implements ContextTextProvider {
    protected String operation;
    /**
     * Starts as an empty SemanticResult, so result is non-null even before prepare replaces it.
     */
    protected SemanticResult result = new SemanticResult();

    @Override
    public String describe(Context context) {
        // Any VoiceException from the generic handler goes to the dispatcher with this tag and the
        // result, and the method still returns null.
        String tag = SemanticDispatcher.getInstance().getConversationTag();
        ActionHandler handler = new VoiceCommandHandler();
        try {
            handler.handle(result);
        } catch (VoiceException e) {
            SemanticDispatcher.getInstance().handleException(e, tag, result);
        }
        return null;
    }

    protected String colorText(String text, String color) {
        return TextUtil.wrapColor(text, color);
    }

    public void prepare(final SemanticResult sr) throws VoiceException {
        Log.d("AIUI", "\n\n" + JSON.toJSONString(sr.slots) + "\n\n");
        result = sr;
        operation = result.getOperation();
    }

    public void dispatchKeyword(String keyword) {
        BaseIntent intent = new WebSearchSkill();
        try {
            // The keyword is written into this intent's own result object, which the search intent
            // then shares after prepare; a failure is only printed.
            result.setParam("keyword", keyword);
            intent.prepare(result);
            VoiceRequestFactory.send(VoiceState.DONE, intent);
        } catch (VoiceException e) {
            e.printStackTrace();
        }
    }
}
