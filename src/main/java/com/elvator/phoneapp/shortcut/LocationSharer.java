/*
 * Resolves the device location through a location client and turns the result into a spoken
 * sentence or a shared text message. A single instance holds the client, the flag that chooses
 * between speaking and sharing, the last full address, and a key used to shorten repeated
 * announcements. locateAndSpeak and locateAndShare set the flag and start a fix handled by the
 * shared listener, which builds the message and then either speaks it or opens a share chooser.
 * refreshLocation starts a fix whose listener only records the address.
 */
package com.elvator.phoneapp.shortcut;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

import java.util.List;
import java.util.regex.Pattern;

public class LocationSharer {
    /**
     * Created lazily by getInstance and read by the static getLastAddress.
     */
    private static LocationSharer instance;
    private final Context context;

    private LocationClient locationClient = null;
    /**
     * Built from three location fields after a full announcement, then compared against the next
     * spoken address.
     */
    private String lastLocationKey = null;
    private String lastAddress = null;

    /**
     * Decides whether the shared listener speaks or shares. buildLocationMessage clears it on an
     * unusable fix.
     */
    private boolean shareAfterLocate = false;

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void a(BDLocation location) {
            locationClient.b();

            // The message is built before shareAfterLocate is read, so a failed fix, which clears
            // the flag, is spoken instead of shared.
            String message = buildLocationMessage(location);

            if (shareAfterLocate) {
                SpeakServiceForApp.speakNowToEnd(context.getString(R.string.the_current_locatio));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The your_location prefix is removed from the shared text, matched literally.
                sendIntent.putExtra(Intent.EXTRA_TEXT, message.replaceFirst(Pattern.quote(context.getString(R.string.your_location)), ""));
                sendIntent.setType("text/plain");

                // Wrapping the intent in a chooser lets the user pick the target app for the plain
                // text.
                sendIntent = Intent.createChooser(sendIntent, context.getString(R.string.choose_a_way_to_sha));
                LaunchHelper.launchIntent(context, sendIntent);

            } else {
                SpeakServiceForApp.speakNow(message);
            }
        }
    };

    private LocationSharer(Context context) {
        this.context = context;
        LocationClient.b(true);
    }

    /**
     * The first caller's context is kept. Later calls return the same object and ignore their
     * argument.
     */
    public static LocationSharer getInstance(Context context) {
        if (instance == null) {
            instance = new LocationSharer(context);
        }
        return instance;
    }

    private String buildLocationMessage(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        // GPS and network fixes add no prefix. Offline, server error, network exception and
        // criteria exception each add their own message, and any other type adds nothing here.
        if (location.i() == BDLocation.TypeGpsLocation || location.i() == BDLocation.TypeNetWorkLocation) {
        } else if (location.i() == BDLocation.TypeOffLineLocation) {
            sb.append(context.getString(R.string.the_offline_locatio));
        } else if (location.i() == BDLocation.TypeServerError) {
            sb.append(context.getString(R.string.server_network_loca));
        } else if (location.i() == BDLocation.TypeNetWorkException) {
            sb.append(context.getString(R.string.location_failed_due));
        } else if (location.i() == BDLocation.TypeCriteriaException) {
            sb.append(context.getString(R.string.unable_to_obtain_lo));
        }
        String locString = location.a();
        // Only a non-null address from a GPS or network fix is recorded and announced. lastAddress
        // keeps the full string before any shortening.
        if (locString != null && (location.i() == BDLocation.TypeGpsLocation || location.i() == BDLocation.TypeNetWorkLocation)) {
            lastAddress = locString;
            // When a new address to be spoken begins with the previous key, that prefix is dropped so
            // only the remainder is spoken. Key "AB" and address "ABC" speak "C". Otherwise the key is
            // rebuilt from three location fields, and the full address is used.
            if (!shareAfterLocate && lastLocationKey != null && locString.startsWith(lastLocationKey)) {
                locString = locString.substring(lastLocationKey.length());
            } else {
                lastLocationKey = location.e() + location.p() + location.c();
            }
            // While sharing, the address is never shortened, so the shared text carries the full
            // string. The your_location text appended here is what the listener removes before
            // sharing.
            sb.append(context.getString(R.string.your_location));
            sb.append(locString);
            sb.append("。");

            List<Poi> list = location.n();
            // Each nearby point name is followed by a comma, including the last one.
            if (list != null && !list.isEmpty()) {
                sb.append(context.getString(R.string.near));
                for (Poi p : list) {
                    sb.append(p.c());
                    sb.append("，");
                }
            }
        } else {
            shareAfterLocate = false;
        }
        return sb.toString();
    }


    /**
     * Returns null before any instance exists or before a GPS or network fix has supplied an
     * address.
     */
    public static String getLastAddress() {
        if (instance == null) {
            return null;
        }
        return instance.lastAddress;
    }

    public void locateAndShare() {
        shareAfterLocate = true;
        startLocating(locationListener);
    }

    public void startLocating(BDLocationListener listener) {
        try {
            // An existing client is passed to b() and b(listener) before a new client replaces it
            // in the field.
            if (locationClient != null) {
                locationClient.b();
                locationClient.b(listener);
            }
            locationClient = new LocationClient(context);
            locationClient.a(listener);

            LocationClientOption option = new LocationClientOption();
            option.d(true);
            option.a("bd09ll");
            option.a(true);
            option.b(true);
            // The option is applied to the client before a() is called on it.
            locationClient.a(option);

            locationClient.a();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void locateAndSpeak() {
        shareAfterLocate = false;
        startLocating(locationListener);
    }

    public void refreshLocation() {
        // This listener neither speaks nor touches shareAfterLocate or lastLocationKey. It only
        // updates lastAddress, under the same GPS or network rule as the shared listener.
        startLocating(location -> {
            locationClient.b();
            String locString = location.a();
            if (locString != null && (location.i() == BDLocation.TypeGpsLocation || location.i() == BDLocation.TypeNetWorkLocation)) {
                lastAddress = locString;
            }
        });
    }

}
