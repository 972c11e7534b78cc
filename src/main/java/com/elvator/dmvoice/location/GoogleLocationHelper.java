/*
 * Gets one device location through Google Play services and hands it to VoiceService. The private
 * constructor, reached through create, checks availability, builds a LocationRequest, passes it
 * with this object and the main looper to the client, passes this object again to g().a, then
 * calls f(). Both callback paths end in the synchronized a(LocationResult), which stores a
 * non-null location and then stops updates.
 */
package com.elvator.dmvoice.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import c.f.a.a.e.c_2;

import com.alibaba.fastjson.JSON;
import com.elvator.dmvoice.VoiceService;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.b_2;
import com.google.android.gms.location.e_2;
import com.google.android.gms.location.g_2;

import java.util.Collections;

public class GoogleLocationHelper extends e_2 implements c_2<Location> {

    private b_2 locationClient;
    private static final String TAG = "a";

    @SuppressLint("MissingPermission")
    private GoogleLocationHelper(Context context){
        int status = com.google.android.gms.common.b_2.a().a(context);
        Log.v(TAG,"GoogleMapGetLocationInfoHelper: "+status);

        // Any nonzero availability code leaves locationClient null, so startLocationUpdates and
        // stopLocationUpdates both skip their work.
        if (status !=  0){//不可用状态
            return;
        }
        locationClient = g_2.a(context);
        LocationRequest locationRequest = createLocationRequest();
        locationClient.a(locationRequest, this, Looper.getMainLooper());
        locationClient.g().a(this);
        Log.v(TAG,"GoogleMapGetLocationInfoHelper: true");

        // Runs only after locationClient is assigned; called earlier it would see null and skip
        // the call.
        startLocationUpdates();
    }
    public static GoogleLocationHelper create(Context context){
     return new GoogleLocationHelper(context);
    }

    /**
     * 设置定位参数
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.r();
        mLocationRequest.a(100);
        // 设置定位频率
        mLocationRequest.i(10000);
        mLocationRequest.h(5000);
        return mLocationRequest;
    }


    /**
     * 开始定位
     */

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (locationClient != null) {
            Log.v(TAG,"GoogleMapGetLocationInfoHelper: startLocation");

            locationClient.f();
        }
    }

    /**
     * 停止定位 释放资源
     */

    public void stopLocationUpdates() {

        if (locationClient != null) {
            // Clearing the field after detaching makes a repeated stop, such as from a second
            // result, a no-op.
            locationClient.a(this);
            locationClient = null;
        }

    }

    @Override
    public void a(Location location) {
        // Wraps the single Location in a one-element list so both callback styles share the
        // handling in a(LocationResult).
        LocationResult locationResult = LocationResult.a(Collections.singletonList(location));
        a(locationResult);
    }

    @Override
    public synchronized void a(LocationResult locationResult) {

        super.a(locationResult);
        Location location = locationResult.q();
        Log.v(TAG,"GoogleMapGetLocationInfoHelper: onLocationResult:"+ JSON.toJSONString(locationResult));

        // A result without a location keeps updates running so a later callback can still supply
        // one.
        if (location == null) {
            return;
        }
        VoiceService.getInstance().setLocation(location);
        stopLocationUpdates();
    }
}
