/*
 * Stands in for the listener of a vendor location SDK (not served by any registry). It hears the
 * result of each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    /** A fix, or the reason there is none (see BDLocation.i()). */
    void a(BDLocation location);
}
