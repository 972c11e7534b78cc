/*
 * One credit grant with granted and used amounts; effective and expiry times are boxed Long, so
 * they may be null.
 */
package com.telvemex.soundrecorder.model.response;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class Datum {
    private String object;
    private String id;
    private BigDecimal grant_amount;
    private BigDecimal used_amount;
    private Long effective_at;
    private Long expires_at;
}
