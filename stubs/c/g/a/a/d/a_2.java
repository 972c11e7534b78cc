/*
 * Stands in for the settings helper of the newer accessibility utilities (an outside library with
 * no Maven artifact, obfuscated name): whether password characters may be spoken.
 */
package c.g.a.a.d;

import android.content.Context;
import android.provider.Settings;

public class a_2 {

    /** Secure setting, set by the user, that lets screen readers speak password characters. */
    private static final String SPEAK_PASSWORD_SETTING = "speak_password";

    private a_2() {
    }

    /** Whether the user lets password characters be spoken. */
    public static boolean a(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), SPEAK_PASSWORD_SETTING, 0) == 1;
    }
}
