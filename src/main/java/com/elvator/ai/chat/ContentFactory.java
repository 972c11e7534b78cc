/*
 * Builds JSON content parts for Message.ofContents: text parts, and image parts whose url is used
 * as given or made into a JPEG data URL.
 */
package com.elvator.ai.chat;

import com.alibaba.fastjson.JSONObject;

public class ContentFactory {
    public static final int FROM_ONLINE = 0;
    public static final int FROM_LOCAL = 1;

    public static JSONObject imageContent(int from, String base64Image) {
        final JSONObject json = new JSONObject();
        json.put("type", "image_url");
        JSONObject imageJson = new JSONObject();
        // Only FROM_ONLINE keeps the string as is. Any other value, not just FROM_LOCAL, prefixes
        // it, e.g. "abc" becomes "data:image/jpeg;base64,abc".
        if (FROM_ONLINE == from) {
            imageJson.put("url", base64Image);
        } else {
            imageJson.put("url", "data:image/jpeg;base64," + base64Image);
        }
        json.put("image_url", imageJson);
        return json;
    }

    public static JSONObject textContent(String text) {
        final JSONObject json = new JSONObject();
        json.put("type", "text");
        json.put("text", text);
        return json;
    }

}
