/*
 * Holds day, min, max, night, eve and morn temperature values as floats, with accessors generated
 * by Lombok.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class Temp {
    private float day;
    private float min;
    private float max;
    private float night;
    private float eve;
    private float morn;
}
