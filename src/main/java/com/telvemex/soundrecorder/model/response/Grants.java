/*
 * Nested inside CreditGrantsResponse: an object label and its list of Datum grants.
 */
package com.telvemex.soundrecorder.model.response;

import java.util.List;

import lombok.Data;

@Data
public class Grants {
    private String object;
    private List<Datum> data;
}
