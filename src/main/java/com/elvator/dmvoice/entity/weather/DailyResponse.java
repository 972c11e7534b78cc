/*
 * Wraps a list of Daily entries with city, status code and count.
 */
package com.elvator.dmvoice.entity.weather;

import java.util.List;

import lombok.Data;

@Data
public class DailyResponse {
    private City city;
    private String cod;
    private double message;
    private int cnt;
    private List<Daily> list;
}
