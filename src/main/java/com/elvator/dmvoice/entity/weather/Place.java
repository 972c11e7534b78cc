/*
 * Represents a place as an entry in a list, with coordinates and English variants of its names.
 * The parent's hooks get the title as the item, the address as the description, and both joined by
 * one space as the spoken text.
 */
package com.elvator.dmvoice.entity.weather;

import com.elvator.common.ListItem;

import lombok.Data;

/**
 * 地点（列表条目）
 */
@Data
public class Place extends ListItem {
    private String title;
    private String address;
    private String roadAddress;
    private double longitude;
    private double latitude;

    private int x;
    private int y;
    private String dongCode;

    private String category;
    private String titleEn;
    private String addressEn;
    private String roadAddressEn;

    @Override
    protected String getItem() {
        return title;
    }

    @Override
    protected String getDescription() {
        return address;
    }

    @Override
    protected String getSpeakString() {
        // A null title or address shows up as the literal text "null" in the spoken string.
        return this.title + " " + this.address;
    }
}
