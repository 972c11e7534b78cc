/*
 * Stands in for a place of interest reported by a vendor location SDK (not served by any
 * registry).
 */
package com.baidu.location;

public class Poi {

    private final String mName;

    Poi(String name) {
        mName = name;
    }

    /** The place's name. */
    public String c() {
        return mName;
    }
}
