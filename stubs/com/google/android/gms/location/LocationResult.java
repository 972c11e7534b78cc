/*
 * Stands in for LocationResult of Play services location (Play services are not on a public
 * registry): the fixes of one report, oldest first.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationResult {

    private final List<Location> mLocations;

    private LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public static LocationResult a(List<Location> locations) {
        return new LocationResult(locations == null
                ? new ArrayList<Location>() : new ArrayList<Location>(locations));
    }

    /** The newest fix, or null when there is none. */
    public Location q() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
