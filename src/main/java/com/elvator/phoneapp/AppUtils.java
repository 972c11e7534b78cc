/*
 * Extends AppUtil so effects and sounds play directly through MappedFeedbackController, and adds
 * helpers for app labels, relative times and files. Every sound method first fetches the
 * controller and does nothing when it is not initialised. The file helpers report failure by
 * returning false rather than by throwing.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elvator.common.AppUtil;
import com.elvator.phoneapp.kc.R;
import com.google.android.marvin.talkback.MappedFeedbackController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The speak service's side of AppUtil: it plays the effects itself through the feedback
 * controller rather than asking the service, and adds the file and label helpers the service
 * uses. EffectType is AppUtil's.
 */
public class AppUtils extends AppUtil {

    /**
     * getInstance throws a RuntimeException before initialisation. Returning null here makes every
     * sound call below a silent no-op until then.
     */
    private static MappedFeedbackController feedback() {
        try {
            return MappedFeedbackController.getInstance();
        } catch (RuntimeException e) {
            // Not initialised yet: there is no sound pool to play from.
            return null;
        }
    }

    public static void playEffect(Context context, EffectType type) {
        playSoundById(context, type.soundId, false);
    }

    /**
     * Plays the sound with id at full volume. A system sound (systemVolume) plays even when the
     * user has switched sound feedback off.
     */
    public static void playSoundById(Context context, int soundId, boolean systemVolume) {
        MappedFeedbackController controller = feedback();
        if (controller != null) {
            // The same volume goes to both channels. The final flag is the inverse of
            // systemVolume, so a system sound passes false.
            controller.playAuditory(soundId, 1.0f, 1.0f, 0.0f, !systemVolume);
        }
    }

    /**
     * Plays the sound with id at volume and playback rate.
     */
    public static void playSoundAt(Context context, int soundId, float volume, float rate, boolean systemVolume) {
        MappedFeedbackController controller = feedback();
        if (controller != null) {
            // volume is passed for both channels, and rate is passed through unchanged.
            controller.playAuditory(soundId, volume, volume, rate, !systemVolume);
        }
    }

    /**
     * Plays the sound chosen for an effect setting (key), for example "CustomLongClickEffectKey".
     */
    public static void speakEffect(String key, int index) {
        MappedFeedbackController controller = feedback();
        if (controller != null) {
            controller.speakEffectByIndex(key, index);
        }
    }

    /**
     * Plays the silent sound once so the audio output is open before the first real effect.
     */
    public static void warmUp(Context context) {
        MappedFeedbackController controller = feedback();
        if (controller != null) {
            // Zero volume on both channels, and false for the final flag, as a system sound, so it
            // plays regardless of the sound feedback setting.
            controller.playAuditory(R.id.sounds_dummy, 0.0f, 0.0f, 0.0f, false);
        }
    }

    /**
     * True while another client of the speak service is speaking through it, so a new request
     * would cut it off.
     */
    public static boolean isTtsBusy() {
        return SpeakServiceForApp.isRemoteSpeaking();
    }

    /**
     * The label of packageName, or the package name itself when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // A null or empty name comes back unchanged.
            return packageName;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            // An installed app with an empty label also falls back to its package name.
            return TextUtils.isEmpty(label) ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * How long ago time was, for example "5 minutes ago".
     */
    public static String formatRelativeTime(long time) {
        // Zero or negative times give null, which callers must handle.
        if (time <= 0) {
            return null;
        }
        // Minute resolution is used; a time in the future is phrased as "in …" rather than "…
        // ago".
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null path or a failed delete.
        return path != null && new File(path).delete();
    }

    /**
     * Deletes file, or a directory with everything in it.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, which ends the recursion. A child that could not be
        // deleted leaves its directory non-empty, so the parent's delete then returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies source over dest, making dest's directory when missing.
     */
    public static boolean copyFile(File source, File dest) {
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked; a missing folder then shows up as an
            // IOException on open, and the method returns false.
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // An existing dest is truncated, not appended to.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
