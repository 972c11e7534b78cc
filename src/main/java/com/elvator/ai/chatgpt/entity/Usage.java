/*
 * Token usage bean: prompt, completion and total counts, plus a TokenDetails breakdown for the
 * prompt and one for the completion.
 */
package com.elvator.ai.chatgpt.entity;

public class Usage {
    /**
     * The long counts read 0 when never set, but the two detail objects stay null, so a null check
     * is needed before reading a breakdown.
     */
    private long completion_tokens;
    private TokenDetails completion_tokens_details; // 详细的完成tokens信息
    private long prompt_tokens;
    private TokenDetails prompt_tokens_details; // 详细的提示tokens信息
    /**
     * Stored as given, not computed from the prompt and completion counts, so nothing here keeps
     * the three consistent.
     */
    private long total_tokens;

    public long getCompletion_tokens() {
        return completion_tokens;
    }

    public TokenDetails getCompletion_tokens_details() {
        return completion_tokens_details;
    }

    public long getPrompt_tokens() {
        return prompt_tokens;
    }

    public TokenDetails getPrompt_tokens_details() {
        return prompt_tokens_details;
    }

    public long getTotal_tokens() {
        return total_tokens;
    }

    public void setCompletion_tokens(long completion_tokens) {
        this.completion_tokens = completion_tokens;
    }

    public void setCompletion_tokens_details(TokenDetails completion_tokens_details) {
        this.completion_tokens_details = completion_tokens_details;
    }

    public void setPrompt_tokens(long prompt_tokens) {
        this.prompt_tokens = prompt_tokens;
    }

    public void setPrompt_tokens_details(TokenDetails prompt_tokens_details) {
        this.prompt_tokens_details = prompt_tokens_details;
    }

    public void setTotal_tokens(long total_tokens) {
        this.total_tokens = total_tokens;
    }
}
