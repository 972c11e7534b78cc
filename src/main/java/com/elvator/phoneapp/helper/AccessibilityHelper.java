/*
 * Finds a camera with a flash once, in the constructor, and then keeps torchOn in step with it
 * from two sides. setEnabled sets it after a successful switch. The callback, run on the main
 * thread, updates it whenever the system reports a change for that camera. Reports for other
 * cameras are ignored, and a torch that becomes unavailable counts as off.
 */
package com.elvator.phoneapp.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * The flashlight of the accessibility service's toggle: the torch of the first camera that has a
 * flash unit. Its state is followed through the torch callback, so a torch switched by another
 * app is seen too.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AccessibilityHelper {

    private final CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn = false;

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            if (id.equals(cameraId)) {
                torchOn = enabled;
            }
        }

        @Override
        public void onTorchModeUnavailable(String id) {
            if (id.equals(cameraId)) {
                // Unavailable, for example while another app holds the camera, is treated as off.
                torchOn = false;
            }
        }
    };

    public AccessibilityHelper(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The torch calls need Android 6; below it no camera is taken, so the light stays off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // The first listed camera whose characteristics report a flash is chosen; cameras
            // after it are not checked.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash != null && flash) {
                    cameraId = id;
                    break;
                }
            }
        } catch (Exception e) {
            // cameraId is assigned only just before the loop ends, so a failure here leaves it
            // null. That makes setEnabled a no-op and skips registering the callback.
            e.printStackTrace();
        }
        if (cameraId != null) {
            // The callback reports the current state right after registering, then every change.
            cameraManager.registerTorchCallback(torchCallback, new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Whether the torch is on.
     */
    public boolean isReady() {
        return torchOn;
    }

    /**
     * Switches the torch on or off. Without a flash unit, or while the camera is in use, nothing
     * changes.
     */
    public void setEnabled(boolean enabled) {
        // Reached when no flash camera was found or the device runs below Android 6; there is
        // nothing to switch.
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, enabled);
            // torchOn is set here as well as in the callback, so isReady reflects the request as
            // soon as setTorchMode returns, before the callback runs.
            torchOn = enabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
