/*
 * Stands in for a fix reported by a vendor location SDK (not served by any registry): its kind,
 * its coordinates and, when known, its address.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    /** A satellite fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix: nothing could be located, often because location access is off or not allowed. */
    public static final int TypeCriteriaException = 62;
    /** No fix: the network failed. */
    public static final int TypeNetWorkException = 63;
    /** A fix from data kept on the device. */
    public static final int TypeOffLineLocation = 66;
    /** A network fix. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix: the location server failed. */
    public static final int TypeServerError = 167;

    int mLocType = TypeCriteriaException;
    double mLatitude;
    double mLongitude;
    String mAddress;
    String mCountry;
    String mProvince;
    String mCity;
    final List<Poi> mPoiList = new ArrayList<Poi>();

    BDLocation() {
    }

    /** The full address, or null when it is not known. */
    public String a() {
        return mAddress;
    }

    /** The city, or null. */
    public String c() {
        return mCity;
    }

    /** The country, or null. */
    public String e() {
        return mCountry;
    }

    public double h() {
        return mLatitude;
    }

    /** What kind of fix this is, or why there is none: one of the Type constants. */
    public int i() {
        return mLocType;
    }

    public double k() {
        return mLongitude;
    }

    /** Nearby places. */
    public List<Poi> n() {
        return mPoiList;
    }

    /** The province, or null. */
    public String p() {
        return mProvince;
    }
}
