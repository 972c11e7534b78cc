/*
 * Uploads the crash files that CrashHandler leaves behind and installs that handler. init copies
 * app and device details into CrashConfig, which both classes read. It then starts a background
 * thread that first sends and deletes any pending .stacktrace files and only then registers the
 * handler. Each report is posted as a form-encoded request to CrashConfig.reportUrl.
 */
package app.crash;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.elvator.common.AppUtil;
import com.elvator.common2.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CrashReporter {

    private static String getDeviceInfo() {
        return android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL + "_"
                + android.os.Build.PRODUCT;
    }

    private static String[] stackTraceFiles;
    private static Context context;

    /**
     * The CrashConfig assignments must come first because listStackTraces builds its directory
     * from filesDir; the returned flag only says whether files existed at this moment, before the
     * thread deletes them.
     */
    public static boolean init(Context context) {
        CrashReporter.context = context;
        CrashConfig.appName = AppUtil.getAppName(context, context.getPackageName());
        CrashConfig.packageName = context.getPackageName();
        CrashConfig.filesDir = context.getFilesDir().getAbsolutePath();
        CrashConfig.deviceModel = android.os.Build.MODEL;
        CrashConfig.osVersion = android.os.Build.VERSION.RELEASE;

        boolean bHasReport = listStackTraces().length > 0;

        new Thread() {
            @Override
            public void run() {
                CrashReporter.sendReports();

                UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
                // Skips wrapping when a CrashHandler is already the default, so calling init again
                // does not nest one CrashHandler inside another.
                if ( !(currentHandler instanceof CrashHandler)) {
                    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(currentHandler));
                }
            }
        }.start();

        return bHasReport;
    }

    /**
     * The first result is cached in stackTraceFiles for the life of the process, so every later
     * call, including the delete pass in sendReports, sees only the files present at the first
     * listing.
     */
    private static String[] listStackTraces() {
        if( stackTraceFiles != null ) {
            return stackTraceFiles;
        }
        File dir = new File(CrashConfig.filesDir + "/");
        dir.mkdir();

        stackTraceFiles = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        });
        return stackTraceFiles;
    }

    public static void sendReports() {
        try {
            String[] list = listStackTraces();
            if ((list != null) && (list.length > 0)) {

                for (int i = 0; i < list.length; i++) {

                    String filePath = CrashConfig.filesDir + "/" + list[i];

                    String filename = list[i];
                    // Takes the text before the first '-' of the file name; for a file that
                    // CrashHandler named appName-1234.stacktrace, that is the appName part.
                    String packageVersion = filename.split("-")[0];

                    StringBuilder contents = new StringBuilder();
                    contents.append(getDeviceInfo() + "," + android.os.Build.VERSION.SDK_INT);
                    contents.append(System.getProperty("line.separator"));
                    if (context != null) {
                        WifiManager wifi_mgr = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);

                        contents.append("IMEI:" + DeviceUtil.getDeviceId(context));
                        contents.append(System.getProperty("line.separator"));
                        if (wifi_mgr.getConnectionInfo() != null) {
                            contents.append("MacAddress:"
                                    + wifi_mgr.getConnectionInfo().getMacAddress());
                            contents.append(System.getProperty("line.separator"));
                        }
                    }

                    BufferedReader input = new BufferedReader(new FileReader(filePath));
                    String line;

                    String androidVersion = null;
                    String phoneModel = null;
                    // The first two lines are the OS version and the device model that
                    // CrashHandler wrote; every later line is stack trace, appended after the
                    // device header built above.
                    while ((line = input.readLine()) != null) {
                        if (androidVersion == null) {
                            androidVersion = line;
                            continue;
                        } else if (phoneModel == null) {
                            phoneModel = line;
                            continue;
                        }

                        contents.append(line);
                        contents.append(System.getProperty("line.separator"));
                    }
                    input.close();

                    String stacktrace = contents.toString();

                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            CrashConfig.reportUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // String.valueOf turns a version or model that is missing, because the file
                    // had fewer than two lines, into the text null instead of throwing.
                    String data = "package_name=" + URLEncoder.encode(String.valueOf(CrashConfig.packageName), "UTF-8")
                            + "&package_version=" + URLEncoder.encode(String.valueOf(packageVersion), "UTF-8")
                            + "&phone_model=" + URLEncoder.encode(String.valueOf(phoneModel), "UTF-8")
                            + "&android_version=" + URLEncoder.encode(String.valueOf(androidVersion), "UTF-8")
                            + "&stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8");
                    byte[] byteArr = data.getBytes("UTF-8");
                    OutputStream os = connection.getOutputStream();
                    os.write(byteArr);
                    os.close();
                    // Reading the response code makes the request complete; the code itself is
                    // ignored, so a rejected upload still counts as sent.
                    connection.getResponseCode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every listed file is deleted whether or not its upload succeeded, so an exception on
            // one file also discards the reports not yet sent.
            try {
                String[] files = listStackTraces();
                for (String file : files) {
                    new File(CrashConfig.filesDir + "/" + file).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
