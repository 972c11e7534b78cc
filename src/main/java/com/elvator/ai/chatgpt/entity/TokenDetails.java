/*
 * Bean of token counts split into audio, cached and reasoning tokens; Usage holds one for the
 * prompt and one for the completion.
 */
package com.elvator.ai.chatgpt.entity;

public class TokenDetails {

    /**
     * Primitive longs, so an absent count reads 0.
     */
    private long audio_tokens;
    private long cached_tokens;
    private long reasoning_tokens;

    public long getAudio_tokens() {
        return audio_tokens;
    }

    public long getCached_tokens() {
        return cached_tokens;
    }

    public long getReasoning_tokens() {
        return reasoning_tokens;
    }

    public void setAudio_tokens(long audio_tokens) {
        this.audio_tokens = audio_tokens;
    }

    public void setCached_tokens(long cached_tokens) {
        this.cached_tokens = cached_tokens;
    }

    public void setReasoning_tokens(long reasoning_tokens) {
        this.reasoning_tokens = reasoning_tokens;
    }
}
