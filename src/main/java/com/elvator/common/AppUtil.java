/*
 * Static helpers around the app and device: version and label lookups, sound effects, clipboard
 * access and input checks. The version and label lookups fall back to the package recorded by
 * setupPackage. Effects are played through ConfigManager or previewed through the bound speak
 * service. setupPackage has to run before getVersionCode or getAppName are called with a null
 * package, because the recorded name is their default. Every clipboard write goes through
 * copyToClipboard, and the report and append helpers build on getClipboardText.
 */
package com.elvator.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.elvator.phoneapp.PhoneServiceInterface;
import com.elvator.phoneapp.kc.R;

/**
 * App-level helpers: installed versions and names, the clipboard and the screen reader's sound
 * effects.
 */
public class AppUtil {

    /**
     * The screen reader's sound effects, each with the id of its sound in the effect theme.
     */
    public enum EffectType {
        EFFECT_TYPE_LINE_SWITCH(R.id.sounds_line_switch),
        EFFECT_TYPE_ERROR(R.id.sounds_error),
        EFFECT_SHOW_MENU(R.id.sounds_show_menu),
        EFFECT_BACK(R.id.sounds_back),
        EFFECT_TYPE_INPUT(R.id.sounds_input),
        EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL(R.id.sounds_back_to_previous_level),
        EFFECT_TYPE_PAGE_SWITCH(R.id.sounds_page_switch),
        EFFECT_TYPE_TB_VIEW_CLICKED(R.id.sounds_tb_view_clicked),
        EFFECT_TYPE_TB_VIEW_SCROLLED_TONE(R.id.sounds_tb_view_scrolled_tone),
        EFFECT_TYPE_TB_CHIME_UP(R.id.sounds_tb_chime_up),
        EFFECT_TYPE_TB_CHIME_DOWN(R.id.sounds_tb_chime_down),
        EFFECT_VOICE_DISTINGUISH_START(R.id.sounds_voice_distinguish_start),
        EFFECT_VOICE_DISTINGUISH_END(R.id.sounds_voice_distinguish_end),
        EFFECT_REACH_HEADER(R.id.sounds_reach_header),
        EFFECT_REACH_END(R.id.sounds_reach_end),
        EFFECT_SEND(R.id.sounds_send);

        public final int soundId;

        EffectType(int soundId) {
            this.soundId = soundId;
        }
    }

    /** The app's own package, recorded by setupPackage at start-up. */
    private static String ownPackage;

    /** AppUtils (the service side's helpers) extends this class and shares its EffectType. */
    protected AppUtil() {
    }

    /**
     * Records the app's own package, which getVersionCode and getAppName use when given none.
     */
    public static void setupPackage(Context context, String packageName) {
        // The context is not used; only the name is kept, in a static field shared by every
        // caller.
        ownPackage = packageName;
    }

    /**
     * The installed version code of packageName, or -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        // A null name means the app itself; if none was recorded either, the lookup fails and -1
        // comes back.
        if (packageName == null) {
            packageName = ownPackage;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The number the app reports as its version: its version code.
     */
    public static int getAppId(Context context, String packageName) {
        return getVersionCode(context, packageName);
    }

    /**
     * The label of packageName, or the package name itself when it has none.
     */
    public static String getAppName(Context context, String packageName) {
        // With no name given and none recorded, the catch below returns null.
        if (packageName == null) {
            packageName = ownPackage;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            // A package with an empty label is named by its package name instead.
            return TextUtils.isEmpty(label) ? packageName : label.toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static void playEffect(EffectType type) {
        ConfigManager.getInstance().play(type, false);
    }

    /**
     * Plays one sound of an effect setting (key names the setting, index the chosen sound).
     */
    public static void previewEffect(String key, int index) {
        // ensureService can give null when the speak service is not bound, and the preview is then
        // skipped without notice.
        PhoneServiceInterface service = ConfigManager.getInstance().ensureService();
        if (service != null) {
            try {
                // Remote failures are printed and swallowed, so a preview never throws to its
                // caller.
                service.onSystemEvent(key, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static ClipboardManager clipboard(Context context) {
        // getSystemService can give null, which every clipboard helper checks before use.
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager manager = clipboard(context);
        if (manager != null) {
            // The clip has no label and replaces whatever the clipboard held.
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Both this method and copyText only forward to copyToClipboard.
     */
    public static void setClipboardText(String text, Context context) {
        copyToClipboard(text, context);
    }

    public static void copyText(String text, Context context) {
        copyToClipboard(text, context);
    }

    /**
     * Adds text on a new line after what the clipboard holds.
     */
    public static void appendToClipboard(String text, Context context) {
        String current = getClipboardText(context);
        // Example: a clipboard holding abc plus the text def gives abc, a newline, def. An empty
        // or unreadable clipboard gives just def.
        copyToClipboard(TextUtils.isEmpty(current) ? text : current + "\n" + text, context);
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager manager = clipboard(context);
        // An empty clipboard returns null before any clip is read.
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read; coerceToText also turns a URI or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }

    /**
     * A short report of the clipboard: its text, cut to 50 characters; null when it is empty.
     */
    public static String getClipboardReport(Context context) {
        String text = getClipboardText(context);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Example: a 60-character text becomes its first 50 characters plus an ellipsis, 51 in
        // all; 50 or fewer stay whole.
        return text.length() > 50 ? text.substring(0, 50) + "…" : text;
    }

    /**
     * True while an input method is active (a text field has it open).
     */
    public static boolean isInputMethodActive(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager != null && manager.isActive();
    }

    /**
     * True on a device with a hardware number keypad.
     */
    public static boolean isKeypadDevice(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Counts only a 12-key keypad; unlike CommonUtils.isKeyboardDevice, a direction pad alone
        // does not make this true.
        return config.keyboard == Configuration.KEYBOARD_12KEY;
    }
}
