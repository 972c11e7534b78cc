/*
 * Holds a float wind speed and an integer deg value, with accessors generated by Lombok.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class Wind {
    private float speed;
    private int deg;
}
