/*
 * Four float readings, one for each part of the day.
 */
package com.elvator.dmvoice.entity.weather;

import lombok.Data;

@Data
public class FeelsLike {
    private float day;
    private float night;
    private float eve;
    private float morn;
}
