/*
 * Chat message of role and content, created through Lombok's builder or either generated
 * constructor.
 */
package com.telvemex.soundrecorder.model.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MessageBack {
    private String role;
    private String content;
}
