/*
 * Static helpers that the rest of the app calls without an instance: device and ROM checks,
 * storage and charset handling, formatting for display or speech, gesture recognition, feedback,
 * brightness, calling, contact lookup and apk installing. Most read the shared appContext that
 * init records, and give a fixed default (false, one SIM slot, permission granted) when init has
 * not run yet. Many methods are aliases that forward to one main method, so changing the main one
 * changes every alias. Speech-facing text uses a full-width comma as a pause, and stored settings
 * are read and written through ConfigManager.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvator.common2.BrightnessConfig;
import com.elvator.phoneapp.PhoneServiceInterface;
import com.elvator.phoneapp.kc.R;
import com.elvator.util.NumberParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Device facts, formatting, feedback and storage helpers shared by every part of the app.
 */
public class CommonUtils {

    /** The application context, set by init. */
    public static Context appContext;
    /**
     * Set by init to the same application context as appContext.
     */
    public static Context context;

    /** Names the binding of the settings screens to the speak service. */
    public static String serviceKey = ConfigManager.SPEAK_ACTION;

    /** Display size in pixels, set at start-up. */
    public static int screenWidth;
    /**
     * Both sizes stay 0 until setScreenSize runs.
     */
    public static int screenHeight;

    /** Number pattern of formatFileSize. */
    public static final String FILE_SIZE_FORMAT = "#0.00";

    /** Gesture ids of detectGesture: swipe right (confirm), swipe left (back or delete), tap. */
    private static final int GESTURE_CONFIRM = 257;
    private static final int GESTURE_BACK = 258;
    private static final int GESTURE_TAP = 261;

    public static void init(Context ctx) {
        // The application context outlives any activity, so keeping it in static fields holds no
        // screen in memory.
        appContext = ctx.getApplicationContext();
        context = appContext;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log.d always gets a string.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    // ---------------------------------------------------------------- device identity

    /**
     * The device's key, MANUFACTURER_MODEL_PRODUCT, for example "samsung_SM-G8850_astarqltezc".
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
    }

    /**
     * This and the aliases below all return the same key, so a change to getDeviceModel alters
     * every one of them.
     */
    public static String getModel() {
        return getDeviceModel();
    }

    public static String getModelKey() {
        return getDeviceModel();
    }

    public static String getDeviceKey() {
        return getDeviceModel();
    }

    public static String getBuildKey() {
        return getDeviceModel();
    }

    public static String getDeviceName() {
        return getDeviceModel();
    }

    public static String getDeviceSignature() {
        return getDeviceModel();
    }

    public static String getDeviceInfo() {
        return getDeviceModel();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Device key, Android version and the app's version, as reported to the servers.
     */
    public static String getClientInfo(Context context) {
        String version = "";
        try {
            // A missing package leaves version empty, so the text then ends with the package name
            // and a space.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Example: key K, Android 9, package a.b with version 1.2 and code 12 gives K;Android
        // 9;a.b 1.2(12).
        return getDeviceModel() + ";Android " + Build.VERSION.RELEASE + ";" + context.getPackageName() + " " + version;
    }

    // ---------------------------------------------------------------- device facts

    /** The maker's models, by the device keys and model names that the code names. */
    public static boolean isSystemDevice() {
        // Identical to isNewDevice.
        return isNewDevice();
    }

    /** The older models, whose ROM takes the app's own requests (such as the touch-panel file). */
    public static boolean isCustomDevice() {
        // True for device keys that begin with the 2017 or the 2018 prefix below.
        return isModel2017() || isModel2018();
    }

    public static boolean isCustomRom() {
        // Several wrappers below return this unchanged, so a device in neither family gets false
        // from all of them.
        return isSystemDevice() || isCustomDevice();
    }

    public static boolean isNewDevice() {
        // Matches a prefix of the device key, or through the helpers a prefix of the key or of the
        // model name.
        return getDeviceModel().startsWith("DianMing_DM2019") || isModel2020() || isKmpModel();
    }

    public static boolean isDedicatedDevice() {
        return isCustomRom();
    }

    public static boolean isSpecialDevice() {
        // Decided entirely by SpecialDeviceChecker.
        return com.elvator.settings.SpecialDeviceChecker.isSpecialDevice();
    }

    public static boolean isSpecialBuild() {
        return isCustomRom();
    }

    public static boolean isSpecialModel(Context context) {
        // Exact model match; the context is not used.
        return "KMP-101".equals(Build.MODEL);
    }

    public static boolean isKmpModel() {
        // Prefix match, so every model beginning with KMP- counts, KMP-101 included.
        return Build.MODEL.startsWith("KMP-");
    }

    public static boolean isModel2017() {
        return getDeviceModel().startsWith("ElvaTor_DM2017");
    }

    public static boolean isModel2018() {
        return getDeviceModel().startsWith("ElvaTor_DM2018");
    }

    public static boolean isModel2020() {
        return getDeviceModel().startsWith("ElvaTor_MIWANG M2s");
    }

    /** The call and alarm volume bars start at 1, so the system bar shows one step fewer. */
    public static boolean isGoodDevice() {
        // getStreamMinVolume exists only from Android 9 (API 28), so the answer is false below it
        // and before init.
        if (appContext == null || Build.VERSION.SDK_INT < 28) {
            return false;
        }
        AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // A minimum above 0 for the call stream gives true.
        return audio != null && audio.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL) > 0;
    }

    /** Its one caller passes the answer on as a flag that nothing reads, and the code names nothing to ask. */
    public static boolean isRestricted() {
        return false;
    }

    /** The brands that stop background work, as MarketHelper names them. */
    public static boolean isRestrictedRom() {
        String brand = getBrand();
        // Case-sensitive prefix match on four brand names; a brand written in other case does not
        // match.
        return brand.startsWith("Xiaomi") || brand.startsWith("HUAWEI")
                || brand.startsWith("OPPO") || brand.startsWith("HONOR");
    }

    public static boolean hasBackgroundPermission() {
        // Before Android 6 there is no battery optimisation, so background work counts as allowed;
        // the answer is also true before init.
        if (appContext == null || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        PowerManager power = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // True only when the app is on the ignore-battery-optimisation list.
        return power != null && power.isIgnoringBatteryOptimizations(appContext.getPackageName());
    }

    /** The maker's system updater is installed. */
    public static boolean isUpdateSupported() {
        // Checks installation only, not whether the updater is enabled.
        return appContext != null && isPackageInstalled(appContext, "com.elvator.sysupdate");
    }

    /** The gesture-query row that it hides is in no menu, and the code names no way to tell. */
    public static boolean isGestureSupported() {
        return false;
    }

    /** The system answers the SYSTEM_OPERATION broadcast (flight mode, end call, LED, power-on alarm). */
    public static boolean isSystemOperationSupported() {
        // True when at least one receiver of any package is registered for the action.
        return appContext != null && !appContext.getPackageManager()
                .queryBroadcastReceivers(new Intent("com.android.broadcast.SYSTEM_OPERATION"), 0).isEmpty();
    }

    public static boolean supportsSystemOperation() {
        return isSystemOperationSupported();
    }

    /** The maker's ROM acts on the power requests of TimeSwitchActions. */
    public static boolean supportsTimeSwitchMachine() {
        return isCustomRom();
    }

    public static boolean hasSystemPowerOnAlarm() {
        // Needs both the maker's system build and a receiver for the operation broadcast.
        return isSystemDevice() && isSystemOperationSupported();
    }

    /** The lookup itself reads the phone (a missing field leaves 7), and the code names no phone that skips it. */
    public static boolean skipPowerOffWakeupLookup() {
        return false;
    }

    /** The ROM has the boot-sound property. */
    public static boolean isPrimaryBootSoundDevice() {
        // An empty or missing property value means the ROM lacks it.
        String value = NumberParser.getSystemProperty("persist.sys.bootanim.play_sound");
        return !TextUtils.isEmpty(value);
    }

    /** The maker's system build with the option service that writes the boot-sound property. */
    public static boolean isSecondaryBootSoundDevice() {
        return isSystemDevice() && appContext != null && isPackageInstalled(appContext, "com.elvator.dmoption");
    }

    /** A keypad phone whose system sets its LED through SYSTEM_OPERATION. */
    public static boolean hasLedControl() {
        // Needs a keypad or direction-pad device and a receiver for the operation broadcast.
        return isKeyboardDevice() && isSystemOperationSupported();
    }

    /** The maker's newer phones have the AI (voice) key of their key guide, which sends KEYCODE_A. */
    public static boolean hasVoiceKey() {
        return isNewDevice();
    }

    public static boolean supportsCallKeys() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CALL);
    }

    public static boolean supportsF2Key() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_F2);
    }

    public static boolean needsKeyDebounce() {
        return isKeyboardDevice();
    }

    /** The dialler takes the toggleMuteV2 broadcast. */
    public static boolean supportsMuteToggle() {
        // The query is limited to the dialler package, so a receiver elsewhere does not count.
        return appContext != null && !appContext.getPackageManager()
                .queryBroadcastReceivers(new Intent("toggleMuteV2").setPackage("com.android.dialer"), 0).isEmpty();
    }

    /** The option service has its recents screen. */
    public static boolean supportsDmRecents() {
        // Looks up the recents activity by explicit component; null means it is not present.
        return appContext != null && appContext.getPackageManager().resolveActivity(new Intent().setComponent(
                new ComponentName("com.elvator.dmoption", "com.elvator.dmoption.recents.RecentsActivity")), 0) != null;
    }

    public static boolean supportsDataSwitch() {
        return isCustomRom();
    }

    public static boolean isFmRadioSupported() {
        return appContext != null && isPackageInstalled(appContext, "com.elvator.fmradio");
    }

    /** The FM radio app has the CAF service. */
    public static boolean isCafFmRadio() {
        // Resolves the service by its explicit component inside the radio package.
        return appContext != null && appContext.getPackageManager().resolveService(new Intent().setComponent(
                new ComponentName("com.elvator.fmradio", "com.caf.fmradio.FMRadioService")), 0) != null;
    }

    /** The front camera is mounted at 90 degrees rather than the usual 270. */
    public static boolean isFrontCameraReversed() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front camera found decides, and a device without one gives false.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return info.orientation == 90;
            }
        }
        return false;
    }

    /** The ROM has the max-volume property that RingAndVolumeSettings reads. */
    public static boolean isMaxVolumeSupported() {
        return !TextUtils.isEmpty(NumberParser.getSystemProperty("persist.custom.max_volume"));
    }

    /** The maker's phone package has the hang-up SMS screen. */
    public static boolean isHangupSmsAvailable() {
        // The hang-up SMS action is resolved only inside the phone package, so another app
        // handling it does not count.
        return appContext != null && appContext.getPackageManager().resolveActivity(
                new Intent("com.elvator.phonepackage.action.hangupsms").setPackage("com.elvator.phonepackage.kc"), 0) != null;
    }

    /** Dual SIM handled by the maker's option service. */
    public static boolean isDualSimDevice() {
        // Needs more than one slot and the option package.
        return getSimSlotCount() > 1 && appContext != null && isPackageInstalled(appContext, "com.elvator.dmoption");
    }

    public static boolean hasSecondSimRingtone() {
        return getSimSlotCount() > 1;
    }

    /** The number of SIM slots in use. */
    private static int getSimSlotCount() {
        // Before init or below Android 6 one slot is assumed, since getPhoneCount came with API
        // 23.
        if (appContext == null || Build.VERSION.SDK_INT < 23) {
            return 1;
        }
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return 1;
        }
        // getActiveModemCount is used from Android 11 (API 30), where it replaced getPhoneCount.
        return Build.VERSION.SDK_INT >= 30 ? manager.getActiveModemCount() : manager.getPhoneCount();
    }

    /** Its one caller hands requests 35 and 36 to no one else, and the code names no phone that turns it off. */
    public static boolean isResultHandlingDisabled() {
        return false;
    }

    /** Wi-Fi scans need location services from Android 6. */
    public static boolean skipLocationCheck() {
        return Build.VERSION.SDK_INT < 23;
    }

    /** The code names no phone that leaves out the scan-results broadcast, so none polls. */
    public static boolean shouldPollScanResults() {
        return false;
    }

    /** The phone reports a battery. */
    public static boolean isBatteryRemindSupported() {
        Intent battery = appContext == null ? null
                : appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // registerReceiver with a null receiver only returns the last sticky battery broadcast.
        // With no broadcast, or no present flag in it, the battery counts as present.
        return battery == null || battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    public static boolean isScreenRecordSupported() {
        // Screen capture arrived with Android 5 (API 21).
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isMultiSimDevice() {
        if (appContext == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Counts phones through getPhoneCount at every level from 23, without the API 30 branch of
        // getSimSlotCount.
        return manager != null && manager.getPhoneCount() > 1;
    }

    public static boolean isWifiOnlyDevice(Context context) {
        // A device without the telephony feature counts as Wi-Fi only.
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * True on a device with a hardware keypad or direction pad.
     */
    public static boolean isKeyboardDevice() {
        if (appContext == null) {
            return false;
        }
        Configuration config = appContext.getResources().getConfiguration();
        // Either a 12-key keypad or direction-pad navigation is enough.
        return config.keyboard == Configuration.KEYBOARD_12KEY || config.navigation == Configuration.NAVIGATION_DPAD;
    }

    public static boolean isKeyShortcutEnabled() {
        return isKeyboardDevice();
    }

    /**
     * Which states count as "in a call" for DeviceUtil.isCallState: 1 the telephony call state,
     * 2 the audio mode; both on an ordinary phone.
     */
    public static int getCallStateOption() {
        // 3 is 1 plus 2, so both the telephony call state and the audio mode count here.
        return 3;
    }

    /**
     * Whether the screen reader speaks (its voice is not switched off).
     */
    public static boolean isSpeechEnabled() {
        // Speech counts as on until the VoiceClosed setting is stored as true.
        return !ConfigManager.getInstance().getSharedBoolean("VoiceClosed", false);
    }

    /**
     * Whether a third-party app market can be searched.
     */
    public static boolean isThirdPartyMarketEnabled() {
        if (appContext == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=app"));
        // True when any installed activity can open a market search link.
        return intent.resolveActivity(appContext.getPackageManager()) != null;
    }

    /**
     * Screen dimming can go through the system brightness setting only with permission to write
     * system settings.
     */
    public static boolean isScreenBrightnessControlled() {
        if (appContext == null) {
            return false;
        }
        // Below Android 6 writing system settings needs no runtime grant, so the answer is true
        // there.
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(appContext);
    }

    // ---------------------------------------------------------------- accessibility and packages

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * True while the screen reader's accessibility service is on, so the speak service can start
     * activities for other parts of the app.
     */
    public static boolean isSpeakServiceEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility must be on at all before the helper checks for this app's service.
        return manager != null && manager.isEnabled()
                && new ConfigManager.AccessibilityHelper(manager).isServiceEnabled();
    }

    public static boolean isShortcutServiceAvailable(Context context) {
        return isSpeakServiceEnabled(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty or null name is not looked up and counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /**
     * Installed and enabled.
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // An installed but disabled app gives false.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's launcher screen, when it has one.
     */
    public static void startPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package without a launcher screen is ignored without notice.
        if (intent == null) {
            return;
        }
        // Starting from a context that is not an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The network must be connected, not just connecting.
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- storage

    public static File getStorageDirectory(Context context) {
        // Every storage helper here ends at the primary external storage root; the context is not
        // used.
        return Environment.getExternalStorageDirectory();
    }

    public static File getStorageRoot(Context context) {
        return getStorageDirectory(context);
    }

    public static String getStorageDir(Context context) {
        return getStorageDirectory(context).getAbsolutePath();
    }

    public static String getRootPath(Context context) {
        return getStorageDir(context);
    }

    /**
     * Where the editor saves a file when no directory is chosen; made when missing.
     */
    public static File getDefaultSaveDirectory(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isStorageReady(Context context) {
        // Only MEDIA_MOUNTED counts, so a read-only mount is not ready.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when a removable storage card is mounted.
     */
    public static boolean hasStorageCard(Context context) {
        // Entries can be null for volumes that are not available, hence the check in the loop.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return false;
        }
        for (File dir : dirs) {
            // A volume must be both removable and mounted, so the non-removable primary storage is
            // skipped.
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes everything inside dir and leaves it empty (made when missing).
     */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles gives null for a missing directory; then nothing is deleted and the directory
        // is made.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // For a plain file listFiles gives null and only the file is deleted; a directory is
        // emptied first, because delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // A failed delete is not reported.
        file.delete();
    }

    /**
     * Copies the asset to the cache directory and returns the copy's path, or null.
     */
    public static String readAsset(Context context, String fileName) {
        // Any earlier copy with the same name in the cache directory is overwritten.
        File target = new File(context.getCacheDir(), fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset or a failed write gives null.
            return null;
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

    /**
     * The charset of a text file: from its byte order mark, UTF-8 when its bytes are valid UTF-8,
     * GBK otherwise.
     */
    public static String detectCharset(File file) {
        // Only the first 4096 bytes are sampled, so text that stops being valid UTF-8 later is
        // still judged UTF-8.
        byte[] head = new byte[4096];
        int len = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // file ends.
            while (len < head.length && (n = in.read(head, len, head.length - len)) > 0) {
                len += n;
            }
        } catch (IOException e) {
            // An unreadable file is treated as UTF-8, and so is an empty one, which passes every
            // check below.
            return "UTF-8";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Byte order marks are checked before the scan: EF BB BF for UTF-8, then FF FE and FE FF
        // for the two UTF-16 orders.
        if (len >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            return "UTF-8";
        }
        if (len >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (len >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        int i = 0;
        while (i < len) {
            int b = head[i] & 0xff;
            int follow;
            // Lead byte classes: below 0x80 stands alone, C2..DF starts a two-byte sequence,
            // E0..EF a three-byte one and F0..F4 a four-byte one; 80..C1 and F5..FF cannot lead
            // UTF-8.
            if (b < 0x80) {
                follow = 0;
            } else if (b >= 0xc2 && b <= 0xdf) {
                follow = 1;
            } else if (b >= 0xe0 && b <= 0xef) {
                follow = 2;
            } else if (b >= 0xf0 && b <= 0xf4) {
                follow = 3;
            } else {
                return "GBK";
            }
            if (i + follow >= len) {
                // A sequence cut off by the end of the sample still counts as UTF-8.
                break;
            }
            for (int k = 1; k <= follow; k++) {
                // Each following byte must have the form 10xxxxxx. Example: E4 B8 AD passes as one
                // character, while D6 D0 fails because D0 masks to C0, so GBK is returned.
                if ((head[i + k] & 0xc0) != 0x80) {
                    return "GBK";
                }
            }
            // Steps over the lead byte and its continuation bytes.
            i += follow + 1;
        }
        return "UTF-8";
    }

    // ---------------------------------------------------------------- formatting

    /**
     * A byte count with the given number pattern, for example "1.25MB".
     */
    public static String formatFileSize(String pattern, long bytes) {
        DecimalFormat format = new DecimalFormat(pattern);
        // Below 1024 the exact count is shown without the pattern, e.g. 1023B, while 1536 bytes
        // gives 1.50KB with #0.00.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        }
        // Anything from 1024 GB upward still shows in GB.
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatSize(Context context, long bytes) {
        // The platform's formatter, with its own locale-dependent units instead of a pattern.
        return android.text.format.Formatter.formatFileSize(context, bytes);
    }

    /**
     * Date and time of millis: numeric for display, in words for speech (then led by a pause).
     */
    public static String formatTime(Context context, long millis, boolean forSpeech) {
        if (forSpeech) {
            // The leading full-width comma makes a pause before the spoken date and time.
            return "，" + DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        }
        // Numeric date form for the screen, with the year.
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * A clock time in the user's 12 or 24 hour form, with seconds when asked. The spoken form ends
     * with a pause.
     */
    public static String formatTime(Context context, int hour, int minute, int second, boolean withSeconds,
            boolean forSpeech) {
        // Today's calendar with only hour, minute and second replaced; the patterns show no date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        String pattern;
        // Hour 13, minute 5 gives 13:05 under the 24-hour setting, and 1:05 with an am/pm marker
        // under the 12-hour setting.
        if (DateFormat.is24HourFormat(context)) {
            pattern = withSeconds ? "HH:mm:ss" : "HH:mm";
        } else {
            pattern = withSeconds ? "h:mm:ss a" : "h:mm a";
        }
        String text = DateFormat.format(pattern, calendar).toString();
        // The spoken form ends with a full-width comma as a pause.
        return forSpeech ? text + "，" : text;
    }

    /**
     * The current time.
     */
    public static String formatTime(Context context, boolean withSeconds, boolean forSpeech) {
        Calendar now = Calendar.getInstance();
        // All three fields come from one Calendar, so they belong to the same instant.
        return formatTime(context, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), withSeconds, forSpeech);
    }

    public static String formatClock(Context context, int hour, int minute, int second, boolean withSeconds,
            boolean forSpeech) {
        return formatTime(context, hour, minute, second, withSeconds, forSpeech);
    }

    public static String getTimeText(Context context, boolean withSeconds, boolean forSpeech) {
        return formatTime(context, withSeconds, forSpeech);
    }

    /**
     * Today's date with the day of the week.
     */
    public static String getWeekDateText(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * The date of millis: numeric for display, in words for speech.
     */
    public static String formatDate(Context context, long millis, boolean forSpeech) {
        // FORMAT_NUMERIC_DATE is added only for display, so speech gets the month in words.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        if (!forSpeech) {
            flags |= DateUtils.FORMAT_NUMERIC_DATE;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /**
     * A length of time in minutes, in hours and minutes when it is an hour or more.
     */
    public static String formatMinutes(Context context, int minutes) {
        // Example: 125 gives 2 hours then 5 minutes, 120 gives only the hours part, and 0 gives 0
        // minutes, since the minutes part is kept whenever there are no hours.
        int hours = minutes / 60;
        int rest = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(context.getString(R.string.hours));
        }
        if (rest > 0 || hours == 0) {
            sb.append(rest).append(context.getString(R.string.minutes));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- characters

    /**
     * The spoken name of a character that needs one: white space and punctuation always, Latin
     * letters and digits when asked (as themselves). Null for any other character, which the
     * caller has spoken or explained another way.
     */
    public static String getPromptOrNull(Context context, char c, boolean symbols, boolean letters,
            boolean digits) {
        // The tests run in order: white space, ASCII letters, digits of any script, other letters
        // such as CJK ideographs, then everything else as a symbol.
        if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
            return symbols ? symbolName(context, c) : null;
        }
        // Only ASCII letters are handled here; letters of other scripts fall to the isLetter test
        // below.
        if (c < 0x80 && Character.isLetter(c)) {
            return letters ? String.valueOf(c) : null;
        }
        if (Character.isDigit(c)) {
            return digits ? String.valueOf(c) : null;
        }
        // Letters outside ASCII are never named here; the caller speaks them itself.
        if (Character.isLetter(c)) {
            return null;
        }
        // Example: an exclamation mark with symbols on gives its lower-cased Unicode name,
        // exclamation mark.
        return symbols ? symbolName(context, c) : null;
    }

    public static String explainChar(Context context, char c, boolean symbols, boolean letters, boolean digits) {
        return getPromptOrNull(context, c, symbols, letters, digits);
    }

    /**
     * The character's spoken form: the name of white space and punctuation, else the character.
     */
    public static String getCharacterValue(Context context, char c) {
        // Letters and digits are switched off, so they come back null and are spoken as the
        // character itself.
        String name = getPromptOrNull(context, c, true, false, false);
        return name != null ? name : String.valueOf(c);
    }

    public static String describeChar(Context context, char c) {
        return getCharacterValue(context, c);
    }

    public static String speakChar(Context context, char c) {
        return getCharacterValue(context, c);
    }

    /**
     * A single character is described by name; longer text is given as it stands.
     */
    public static String describeText(Context context, String text) {
        // Example: a lone comma is named by the comma string, while two commas stay as they are. A
        // null text passes through as null.
        if (text != null && text.length() == 1) {
            return describeChar(context, text.charAt(0));
        }
        return text;
    }

    private static String symbolName(Context context, char c) {
        switch (c) {
            case ' ':
            case '\u3000':
                // Spaces and both forms of comma and period use the app's own strings.
                return context.getString(R.string.space);
            case ',':
            case '，':
                return context.getString(R.string.comma);
            case '.':
            case '。':
                return context.getString(R.string.period);
            default:
                // Character.getName gives null for unassigned code points, and then the character
                // itself is returned.
                String name = Character.getName(c);
                return name != null ? name.toLowerCase(Locale.ROOT) : String.valueOf(c);
        }
    }

    // ---------------------------------------------------------------- gestures

    /**
     * Recognises a one-finger gesture from its track of points: a horizontal swipe to the right
     * (257), to the left (258) or a tap (261); 0 for anything else, including any gesture made
     * with a second finger.
     */
    public static int detectGesture(List<TouchPoint> points, List<TouchPoint> point2s) {
        if (points == null || points.isEmpty()) {
            return 0;
        }
        // A second-finger track of more than one point means a multi-finger gesture, so nothing is
        // recognised.
        if (point2s != null && point2s.size() > 1) {
            return 0;
        }
        TouchPoint first = points.get(0);
        TouchPoint last = points.get(points.size() - 1);
        int dx = last.x - first.x;
        int dy = last.y - first.y;
        // The thresholds are in dp scaled to pixels; before init the density falls back to 1.
        float density = appContext != null ? appContext.getResources().getDisplayMetrics().density : 1.0f;
        // Example at density 2: a tap moves less than 32 px on both axes, and a swipe covers at
        // least 100 px.
        int tapSlop = (int) (16 * density);
        int swipeMin = (int) (50 * density);
        // A tap also needs the first and last points to lie less than 500 apart in time.
        if (Math.abs(dx) < tapSlop && Math.abs(dy) < tapSlop && Math.abs(last.time - first.time) < 500) {
            return GESTURE_TAP;
        }
        // A swipe needs at least three points and mostly horizontal travel: dx 150 with dy 60
        // passes (150 > 120), while dy 80 fails (150 < 160) and gives 0.
        if (points.size() >= 3 && Math.abs(dx) >= swipeMin && Math.abs(dx) > 2 * Math.abs(dy)) {
            return dx > 0 ? GESTURE_CONFIRM : GESTURE_BACK;
        }
        return 0;
    }

    public static int recognizeGesture(List<TouchPoint> points, List<TouchPoint> point2s) {
        return detectGesture(points, point2s);
    }

    // ---------------------------------------------------------------- feedback

    /**
     * A short vibration, through the speak service (which follows the user's vibration setting)
     * when it is bound.
     */
    public static void vibrate(Context context) {
        PhoneServiceInterface service = ConfigManager.getInstance().ensureService();
        if (service != null) {
            try {
                // A successful service call ends the method; only a missing service or a failed
                // call falls back to the device vibrator.
                service.vibrate(0, true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A fixed 30 ms pulse.
            vibrator.vibrate(30);
        }
    }

    public static void playFeedback(Context context) {
        vibrate(context);
    }

    public static void giveFeedback(Context context) {
        vibrate(context);
    }

    public static void stopSpeaking(Context context) {
        ConfigManager.getInstance().stopSpeaking();
    }

    // ---------------------------------------------------------------- screen

    /**
     * Applies the stored brightness level (1..10, or 11 to follow the system) to the system
     * brightness setting, when the app may write it.
     */
    public static void applyScreenBrightness(Context context) {
        // Without the write-settings grant on Android 6 and later, the stored level is not
        // applied.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            return;
        }
        // A missing setting defaults to 11, which selects automatic brightness.
        int level = ConfigManager.getInstance().getInt(BrightnessConfig.getLevelKey(), 11);
        ContentResolver resolver = context.getContentResolver();
        try {
            // Any value outside 1..10 switches the system to automatic mode.
            if (level < 1 || level > 10) {
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // Scales to the system's 0..255 range with integer division: level 4 gives 102,
                // level 1 gives 25 and level 10 gives 255.
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, level * 255 / 10);
            }
        } catch (SecurityException e) {
            // A refused write is printed and ignored.
            e.printStackTrace();
        }
    }

    public static void restoreBrightness(Context context) {
        applyScreenBrightness(context);
    }

    public static void restoreScreenSettings(Context context) {
        applyScreenBrightness(context);
    }

    /**
     * Re-creates a screen so that a new list theme takes effect.
     */
    public static void refreshTheme(Context context) {
        // Only an Activity can be re-created; other contexts are ignored.
        if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    /**
     * Lets a reminder screen show over the lock screen and wake the display.
     */
    public static void initActivity(Activity activity) {
        // These activity methods exist from Android 8.1 (API 27); older versions get nothing from
        // this method.
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    /**
     * Makes the screen's window fill the display, so touches anywhere reach it.
     */
    public static void initActivityWindow(Activity activity) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Also keeps the screen on while the window is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setupEditText(EditText editText) {
        editText.requestFocus();
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_IMPLICIT is a soft request, so the system may still leave the keyboard hidden.
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- media and phone

    public static void setRawDataSource(Resources resources, MediaPlayer player, int rawId) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(rawId);
        try {
            // The descriptor is closed in finally even when setDataSource throws, and the
            // IOException still reaches the caller.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }

    /**
     * Sets the default ringtone of type (RingtoneManager.TYPE_*). The SMS ringtone is the app's
     * own setting, "Sms_key_ringtone".
     */
    public static void setRingtone(Context context, Uri uri, int type, boolean forSms) {
        if (forSms) {
            // The SMS choice is stored in the app's settings and leaves the system defaults alone;
            // type is ignored in that case.
            ConfigManager.getInstance().setString("Sms_key_ringtone", uri.toString());
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        }
    }

    public static void setRingtone(Context context, String path, int type, boolean forSms) {
        // The path is turned into a file URI.
        setRingtone(context, Uri.fromFile(new File(path)), type, forSms);
    }

    /**
     * Calls number, on the SIM in slot when it is 0 or more. Without permission to call, the
     * dialler opens with the number.
     */
    public static void dialNumber(Activity activity, Context context, String number, int slot) {
        // Uri.encode keeps characters such as # from being read as URI syntax.
        Uri uri = Uri.parse("tel:" + Uri.encode(number));
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The slot picks a call-capable phone account by index. An out-of-range slot, an API below
        // 23 or a refused query leaves the choice to the system.
        if (slot >= 0 && Build.VERSION.SDK_INT >= 23) {
            try {
                TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                List<PhoneAccountHandle> accounts = telecom.getCallCapablePhoneAccounts();
                if (accounts != null && slot < accounts.size()) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slot));
                }
            } catch (SecurityException ignored) {
            }
        }
        try {
            activity.startActivity(intent);
        } catch (SecurityException e) {
            // ACTION_CALL needs the call permission and ACTION_DIAL does not, so the dialler opens
            // with the number for the user to confirm.
            Intent dial = new Intent(Intent.ACTION_DIAL, uri);
            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(dial);
        }
    }

    /**
     * The name of the contact with phoneNumber, "" when there is none.
     */
    public static String getContactName(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            // Only the first matching row's name is used.
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // A null name becomes an empty string, so callers never get null.
                return name != null ? name : "";
            }
        } catch (Exception e) {
            // A failed query, such as one refused for lack of contacts permission, is printed and
            // gives an empty string.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * The display name of the contact with contactId, "" when there is none.
     */
    public static String getContactName(Context context, Long contactId) {
        if (contactId == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                    ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                return name != null ? name : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * A name for a contact that has no display name: its structured name, else its first number;
     * "" when it has neither.
     */
    public static String getDisplayName(Context context, Long contactId) {
        if (contactId == null) {
            return "";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME },
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[] { String.valueOf(contactId),
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String family = cursor.getString(0);
                String given = cursor.getString(1);
                // Family name then given name, joined without a space.
                String name = (family != null ? family : "") + (given != null ? given : "");
                if (name.length() > 0) {
                    return name;
                }
            }
            // The first cursor is closed before the phone query reuses the variable; finally
            // closes the second.
            if (cursor != null) {
                cursor.close();
            }
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[] { String.valueOf(contactId) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(0);
                // The first number row found is used.
                return number != null ? number : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- installing

    private static Intent installIntent(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // From Android 7 (API 24) a file URI may not leave the app, so a content URI from the
            // FileProvider with authority package plus .fileprovider is used, along with a read
            // grant.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Opens the system installer for apk.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = installIntent(context, apk);
        // A new task is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, including a file the provider cannot serve, are printed and dropped.
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer for a downloaded apk (in the storage's download directory) and
     * reports the installer's result to activity under requestCode.
     */
    public static void installApk(Activity activity, String fileName, int requestCode) {
        // The path is the storage root, the download_path string and fileName joined as they are,
        // so the string resource has to carry its own separators.
        File apk = new File(getStorageRoot(activity).getAbsolutePath() + activity.getString(R.string.download_path) + fileName);
        try {
            // The installer's result comes back to the activity under requestCode.
            activity.startActivityForResult(installIntent(activity, apk), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
