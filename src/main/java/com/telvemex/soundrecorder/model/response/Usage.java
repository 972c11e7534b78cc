/*
 * Token totals for one request, with an optional TokenDetails breakdown for each side; the nested
 * objects stay null unless something sets them.
 */
package com.telvemex.soundrecorder.model.response;

import lombok.Data;

@Data
public class Usage {
    private long prompt_tokens;
    private long completion_tokens;
    private long total_tokens;
    private TokenDetails prompt_tokens_details;
    private TokenDetails completion_tokens_details;
}
