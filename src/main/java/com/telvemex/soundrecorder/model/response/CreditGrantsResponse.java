/*
 * Credit summary of granted, used and available BigDecimal totals, with a nested Grants list of
 * grants.
 */
package com.telvemex.soundrecorder.model.response;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CreditGrantsResponse {
    private String object;
    private BigDecimal total_granted;
    private BigDecimal total_used;
    private BigDecimal total_available;
    private Grants grants;
}
