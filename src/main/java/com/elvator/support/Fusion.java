/*
 * Static helpers used across the app. Speech goes through ConfigManager either queued or
 * immediately, and toast combines a UI-thread toast with immediate speech. Network and package
 * lookups return -1 or null instead of throwing. Server addresses are built either by plain
 * concatenation with MARKET_SERVER or by getURL, which adds a scheme and a slash where they are
 * missing.
 */
package com.elvator.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvator.common.ConfigManager;

import java.util.Collection;
import java.util.Map;

/**
 * Small helpers shared by every part of the app: emptiness checks, speech through the screen
 * reader, a spoken toast, the network state and the server addresses.
 */
public class Fusion {

    /**
     * Read once when the class loads; a system property of this name replaces the default.
     */
    private static final String MARKET_SERVER = System.getProperty("com.elvator.market.server", "http://market.example/");

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Any other object counts as empty only when it is null.
     */
    public static boolean isEmpty(Object object) {
        // Overloads are chosen at compile time by declared type, so a String or List held in an
        // Object variable lands here and counts as empty only when null.
        return object == null;
    }

    /**
     * Speaks text after whatever is being spoken.
     */
    public static void syncTTS(String text) {
        ConfigManager.getInstance().speakQueued(text);
    }

    /**
     * Speaks text at once, cutting off what is being spoken.
     */
    public static void syncForceTTS(String text) {
        ConfigManager.getInstance().speakNow(text);
    }

    /**
     * Shows text as a toast and speaks it.
     */
    public static void toast(final Activity activity, final String text) {
        // Posting the toast to the UI thread lets this be called from any thread. The speech on
        // the next line starts at once and does not wait for the toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
        syncForceTTS(text);
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_MOBILE is 0, TYPE_WIFI is 1), or
     * -1 when there is no connected network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as none, the same as having no active network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * The label of an installed app, or null when the package is unknown.
     */
    public static String getApplicationName(Context context, String packageName) {
        // An empty or null name returns null without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label != null ? label.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The address of a market server interface, for example "market/apkHistory.do".
     */
    public static String getMarketURL(String path) {
        // Plain concatenation with no slash handling, unlike getURL.
        return MARKET_SERVER + path;
    }

    /**
     * The http address of path on server, given as host[:port]/base/.
     */
    public static String getURL(String server, String path) {
        StringBuilder sb = new StringBuilder();
        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            sb.append("http://");
        }
        sb.append(server);
        // A slash is inserted only when neither the server's end nor the path's start has one.
        if (!server.endsWith("/") && !path.startsWith("/")) {
            sb.append('/');
        }
        sb.append(path);
        return sb.toString();
    }
}
