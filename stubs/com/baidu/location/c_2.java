/*
 * Stands in for the abstract location listener of a vendor location SDK (not served by any
 * registry), under the obfuscated name the code uses.
 */
package com.baidu.location;

public abstract class c_2 implements BDLocationListener {

    @Override
    public abstract void a(BDLocation location);
}
