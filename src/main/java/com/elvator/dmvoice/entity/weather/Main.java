/*
 * Holds temperature, feels-like, minimum and maximum readings plus pressure and humidity values,
 * with accessors, equals and toString generated by Lombok's @Data.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class Main {
    private float temp;
    private float feels_like;
    private float temp_min;
    private float temp_max;
    private int pressure;
    private int humidity;
    private int sea_level;
    private int grnd_level;
}
