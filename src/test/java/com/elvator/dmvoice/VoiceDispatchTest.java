package com.elvator.dmvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.elvator.dmvoice.eventbus.RxBus;
import com.elvator.dmvoice.skill.DeviceUtil2;
import com.elvator.util.TextUtil;
import com.sun.net.httpserver.HttpServer;
import com.telvemex.soundrecorder.app.ApplicationManager;
import com.telvemex.soundrecorder.conversation.MultiTurnConversationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The voice commands, from the point where the voice service hands a recognised request on
 * (VoiceService.dispatch for the language model's action; MultiTurnConversationHandler for the
 * actions that may ask back): behind the edition check, which these tests leave in force. Each
 * asserts what the program does: the service or screen it starts, the setting it changes, and
 * the reply it posts to be spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDispatchTest {

    /** The phone app's SIM-card count, as that other app's provider answers it: one card. */
    public static class OneSimProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    private Application app;
    private ShadowApplication shadowApp;
    private final List<VoiceRequest> replies = new ArrayList<>();
    private Subscription subscription;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        // As the voice service does when it starts (a screen of an earlier test may have run it).
        VoiceService.getInstance().init(app);
        subscription = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(replies::add);
        shadowApp.clearStartedServices();
        shadowApp.clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        subscription.unsubscribe();
    }

    private String lastDone() {
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i).getStatus() == VoiceState.DONE) return replies.get(i).getText();
        }
        return null;
    }

    @Test
    public void countdownStartsTheClockServiceInWholeMinutes() {
        VoiceService.getInstance().dispatch("{\"action\":\"countdown\",\"countdown_time\":150}");
        Intent started = shadowApp.getNextStartedService();
        assertEquals("com.elvator.dmvoice.countdownwithminutes", started.getAction());
        assertEquals("com.elvator.phoneapp.kc", started.getPackage());
        assertEquals(2, started.getIntExtra("minutes", -1));

        VoiceService.getInstance().dispatch("{\"action\":\"countdown\",\"countdown_time\":30}");
        assertEquals(null, shadowApp.getNextStartedService());
        assertEquals(app.getString(StringRes.countdown_limit_one_minute), lastDone());
    }

    @Test
    public void alarmAndReminderCreateASchedule() {
        VoiceService.getInstance().dispatch(
                "{\"action\":\"alarm_clock\",\"datetime\":\"2030-01-02 07:30:00\",\"content\":\"Meeting\"}");
        Intent started = shadowApp.getNextStartedService();
        assertEquals("com.elvator.dmvoice.schedulecreate", started.getAction());
        assertEquals(TextUtil.parseDateTime("2030-01-02 07:30:00"), started.getLongExtra("scheduleTime", 0));
        assertTrue(started.getLongExtra("scheduleTime", 0) > 0);
        assertEquals("Meeting", started.getStringExtra("scheduleEvent"));

        VoiceService.getInstance().dispatch("{\"action\":\"reminder\",\"datetime\":\"2030-01-02 08:00:00\"}");
        assertEquals("", shadowApp.getNextStartedService().getStringExtra("scheduleEvent"));
    }

    @Test
    public void volumeIsSetOnTheNamedStreamWithinZeroToTen() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int expected = Math.min(max >= 100 ? 50 : 5, max);
        VoiceService.getInstance().dispatch("{\"action\":\"adjust_volume\",\"num\":\"5\"}");
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(lastDone().endsWith(app.getString(StringRes.volume_adjusted_to, max >= 100 ? expected / 10 : expected)));
        assertTrue(lastDone().startsWith(app.getString(StringRes.volume_media)));

        VoiceService.getInstance().dispatch("{\"action\":\"adjust_volume\",\"num\":\"11\"}");
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(StringRes.volume_adjusted_error), lastDone());

        VoiceService.getInstance().dispatch("{\"action\":\"adjust_ring_volume\",\"num\":\"3\"}");
        int ringMax = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        assertEquals(Math.min(ringMax >= 100 ? 30 : 3, ringMax), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(lastDone().startsWith(app.getString(StringRes.volume_ring)));
    }

    @Test
    public void musicRequestGoesToTheMusicApp() {
        VoiceService.getInstance().dispatch("{\"action\":\"play_music\",\"singer\":\"Adele\",\"song\":\"Hello\"}");
        Intent started = shadowApp.getNextStartedService();
        assertEquals("com.elvator.dmvoice.searchmusic", started.getAction());
        assertEquals("com.elvator.music.kc", started.getPackage());
        assertEquals("Adele", started.getStringExtra("singer"));
        assertEquals("Hello", started.getStringExtra("songname"));
        assertEquals(0, started.getIntExtra("searchType", -1));
        assertTrue(lastDone().contains(app.getString(StringRes.play_music_ok)));
    }

    @Test
    public void appLaunchMatchesTheExactLabel() {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "org.example.notes";
        info.applicationInfo.nonLocalizedLabel = "Notes";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.notes");
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "org.example.notes";
        ri.activityInfo.name = "org.example.notes.Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
        ApplicationManager.getInstance().init(app);

        VoiceService.getInstance().dispatch("{\"action\":\"app\",\"app_name\":\"Notes\"}");
        Intent trampoline = shadowApp.getNextStartedActivity();
        assertNotNull(trampoline);
        assertEquals(LaunchHelper.class.getName(), trampoline.getComponent().getClassName());
        assertEquals("org.example.notes", trampoline.getStringExtra("launchPackagename"));

        VoiceService.getInstance().dispatch("{\"action\":\"app\",\"app_name\":\"notes\"}");
        assertEquals(app.getString(StringRes.app_not_found, "notes"), lastDone());
    }

    private void settle() {
        // The SIM count is read on a worker thread and answered on the main thread.
        for (int i = 0; i < 100 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle() | i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callAndMessageGoToThePhoneApp() {
        Robolectric.setupContentProvider(OneSimProvider.class, "com.elvator.phonepackage");

        assertTrue(MultiTurnConversationHandler.getInstance().handleAnswer(
                "{\"action\":\"phone_call\",\"phone_number\":\"10086\",\"sim_card\":2}"));
        settle();
        Intent trampoline = shadowApp.getNextStartedActivity();
        assertNotNull(trampoline);
        assertEquals(LaunchHelper.class.getName(), trampoline.getComponent().getClassName());
        Robolectric.buildActivity(LaunchHelper.class, trampoline).setup();
        Intent call = shadowApp.getNextStartedActivity();
        assertEquals("com.elvator.phonepackage.forvoicecall", call.getAction());
        assertEquals("10086", call.getStringExtra("PhoneNumber"));
        assertEquals(1, call.getIntExtra("slot", -9));

        assertTrue(MultiTurnConversationHandler.getInstance().handleAnswer(
                "{\"action\":\"send_message\",\"phone_number\":\"10086\",\"message_content\":\"Hi\",\"sim_card\":1}"));
        settle();
        Intent sms = shadowApp.getNextStartedService();
        assertNotNull(sms);
        assertEquals("com.elvator.dmvoice.sendmessage", sms.getAction());
        assertEquals("Hi", sms.getStringExtra("smsContent"));
        assertEquals("10086", sms.getStringExtra("phoneNumber"));
        assertEquals(0, sms.getIntExtra("sendType", -9));
        assertTrue(lastDone().contains(app.getString(StringRes.message_send_ok)));

        // A call with neither name nor number asks for them instead of calling.
        replies.clear();
        assertTrue(MultiTurnConversationHandler.getInstance().handleAnswer("{\"action\":\"phone_call\"}"));
        settle();
        boolean asked = false;
        for (VoiceRequest r : replies) {
            asked |= r.getStatus() == VoiceState.UNDERSTANDERGRAMMAR;
        }
        assertTrue(asked);
        assertEquals(null, shadowApp.getNextStartedActivity());
        MultiTurnConversationHandler.getInstance().stopMultiTurnConversation();
    }

    @Test
    public void unknownActionGetsTheNotUnderstoodHint() {
        VoiceService.getInstance().dispatch("{\"action\":\"no_such_action\"}");
        assertEquals(TextUtil.getNoSpeakHint(), lastDone());
        VoiceService.getInstance().dispatch("");
        assertEquals(TextUtil.getNoSpeakHint(), lastDone());
    }

    @Test
    public void aWishToHearASongSearchesTheMusicApp() {
        VoiceService.getInstance().dispatch("我要听晴天");
        settle();
        Intent started = shadowApp.getNextStartedService();
        assertNotNull(started);
        assertEquals("com.elvator.dmvoice.searchmusic", started.getAction());
        assertEquals("晴天", started.getStringExtra("songname"));
    }

    @Test
    public void openingAnAppThatIsNotInstalledSaysItCannot() {
        VoiceService.getInstance().dispatch("{\"action\":\"open_something\",\"type\":\"email\"}");
        assertEquals(app.getString(StringRes.cannot_open_app), lastDone());
        assertEquals(null, shadowApp.getNextStartedActivity());
    }

    @Test
    public void aQuestionTheLanguageModelCannotAnswerIsReportedAsAnError() {
        String server = System.getProperty("com.elvator.llm.server");
        // A port nothing listens on: the request fails.
        System.setProperty("com.elvator.llm.server", "http://127.0.0.1:1/");
        try {
            VoiceService.getInstance().dispatch("{\"action\":\"other\",\"text\":\"hi\"}");
            VoiceRequest error = null;
            for (int i = 0; i < 50 && error == null; i++) {
                settle();
                for (VoiceRequest r : replies) {
                    if (r.getStatus() == VoiceState.ERROR) error = r;
                }
            }
            assertNotNull(error);
            assertTrue(error.getText().length() > 0);
        } finally {
            if (server == null) {
                System.clearProperty("com.elvator.llm.server");
            } else {
                System.setProperty("com.elvator.llm.server", server);
            }
        }
    }

    @Test
    public void aNewVersionAlreadyDownloadedWholeIsInstalledFromTheDownloadFolder() throws Exception {
        // The market's reply names the file and its MD5; the same file is already in the
        // download folder, so it is installed from there.
        byte[] apk = "new version".getBytes("UTF-8");
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", b));
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "下载/Notes1.3.apk");
        saved.getParentFile().mkdirs();
        java.nio.file.Files.write(saved.toPath(), apk);
        byte[] reply = ("{\"filePath\":\"notes-1.3.apk\",\"mirror\":\"http://127.0.0.1:1/\",\"name\":\"Notes\","
                + "\"versionname\":\"1.3\",\"fileMD5\":\"" + md5 + "\"}").getBytes("UTF-8");
        HttpServer market = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        market.createContext("/MarketSite/getfullurl.do", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        market.start();
        String server = System.getProperty("com.elvator.vendor.server");
        System.setProperty("com.elvator.vendor.server", "http://127.0.0.1:" + market.getAddress().getPort() + "/");
        try {
            DeviceUtil2.downloadAppFromServer("org.example.notes");
            Intent install = null;
            for (int i = 0; i < 50 && install == null; i++) {
                settle();
                install = shadowApp.getNextStartedActivity();
            }
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().endsWith("/Notes1.3.apk"));
            assertTrue(saved.isFile());
        } finally {
            market.stop(0);
            System.setProperty("com.elvator.vendor.server", server);
        }
    }
}
