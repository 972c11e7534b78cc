/*
 * Stands in for the request options of a vendor location SDK (not served by any registry).
 */
package com.baidu.location;

public class LocationClientOption {

    boolean mNeedAddress;
    boolean mOpenGps;
    boolean mNeedPoiList;
    String mCoordinateType;

    public LocationClientOption() {
    }

    /** Whether a fix should come with its address. */
    public void d(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    /** The coordinate system the caller asks for. The stand-in reports plain GPS coordinates. */
    public void a(String coordinateType) {
        mCoordinateType = coordinateType;
    }

    /** Whether satellite positioning may be used. */
    public void a(boolean openGps) {
        mOpenGps = openGps;
    }

    /** Whether a fix should come with nearby places. */
    public void b(boolean needPoiList) {
        mNeedPoiList = needPoiList;
    }
}
