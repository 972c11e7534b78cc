/*
 * Forwards the user's original utterance to a chat web service and reports the reply
 * asynchronously. prepare captures the text and rejects an empty one, and describe posts it with
 * this object as the listener and returns null. onResult or onFinish later sends the spoken reply
 * or the fallback.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.callback.ResultListener;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.entity.TLChatMessage;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.util.NumberParser;
import com.elvator.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

public class TulingChatIntent extends BaseIntent implements ResultListener {
    private String query;

    @Override
    public String describe(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_TULING_API_KEY");
        params.put("info", query);
        // The server base comes from a system property with a built-in default, and openapi/api is
        // appended to it.
        DeviceUtil2.httpPostWithHeaders(System.getProperty("com.elvator.tuling.server", "http://www.tuling123.com/") + "openapi/api", params, this);
        return null;
    }

    @Override
    public void onFinish() {
        VoiceRequestFactory.send(VoiceState.DONE, TextUtil.wrapColor(
                "\u6ca1\u542c\u61c2\u54e6\uff01", //没听懂哦
                "grey"));
    }

    @Override
    public void prepare(final SemanticResult sr) throws VoiceException {
        super.prepare(sr);
        query = sr.getOriginalText();
        if (!TextUtils.isEmpty(query)) {
            return;
        }
        throw new VoiceException("SpeakContent is empty !!");
    }

    @Override
    public void onResult(Object obj) {
        String stringResult = (String) obj;
        try {
            TLChatMessage chatMsg = JSON.parseObject(stringResult, TLChatMessage.class);

            // Only code 100000 with non-empty text is spoken and shown as a prompt; any other
            // code, empty text or malformed JSON sends the fallback from onFinish.
            if (chatMsg.getCode() == 100000
                    && !TextUtils.isEmpty(chatMsg.getText())) {
                NumberParser.speak(chatMsg.getText());
                VoiceRequestFactory.send(VoiceState.PROMPT, TextUtil.wrapColor(chatMsg.getText(), "#ff8a00"));
            } else {
                onFinish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFinish();
        }
    }
}
