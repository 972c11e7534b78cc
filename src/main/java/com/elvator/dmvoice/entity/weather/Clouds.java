/*
 * Holds a single integer field, with Lombok-generated accessors and equality.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class Clouds {
    private int all;
}
