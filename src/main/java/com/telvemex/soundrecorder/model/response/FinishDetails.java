/*
 * Finish details of a chat choice: a type string and a stop string.
 */
package com.telvemex.soundrecorder.model.response;

import lombok.Data;

@Data
public class FinishDetails {
    private String type;
    private String stop;
}
