/*
 * Stands in for LocationRequest of Play services location (Play services are not on a public
 * registry): how often and how precisely to locate.
 */
package com.google.android.gms.location;

public class LocationRequest {

    /** Use satellites when they are on. */
    static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * This stub defaults to the most precise priority. Play services defaults a new request to
     * balanced power accuracy.
     */
    int mPriority = PRIORITY_HIGH_ACCURACY;
    long mIntervalMillis = 60 * 60 * 1000L;
    long mFastestIntervalMillis = 10 * 60 * 1000L;

    private LocationRequest() {
    }

    public static LocationRequest r() {
        return new LocationRequest();
    }

    /** How precise fixes should be; 100 asks for the most precise. */
    public LocationRequest a(int priority) {
        mPriority = priority;
        return this;
    }

    /** How often to report a fix, in milliseconds. */
    public LocationRequest i(long millis) {
        mIntervalMillis = millis;
        return this;
    }

    /** The shortest gap between two reports, in milliseconds. */
    public LocationRequest h(long millis) {
        mFastestIntervalMillis = millis;
        return this;
    }
}
