/*
 * One chat message with a role and a content that is either a plain string or JSON built from
 * content parts. The factories fix the role: of and ofContents give the user role, ofAssistant
 * assistant, ofSystem system, and ofNone leaves it null.
 */
package com.elvator.ai.chatgpt.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.ai.gpt.MessageRole;

import java.util.Arrays;

public class Message {
    /**
     * Typed Object so it can hold a String, a JSONArray of parts or a JSONObject; fastjson writes
     * these as a string, an array or an object.
     */
    private Object content;
    private String role;

    public Message() {
    }

    public Message(String role, Object content) {
        this.role = role;
        this.content = content;
    }

    public static Message of(String content) {
        return new Message(MessageRole.USER.getName(), content);
    }

    public static Message ofAssistant(String content) {
        return new Message(MessageRole.ASSISTANT.getName(), content);
    }

    public static Message ofContents(JSONObject... jsonObjectList) {
        JSONArray list = new JSONArray();
        // Parts keep their argument order, so ofContents(text, image) puts the text first.
        list.addAll(Arrays.asList(jsonObjectList));
        return new Message(MessageRole.USER.getName(), list);
    }

    public static Message ofNone(String content) {
        return new Message(null, content);
    }

    public static Message ofSystem(JSONObject jsonObject) {
        return new Message(MessageRole.SYSTEM.getName(), jsonObject);
    }

    /**
     * A String comes back unchanged; anything else, such as a part array, is returned as its JSON
     * text.
     */
    public String findContentStr() {
        if (content instanceof String) {
            return (String) content;
        } else {
            return JSON.toJSONString(content);
        }
    }

    public Object getContent() {
        return this.content;
    }

    public String getRole() {
        return this.role;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
