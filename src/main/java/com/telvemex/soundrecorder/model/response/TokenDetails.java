/*
 * Plain Lombok @Data holder of three token counts; each defaults to 0 when not set.
 */
package com.telvemex.soundrecorder.model.response;

import lombok.Data;

@Data
public class TokenDetails {
    private long audio_tokens;
    private long cached_tokens;
    private long reasoning_tokens;
}
