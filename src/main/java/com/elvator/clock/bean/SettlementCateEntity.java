/*
 * A plain data holder whose fields are public and filled directly; only name has a getter.
 */
package com.elvator.clock.bean;

/**
 * A settlement category that a finished countdown can be booked to. The selector offers the
 * categories whose countdownMinutes equals the countdown's length, and stores id as the record's
 * settlement id.
 */
public class SettlementCateEntity {
    public int id;
    public String name;
    public int countdownMinutes;

    public String getName() {
        return name;
    }
}
