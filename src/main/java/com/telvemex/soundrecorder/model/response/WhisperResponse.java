/*
 * Lombok @Data holder for one text result; text stays null until it is set.
 */
package com.telvemex.soundrecorder.model.response;

import lombok.Data;

@Data
public class WhisperResponse {
    private String text;
}
