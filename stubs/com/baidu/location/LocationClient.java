/*
 * Stands in for the client of a vendor location SDK (not served by any registry). Each start
 * reports one fix, taken from the newest location the platform's LocationManager knows, with its
 * address from the platform Geocoder when one is installed. The stand-in has no place-of-interest
 * service, so no nearby places are reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static volatile boolean sPrivacyAgreed;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners =
            new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Records whether the user agreed to the location privacy terms. Nothing starts without it. */
    public static void b(boolean agreed) {
        sPrivacyAgreed = agreed;
    }

    public void a(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void b(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void a(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    /** Starts locating. The fix reaches the listeners on the main thread. */
    public void a() {
        if (!sPrivacyAgreed || mStarted) {
            return;
        }
        mStarted = true;
        final LocationClientOption option = mOption;
        new Thread("LocationClient") {
            @Override
            public void run() {
                final BDLocation location = locate(option);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStarted) {
                            return;
                        }
                        // One fix per start.
                        mStarted = false;
                        for (BDLocationListener listener : mListeners) {
                            listener.a(location);
                        }
                    }
                });
            }
        }.start();
    }

    /** Stops locating. A fix not yet delivered is dropped. */
    public void b() {
        mStarted = false;
    }

    private BDLocation locate(LocationClientOption option) {
        final BDLocation result = new BDLocation();
        final Location fix = newestKnownLocation(option.mOpenGps);
        if (fix == null) {
            result.mLocType = BDLocation.TypeCriteriaException;
            return result;
        }

        result.mLocType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.mLatitude = fix.getLatitude();
        result.mLongitude = fix.getLongitude();
        if (option.mNeedAddress) {
            fillAddress(result);
        }
        return result;
    }

    private Location newestKnownLocation(boolean useGps) {
        final LocationManager manager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }

        final List<String> providers = new ArrayList<String>();
        if (useGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);

        Location newest = null;
        for (String provider : providers) {
            final Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // Not allowed, or no such provider on this device.
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void fillAddress(BDLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        final List<Address> addresses;
        try {
            addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.mLatitude, location.mLongitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            return;
        }

        final Address address = addresses.get(0);
        location.mCountry = address.getCountryName();
        location.mProvince = address.getAdminArea();
        location.mCity = address.getLocality();

        final StringBuilder full = new StringBuilder();
        String previous = null;
        for (String part : new String[]{address.getCountryName(), address.getAdminArea(),
                address.getLocality(), address.getSubLocality(), address.getThoroughfare(),
                address.getSubThoroughfare()}) {
            // A city-level province repeats as the city; it is written once.
            if (!TextUtils.isEmpty(part) && !part.equals(previous)) {
                full.append(part);
                previous = part;
            }
        }
        location.mAddress = full.length() > 0 ? full.toString() : address.getAddressLine(0);
    }
}
