/*
 * Static helpers that read the phone's identity, decide from telephony and audio state whether a
 * call is active, and list the roots of mounted storage volumes. Each call asks the system afresh
 * and keeps no state.
 */
package com.elvator.common2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.elvator.common.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device identity, call state and storage locations.
 */
public class DeviceUtil {

    /**
     * The phone's IMEI (or MEID), or null where the system does not give it to apps.
     */
    @SuppressLint({ "MissingPermission", "HardwareIds" })
    public static String getDeviceId(Context context) {
        try {
            // getSystemService can return null on devices without telephony; the null check turns
            // that into a null id.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager != null ? manager.getDeviceId() : null;
        } catch (Exception e) {
            // Any failure gives null, for example a SecurityException when the app lacks phone
            // permission or the system withholds the id.
            return null;
        }
    }

    /**
     * True while a call rings or is connected.
     */
    public static boolean isCallState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The option value from CommonUtils decides which of the two checks below are made.
        return isCallState(audioManager, telephonyManager, CommonUtils.getCallStateOption());
    }

    /**
     * True while a call rings or is connected, judged by the telephony call state (option bit 1)
     * and by the audio mode (option bit 2).
     */
    @SuppressLint("MissingPermission")
    public static boolean isCallState(AudioManager audioManager, TelephonyManager telephonyManager, int option) {
        // Option 3 runs both checks, option 1 only the telephony check, option 2 only the audio
        // check, and option 0 always gives false.
        if ((option & 1) != 0 && telephonyManager != null) {
            try {
                // Any state other than idle, which means ringing or off-hook, counts as a call.
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    return true;
                }
            } catch (SecurityException ignored) {
            }
        }
        if ((option & 2) != 0 && audioManager != null) {
            int mode = audioManager.getMode();
            // Ringtone covers a ringing phone, in-call covers a connected call, and
            // in-communication covers VoIP-style calls.
            return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL
                    || mode == AudioManager.MODE_IN_COMMUNICATION;
        }
        return false;
    }

    /**
     * The root of the shared (primary external) storage.
     */
    public static File getExternalStorageDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The roots of the mounted storage volumes, primary first, or null when none is mounted.
     * With removableOnly, only removable cards are given.
     */
    public static String[] getAllExternalStorageDirectories(Context context, boolean removableOnly) {
        List<String> roots = new ArrayList<>();
        // One app directory per storage volume; an entry is null when its volume is not available.
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File appDir : appDirs) {
                if (appDir == null
                        || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDir))) {
                    continue;
                }
                if (removableOnly && !Environment.isExternalStorageRemovable(appDir)) {
                    continue;
                }
                // An app directory is <root>/Android/data/<package>/files.
                String path = appDir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // For example, "/storage/1234-ABCD/Android/data/pkg/files" gives
                // "/storage/1234-ABCD"; a path without the marker is kept whole.
                String root = index > 0 ? path.substring(0, index) : path;
                // Two app directories on the same volume would give the same root, so duplicates
                // are dropped and the order is kept.
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        // Callers get null rather than an empty array when no volume qualifies.
        return roots.isEmpty() ? null : roots.toArray(new String[0]);
    }
}
