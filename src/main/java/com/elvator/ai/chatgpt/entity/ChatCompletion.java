/*
 * Request body for a chat completion, which ChatApiService serializes with fastjson. fastjson
 * takes the JSON key names from the getters, so the snake_case field names are the keys that get
 * sent. ChatApiService sets only model, messages and stream. The other keys keep the defaults
 * below, and fastjson by default leaves out the ones that are null.
 */
package com.elvator.ai.chatgpt.entity;

import com.elvator.ai.gpt.ChatModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChatCompletion implements Serializable {
    /**
     * Primitive doubles are always serialized, so frequency_penalty and presence_penalty go out as
     * 0.0 unless set.
     */
    private double frequency_penalty;
    private Map logit_bias;
    private Integer max_completion_tokens;

    private List<Message> messages;
    /**
     * Default only; ChatApiService overwrites it with its own model on every request.
     */
    private String model = ChatModel.GPT_3_5_TURBO.getName();
    /**
     * One choice per request, matching ChatApiService, which reads only the first choice.
     */
    private Integer n = 1;
    private double presence_penalty;

    private List<String> stop;
    private boolean stream = false;
    /**
     * temperature and top_p both default to 0.9 and are always sent, being primitives.
     */
    private double temperature = 0.9;
    private double top_p = 0.9;
    private String user;

    public double getFrequency_penalty() {
        return frequency_penalty;
    }

    public Map getLogit_bias() {
        return logit_bias;
    }

    public Integer getMax_completion_tokens() {
        return max_completion_tokens;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getModel() {
        return model;
    }

    public Integer getN() {
        return n;
    }

    public double getPresence_penalty() {
        return presence_penalty;
    }

    public List<String> getStop() {
        return stop;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getTop_p() {
        return top_p;
    }

    public String getUser() {
        return user;
    }

    public boolean isStream() {
        return stream;
    }

    public void setFrequency_penalty(double frequency_penalty) {
        this.frequency_penalty = frequency_penalty;
    }

    public void setLogit_bias(Map logit_bias) {
        this.logit_bias = logit_bias;
    }

    public void setMax_completion_tokens(Integer max_completion_tokens) {
        this.max_completion_tokens = max_completion_tokens;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setN(Integer n) {
        this.n = n;
    }

    public void setPresence_penalty(double presence_penalty) {
        this.presence_penalty = presence_penalty;
    }

    public void setStop(List<String> stop) {
        this.stop = stop;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setTop_p(double top_p) {
        this.top_p = top_p;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
