package app.crash;

import com.elvator.phoneapp.Config;

/**
 * What the crash files and their upload need: CrashReporter.init fills the app and device fields,
 * CrashHandler names and heads each file with them. The upload address is the setting
 * crash_report_url; no address is known, so without that setting no report is sent and the files
 * are still deleted after the attempt.
 */
public class CrashConfig {
    public static String appName;
    public static String packageName;
    public static String filesDir;
    public static String deviceModel;
    public static String osVersion;
    public static String reportUrl = Config.getInstance().GString("crash_report_url", null);
}
