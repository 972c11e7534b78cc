/*
 * Tests the app market against a local HTTP server on the market server's port. The first test
 * fakes mounted storage and one installed package, serves a category list, and checks the list the
 * `AppMarket` activity builds around it. The second builds `DMMarketApkInfo2` entries straight
 * from JSON and checks that their state, priority and command ids follow the installed version
 * code. Installed packages are re-read through `MarketHelper.refreshInstalledPackages` after each
 * change.
 */
package com.elvator.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The market opens on the server's category list with its own commands around it; a category
 * counts the installed apps the server has newer versions of, and an app offers install, upgrade
 * or replace by comparing the installed version code with the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMarketTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        // Frees the market port after each test, since the next server binds the same one.
        if (server != null) server.stop(0);
    }

    /**
     * Registers a package with the shadow package manager, so it appears installed at the given
     * version code.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void theMarketOpensOnTheServersCategories() throws Exception {
        // a device with mounted shared storage
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installed at version 3 against the server's 5, so this app counts as upgradable.
        install("org.example.notes", 3);
        String categories = "{\"content_type\":0,\"content\":["
                + "{\"id\":1,\"name\":\"Tools\",\"count\":2,\"details\":["
                + "{\"pname\":\"org.example.notes\",\"versioncode\":5},{\"pname\":\"com.elvator.clock\",\"versioncode\":9}]},"
                + "{\"id\":2,\"name\":\"History\",\"count\":1}]}";
        // Bound on loopback at the port taken from the market server address, so the activity's
        // requests reach this handler.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(MarketHelper.getMarketServer()).getPort()), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "{}";
            if (exchange.getRequestURI().getPath().equals("/market/categoryko.do")) {
                // Only the category request with id 0 as a form field gets the list; other ids get
                // an empty content list, and every other path gets "{}".
                reply = form.contains("id=0&") || form.startsWith("id=0") ? categories : "{\"content\":[]}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();

        // The activity must not finish on start; with storage mounted it goes on to load the
        // categories.
        AppMarket market = Robolectric.buildActivity(AppMarket.class, new Intent(app, AppMarket.class)).setup().get();
        assertFalse(market.isFinishing());
        List<ListItem> items = market.getListItems();
        // `getListItems` is read once and polled as it fills: up to 200 rounds of 25 ms, about
        // five seconds, until the server reply adds more than the first row.
        for (int i = 0; i < 200 && !(items.size() > 1); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Expected rows in order: search, batch update, the Tools category, download manager and
        // the update warning. "History" in the reply yields no row of its own.
        assertEquals(5, items.size());
        assertEquals(com.elvator.support.R.string.search, ((CommandItem) items.get(0)).cmdStrId);
        assertEquals(R.string.dmapps_batch_update, ((CommandItem) items.get(1)).cmdStrId);
        // The batch update row counts one app: org.example.notes, installed at 3 with 5 on the
        // server; com.elvator.clock is not installed and adds nothing.
        assertEquals(app.getString(R.string.item_count, 1), ((CommandItem) items.get(1)).cmdDes);
        MarketBundleItem tools = (MarketBundleItem) items.get(2);
        assertEquals("Tools", tools.getName());
        assertEquals(1, tools.getCount());
        // The category shows a count of 1 rather than the server's 2, and one upgradable app, the
        // same installed notes package.
        assertEquals(1, tools.upgradableCount);
        assertEquals(R.string.downloadmanager, ((CommandItem) items.get(3)).cmdStrId);
        assertEquals(R.string.app_updata_warnning, ((CommandItem) items.get(4)).cmdStrId);
    }

    /**
     * Builds a server-side app entry from JSON; only the package name and version code vary
     * between the cases below.
     */
    private DMMarketApkInfo2 serverApp(String packageName, int versionCode) throws Exception {
        return new DMMarketApkInfo2(new JSONObject()
                .put("id", 11).put("name", "Notes").put("size", 2048).put("versioncode", versionCode)
                .put("versionname", "1." + versionCode).put("pname", packageName).put("downloadcount", 3)
                .put("updatedate", 0L).put("introduction", "").put("author", "").put("filePath", "/f/notes.apk"), app);
    }

    @Test
    public void anAppsCommandsFollowTheInstalledVersion() throws Exception {
        DMMarketApkInfo2 notes = serverApp("com.elvator.notes", 5);
        MarketHelper.refreshInstalledPackages(app);
        assertFalse(notes.isInstalled());
        // Not installed gives priority 2 and install first. The later cases give 3 when upgradable
        // (3 < 5), 1 at the same version (5), and a replace command when the installed code is
        // newer (7).
        assertEquals(2, notes.getPriority());
        assertArrayEquals(new int[]{R.string.install, R.string.detailview, R.string.historyview,
                R.string.historyversion, R.string.lecture}, notes.getCmdStrIds(false));

        // Each install is followed by a refresh before the entry is checked again.
        install("com.elvator.notes", 3);
        MarketHelper.refreshInstalledPackages(app);
        assertTrue(notes.isUpgradable());
        assertEquals(3, notes.getPriority());
        assertArrayEquals(new int[]{R.string.upgrade, R.string.uninstall, R.string.detailview,
                R.string.lecture}, notes.getCmdStrIds(true));

        install("com.elvator.notes", 5);
        MarketHelper.refreshInstalledPackages(app);
        assertFalse(notes.isUpgradable());
        assertEquals(1, notes.getPriority());
        assertArrayEquals(new int[]{R.string.uninstall, R.string.detailview, R.string.lecture},
                notes.getCmdStrIds(true));

        install("com.elvator.notes", 7);
        MarketHelper.refreshInstalledPackages(app);
        assertArrayEquals(new int[]{R.string.replace, R.string.uninstall, R.string.detailview,
                R.string.lecture}, notes.getCmdStrIds(true));

        // version history is offered for the maker's own packages only
        DMMarketApkInfo2 other = serverApp("org.example.notes", 5);
        // The same server version under another maker's package drops the history-version row,
        // leaving four commands.
        assertArrayEquals(new int[]{R.string.install, R.string.detailview, R.string.historyview,
                R.string.lecture}, other.getCmdStrIds(false));
    }
}
