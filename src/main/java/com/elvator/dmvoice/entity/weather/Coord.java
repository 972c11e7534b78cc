/*
 * A longitude and latitude pair; Lombok @Data generates its accessors and equality.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

/**
 * Position of a weather report's place, in degrees.
 */
@Data
public class Coord {
    private double lon;
    private double lat;
}
