/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these place fields.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

/**
 * The place of a daily forecast.
 */
@Data
public class City {
    private long id;
    private String name;
    private Coord coord;
    private String country;
    private long timezone;
}
