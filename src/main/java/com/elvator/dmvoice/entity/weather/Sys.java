/*
 * Holds a type, numeric id, country string, and sunrise and sunset values as Lombok-generated bean
 * properties.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class Sys {
    private int type;
    private long id;
    private String country;
    private long sunrise;
    private long sunset;
}
