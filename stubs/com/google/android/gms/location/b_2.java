/*
 * Stands in for the fused location client of Play services location, under the obfuscated name
 * the code uses (Play services are not on a public registry). It is built on the platform's
 * LocationManager: updates come from the satellite provider when the request asks for the most
 * precise fixes and it is on, else from the network provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import c.f.a.a.e.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class b_2 {

    private final LocationManager mLocationManager;
    private final Map<e_2, LocationListener> mListeners = new HashMap<e_2, LocationListener>();

    b_2(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts reporting fixes to callback on looper's thread, as request says. */
    public synchronized void a(LocationRequest request, final e_2 callback, Looper looper) {
        if (mLocationManager == null || callback == null) {
            return;
        }
        a(callback);

        // Only one platform provider is chosen, once, when updates start, and nothing is requested
        // when both are off. The Play services fused client combines sources instead.
        final String provider = providerFor(request);
        if (provider == null) {
            return;
        }
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.a(LocationResult.a(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // The platform request takes the fastest interval as its minimum time and ignores
            // mIntervalMillis. The fused client of Play services aims at the interval and uses the
            // fastest interval only as a floor.
            mLocationManager.requestLocationUpdates(provider,
                    Math.max(request.mFastestIntervalMillis, 0L), 0f, listener, looper);
            mListeners.put(callback, listener);
        } catch (SecurityException e) {
            // Location access is not allowed, so no fixes will come.
        }
    }

    /** Stops the updates that go to callback. */
    public synchronized void a(e_2 callback) {
        final LocationListener listener = mListeners.remove(callback);
        if (listener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
    }

    /** The newest fix the device knows, or a null result when it knows none. */
    public Task<Location> g() {
        return new Task<Location>(newestKnownLocation());
    }

    /** Reports the newest known fix to every callback now, without waiting for the next update. */
    public void f() {
        final Location location = newestKnownLocation();
        if (location == null) {
            return;
        }
        final e_2[] callbacks;
        synchronized (this) {
            callbacks = mListeners.keySet().toArray(new e_2[0]);
        }
        for (e_2 callback : callbacks) {
            callback.a(LocationResult.a(Collections.singletonList(location)));
        }
    }

    private String providerFor(LocationRequest request) {
        if (request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private Location newestKnownLocation() {
        if (mLocationManager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : mLocationManager.getProviders(true)) {
            final Location location;
            try {
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // Location access is not allowed.
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
