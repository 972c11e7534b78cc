/*
 * Represents a bundle of market apps as one list row parsed from JSON. The constructor takes the
 * declared app count and then walks the optional details array. That walk subtracts two named
 * packages from the count and counts installed apps whose server version is newer. getDescription
 * speaks the count and, when any exist, how many can be upgraded.
 */
package com.elvator.market;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBundleItem extends ListItem {
    private int id = -1;
    private String name = null;
    private int count = 0;

    /**
     * Public and filled only by the constructor; it stays zero when details is missing.
     */
    public int upgradableCount = 0;

    public MarketBundleItem(JSONObject object, Context context) throws JSONException {
        if (object == null || context == null) {
            throw new NullPointerException();
        }
        id = object.getInt("id");
        name = object.getString("name");
        count = object.getInt("count");
        //针对一些应用类型是bundle的但是找不到detail字段而引发崩溃
        try {
            // A missing details array, or a bad entry, ends the loop silently, keeping whatever
            // count and upgradableCount were reached so far.
            JSONArray details = object.getJSONArray("details");
            for (int i=0; i<details.length(); i++) {
                JSONObject detail = details.getJSONObject(i);
                String packageName = detail.getString("pname");
                int versionCode = detail.getInt("versioncode");
                // These two packages are taken off the shown count and are never checked for
                // upgrades.
                if (TextUtils.equals(packageName, "com.elvator.clock")
                        || TextUtils.equals(packageName, "com.elvator.dmvoice")) {
                    count--;
                } else {
                    PackageInfo installed = MarketHelper.getInstalledPackage(packageName);
                    // Uninstalled packages are not counted as upgradable.
                    if (installed != null && installed.versionCode < versionCode) {
                        upgradableCount++;
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public int getCount() {
        return count;
    }

    @Override
    protected String getDescription() {
        if (upgradableCount > 0) {
            return PhoneApp.instance.getString(R.string.item_can_be_upgrade, count, upgradableCount);
        } else {
            return PhoneApp.instance.getString(R.string.item_count, count);
        }
    }

    public int getId() {
        return id;
    }

    @Override
    protected String getItem() {
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected String getSpeakString() {
        return getItem() + "," + getDescription();
    }
}
