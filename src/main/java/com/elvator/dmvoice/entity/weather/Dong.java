/*
 * Adapts a place record to ListItem, and uses name alone both as the list entry and as the text to
 * speak.
 */
package com.elvator.dmvoice.entity.weather;

import com.elvator.common.ListItem;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode use only this class's fields and ignore ListItem state.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class Dong extends ListItem{
    private String code;
    private String name;
    private String shortName;
    private String x;
    private String y;
    private String lat;
    private String lon;
    private String level;
    private String nameEn;
    private String shortNameEn;

    @Override
    protected String getItem() {
        return name;
    }

    @Override
    protected String getSpeakString() {
        return name;
    }
}
