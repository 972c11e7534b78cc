/*
 * Reports usage statistics to a content provider under the "com.elvator.phoneapp" authority.
 * reportInputMethod reads the default input method and passes it to reportEvent. reportEvent wraps
 * one key/value pair in a map for reportStats, which serializes the map to JSON and inserts it
 * together with the caller's package name.
 */
package app.stats.log;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class StatReporter {
    private static final Uri LOG_URI = Uri.parse("content://com.elvator.phoneapp/add_log");
    private static final Uri STAT_URI = Uri.parse("content://com.elvator.phoneapp/add_stat");

    public static void reportInputMethod(Context context) {
        if (context == null) return;

        String inputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // A missing or empty setting is reported as "ime_other" instead of being dropped.
        if (TextUtils.isEmpty(inputMethod)) {
            inputMethod = "ime_other";
        }
        reportEvent(context, "ime", inputMethod);
    }

    public static void reportEvent(Context context, String key, Object value) {
        // A null context, an empty key or a null value is silently ignored, and nothing is
        // inserted.
        if (context == null || TextUtils.isEmpty(key) || value == null) return;

        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        reportStats(context, map);
    }

    // Stats are passed as JSON to the stat content provider.
    public static void reportStats(Context context, Map<String, Object> map) {
        // An empty map is skipped, so no row is inserted with "{}" as its data.
        if (context == null || map == null || map.isEmpty()) return;

        ContentValues values = new ContentValues();
        values.put("packagename", context.getPackageName());
        // The whole map goes in a single "data" column as JSON, for example {"ime":"ime_other"}.
        values.put("data", JSON.toJSONString(map));
        context.getContentResolver().insert(STAT_URI, values);
    }
}
