/*
 * Data bean describing this device. init fills every field from the build constants, the app's
 * package info and two file checks. The getters and setters let the JSON conversion read the
 * fields and let callers override a value.
 */
package com.elvator.support.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elvator.phoneapp.SpeakServiceForApp;

import java.io.File;

/**
 * Description of this device sent with backup and restore requests (as JSON) and stored by the
 * server in the sync log: identity, brand and model, Android level, the app's version and
 * whether the device is rooted.
 */
public class DeviceFeature {
    private String imei;
    private String brand;
    private String model;
    private int api;
    private int versionCode;
    private boolean root;

    /**
     * Fills every field from this device; the caller may replace the model afterwards.
     */
    public void init(Context context) {
        // The identity comes from SpeakServiceForApp.
        imei = SpeakServiceForApp.getPhoneIdentity();
        brand = Build.BRAND;
        model = Build.MODEL;
        api = Build.VERSION.SDK_INT;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // Any lookup failure leaves versionCode at 0 instead of letting init throw.
            versionCode = 0;
        }
        // Rooted means an su binary exists at either of these two system paths; no other check is
        // made, so su anywhere else reports false.
        root = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getApi() {
        return api;
    }

    public void setApi(int api) {
        this.api = api;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
