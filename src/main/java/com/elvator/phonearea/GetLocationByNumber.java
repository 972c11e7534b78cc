/*
 * init works out the phone's region once and keeps it in a static field. getLocation reads that
 * value and falls back to the locale's country when init has not run. Parsing, finding the
 * number's region and naming the country all go through libphonenumber's PhoneNumberUtil and
 * java.util.Locale, with no network or file access here.
 */
package com.elvator.phonearea;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Tells where a phone number belongs (归属地), for the incoming-call announcement.
 *
 * The lookup is offline, on libphonenumber's metadata (its area data, the geocoder, is not served
 * here). A number is read in the phone's own country (that of the SIM, else of the network, else
 * of the locale); a number of another country gives that country's name in the language of the
 * phone's locale, and a number of the phone's own country gives none.
 */
public class GetLocationByNumber {
    private static final String TAG = "GetLocationByNumber";

    /**
     * Written by init and read by getLocation, possibly on different threads; volatile makes the
     * write visible to later reads.
     */
    private static volatile String region;

    private GetLocationByNumber() {
    }

    /**
     * Notes the phone's country.
     */
    public static void init(Context context) {
        region = findRegion(context);
    }

    /**
     * The place the number belongs to, or null when the number cannot be read or no place is
     * known for it.
     */
    public static String getLocation(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Copied to a local so that one call uses a single value even if init runs at the same
        // time.
        String r = region;
        if (r == null) {
            r = Locale.getDefault().getCountry();
        }
        try {
            // r is used only for numbers written without a leading +; for example "+44 20..."
            // resolves to GB whatever r is.
            Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, r);
            String numberRegion = PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsed);
            // "ZZ" is libphonenumber's unknown-region code. A number of the phone's own region
            // also returns null, so for example with r "CN" a "+1 650..." number gives "US", while
            // a Chinese number gives nothing.
            if (numberRegion == null || numberRegion.equalsIgnoreCase(r) || "ZZ".equals(numberRegion)) {
                return null;
            }
            String description = new Locale("", numberRegion).getDisplayCountry(Locale.getDefault());
            return TextUtils.isEmpty(description) ? null : description;
        } catch (NumberParseException e) {
            Log.w(TAG, "cannot read number: " + e.getMessage());
            return null;
        }
    }

    private static String findRegion(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // TelephonyManager's ISO codes are lowercase, so they are upper-cased to match
        // libphonenumber's region codes. When nothing is found the result is empty, not null, so
        // getLocation then skips the locale fallback and can only parse numbers in + form.
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }
}
