/*
 * One weather condition; its description feeds the Daily and CurrentResponce text.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class KWeather {
    private long id;
    private String main;
    private String description;
    private String icon;
}
