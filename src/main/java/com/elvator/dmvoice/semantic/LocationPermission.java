/*
 * Checks through ContextCompat whether the service context holds fine-location permission, and
 * calls the private onLocationGranted hook only when it is granted; when denied it returns without
 * action.
 */
package com.elvator.dmvoice.semantic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.elvator.dmvoice.VoiceService;

public class LocationPermission {

    public static void checkLocationPermission() {
        if( ContextCompat.checkSelfPermission(VoiceService.getContext(), Manifest.permission
                .ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ) {
            onLocationGranted();
        }
    }

    private static void onLocationGranted() {

    }
}
