/*
 * Holds the platform release string, read once when the class loads.
 */
package app.crash;

import android.os.Build;

/**
 * The system version spoken in the phone information.
 */
public class SystemInfo {
    public static final String osVersion = Build.VERSION.RELEASE;
}
