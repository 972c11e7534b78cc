/*
 * Runs two end-to-end flows on the settings side. The first serves a market reply and a file from
 * a local HTTP server, hands the set-up check a picker result, and expects an install intent for
 * the downloaded file. The second waits for the built-in sound themes to be copied out at start,
 * picks theme "2" in the sound theme settings, and checks that a click sound plays from the active
 * theme file. Both depend on background work, so they poll with waitFor, which also runs
 * main-looper tasks.
 */
package com.elvator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import com.elvator.common.CommandItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The set-up check downloads a helper app from the market and installs it; the built-in sound
 * themes are installed at start, and one picked in the sound theme settings becomes the sounds
 * that play.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperApkAndSoundThemesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server is created per test and stopped after it, so a failed test does not leave its
     * port bound.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * Polls up to 800 times at 25 ms each, about 20 seconds. Every pass idles the main looper, so
     * that callbacks posted by background work actually run. The final assert fails the test if
     * the condition never became true.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The request body is read in full before the 200 response is sent with the exact body length,
     * which lets the stream be closed right after writing.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    @Test
    public void aHelperApkDownloadedInTheSetUpCheckIsInstalled() throws Exception {
        byte[] apk = "helper app".getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        // Hex-encodes the MD5 of the served bytes, two lowercase digits per byte (32 characters),
        // to match the fileMD5 the client checks.
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", b));
        // Port 0 lets the system pick a free port. The base URL is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The market reply names the file and points the mirror at this server's /files/ context.
        // It carries the MD5 and size of the bytes that context serves.
        server.createContext("/MarketSite/getfullurl.do", ex -> reply(ex, ("{\"filePath\":\"DMInputService.apk\",\"mirror\":\""
                + base + "files/\",\"fileMD5\":\"" + md5 + "\",\"size\":" + apk.length + "}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", ex -> reply(ex, apk));
        server.start();
        // Set before the activity is built, so the check sends its market request to this local
        // server.
        System.setProperty("com.elvator.marketsite.server", base);

        CheckConfigActivity activity = Robolectric.buildActivity(CheckConfigActivity.class).setup().get();
        // The user picked the input method to download: the system hands the picker's result back.
        Method result = CheckConfigActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 1, Activity.RESULT_OK, null);

        // The install is started after the download finishes in the background, so the test waits
        // for the started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Download/DMInputService.apk"));
        // The file must also exist at the external Download path that the install intent names.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/DMInputService.apk").isFile());
    }

    @Test
    public void theBuiltInSoundThemesAreInstalledAtStartAndOneIsChosenAndHeard() throws Exception {
        // The active theme's click sound. It exists once the themes have been installed at start.
        File active = new File(PhoneApp.getAppContext().getFilesDir(), "effect_theme/点击.wav");
        waitFor(active::isFile);
        for (String theme : new String[]{"0", "1", "2"}) {
            assertTrue(AudioFeedbackSettings.getThemeFile(app, theme).isFile());
        }

        // A home activity is registered, as in SystemSettingMenuTest, before the settings screen
        // is opened with the package's launch intent.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        new AudioFeedbackSettings(activity).show(activity);
        activity.mListView.performItemClick(null, 1, 1);                        // theme mode
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 2 of inner_effect_theme is the row that selects theme "2", as the wait below
        // confirms.
        String crisp = app.getResources().getStringArray(R.array.inner_effect_theme)[2];
        int row = -1;
        for (int i = 0; i < activity.getListItems().size(); i++) {
            if (crisp.equals(((CommandItem) activity.getListItems().get(i)).cmdStr)) row = i;
        }
        activity.mListView.performItemClick(null, row, row);
        waitFor(() -> "2".equals(AudioFeedbackSettings.getCurrentTheme()));

        // The feedback controller wraps a SoundPool two levels deep, both fields named mSoundPool,
        // and reflection reaches it to ask which path was played.
        assertTrue(PhoneApp.getFeedbackController().playAuditory(R.id.sounds_clicked));
        Field f = PhoneApp.getFeedbackController().getClass().getDeclaredField("mSoundPool");
        f.setAccessible(true);
        Object mapped = f.get(PhoneApp.getFeedbackController());
        Field g = mapped.getClass().getDeclaredField("mSoundPool");
        g.setAccessible(true);
        // The click plays from the active effect_theme file, not from the theme's own file.
        assertTrue(shadowOf((SoundPool) g.get(mapped)).wasPathPlayed(active.getAbsolutePath()));
    }
}
