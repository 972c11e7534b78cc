/*
 * Static fields shared by the whole process. All except reportUrl stay null until
 * CrashReporter.init sets them.
 */
package app.crash;

/**
 * What the crash files and their upload need: CrashReporter.init fills the app and device fields,
 * CrashHandler names and heads each file with them. The upload address is the system property
 * com.elvator.crash.server; no address is known, so without it no report is sent and the files
 * are still deleted after the attempt.
 */
public class CrashConfig {
    public static String appName;
    public static String packageName;
    public static String filesDir;
    public static String deviceModel;
    public static String osVersion;
    /**
     * Read once when the class loads, so a property set later is not seen; an unset property
     * leaves this null.
     */
    public static String reportUrl = System.getProperty("com.elvator.crash.server");
}
