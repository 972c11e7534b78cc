/*
 * Wraps a previous uncaught-exception handler: on a crash it writes the OS version, the device
 * model and the stack trace to a .stacktrace file in CrashConfig.filesDir, then passes the
 * exception on to the wrapped handler.
 */
package app.crash;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Random;

public class CrashHandler implements UncaughtExceptionHandler {

    private UncaughtExceptionHandler defaultHandler;

    public CrashHandler(UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        try {

            Random generator = new Random();
            // The name suffix is a random number from 0 to 99998, so two crashes can get the same
            // file name, and FileWriter then overwrites the earlier file.
            int random = generator.nextInt(99999);
            String timestamp = Integer.toString(random);

            String filename = CrashConfig.appName + "-" + timestamp + ".stacktrace";
            BufferedWriter bos = new BufferedWriter(new FileWriter(CrashConfig.filesDir + "/"
                    + filename));

            // CrashReporter.sendReports reads these two lines back, in this order, as the Android
            // version and the phone model.
            bos.write((CrashConfig.osVersion + "\n"));
            bos.write((CrashConfig.deviceModel + "\n"));

            bos.write(result.toString());

            bos.flush();
            bos.close();

        } catch (Exception ebos) {
            ebos.printStackTrace();
        }

        // Go to default handler
        defaultHandler.uncaughtException(t, e);
    }

}
