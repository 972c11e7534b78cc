/*
 * Stands in for LocationCallback of Play services location, under the obfuscated name the code
 * uses (Play services are not on a public registry).
 */
package com.google.android.gms.location;

public abstract class e_2 {

    /** A report of new fixes. Does nothing unless overridden. */
    public void a(LocationResult result) {
    }
}
