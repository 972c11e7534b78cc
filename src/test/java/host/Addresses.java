/*
 * A Robolectric shadow of Geocoder: isPresent always reports a geocoder, the list form of
 * getFromLocation builds one Address from the coordinates, and the listener form passes that same
 * list straight to the callback. square fills the address fields from coarse to fine, and degrees
 * cuts each coordinate to the field's precision.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A phone's geocoder, standing in for its geocoding service, which knows no places here: the
 * address of any coordinates is one address made from them. Its country, province, city, district
 * and street are the squares of 10, 1, 0.1, 0.01 and 0.001 degrees that hold them, so that places
 * near each other share the first parts of their addresses.
 */
@Implements(Geocoder.class)
public class Addresses {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryName(square(latitude, longitude, -1));
        address.setAdminArea(square(latitude, longitude, 0));
        address.setLocality(square(latitude, longitude, 1));
        address.setSubLocality(square(latitude, longitude, 2));
        address.setThoroughfare(square(latitude, longitude, 3));
        // A maxResults of zero or less gives an empty list, and any positive value gives exactly
        // one address, never more.
        return maxResults > 0 ? Collections.singletonList(address) : Collections.emptyList();
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The callback runs on the caller's thread before this method returns.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    /** The square of 10^-digits degrees that holds the coordinates, as N31.2°E121.4°. */
    private static String square(double latitude, double longitude, int digits) {
        return (latitude < 0 ? "S" : "N") + degrees(latitude, digits) + "°" + (longitude < 0 ? "W" : "E") + degrees(longitude, digits) + "°";
    }

    private static String degrees(double value, int digits) {
        // Degrees are truncated toward zero from the absolute value, and the hemisphere letter
        // carries the sign. For 31.27 and digits 1 the result is 31.2; for digits -1 the scale is
        // tens, so 31.27 gives 3E+1, which toPlainString prints as 30.
        return BigDecimal.valueOf(Math.abs(value)).setScale(digits, RoundingMode.DOWN).toPlainString();
    }
}
