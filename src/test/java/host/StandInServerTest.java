package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import app.crash.CrashConfig;
import app.crash.CrashHandler;
import app.crash.CrashReporter;

import com.elvator.account.CloudAccount;
import com.elvator.account.UserCenterActivity;
import com.elvator.account.authenticator.AuthenticatorActivity;
import com.elvator.account.bean.AccountResponse;
import com.elvator.account.bean.BaseItem;
import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.bean.SecureLog;
import com.elvator.account.bean.UserAddress;
import com.elvator.account.enums.CloudType;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.dmvoice.IdRes;
import com.elvator.dmvoice.MainActivity;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequest;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.eventbus.RxBus;
import com.elvator.dmvoice.ui.RippleLayout;
import com.elvator.market.AppMarket;
import com.elvator.market.DMMarketApkInfo2;
import com.elvator.market.MarketBundleItem;
import com.elvator.market.SearchResultActivity;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.translation.bean.TranslateItem;
import com.elvator.phoneapp.translation.TranslationManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.CheckConfigActivity;
import com.elvator.settings.account.CloudSyncFragment;
import com.elvator.settings.activity.DMVoiceMenuActivity;
import com.elvator.settings.activity.ScreenRecordingSettingsActivity;
import com.elvator.settings.account.AccountCenterFragment;
import com.elvator.settings.account.AgreementFragment;
import com.elvator.settings.bean.EffectTheme;
import com.elvator.settings.listfragments.BackupRestoreFragment;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.ui.CommonListActivity;
import com.telvemex.soundrecorder.conversation.MultiTurnConversationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;

/**
 * The jobs that talk to a server, run against the stand-in server program (stubs/server) started as
 * the README starts it, on the port the settings point at, and stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    /**
     * Robolectric's application, used as the context for intents, resources, settings and shadowOf
     * lookups in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds only the process from the most recent start attempt, because each retry overwrites it.
     * stopServer destroys whatever is here.
     */
    private Process server;
    /**
     * The server's output lines, in arrival order. The reader thread appends to the list while the
     * test thread scans it, so every access synchronizes on the list itself.
     */
    private final List<String> serverLog = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The port must be written out in the URL, because URI.getPort returns -1 when there is
        // none. With the default URL, this yields 18080.
        int port = URI.create(System.getProperty("com.elvator.cloud.server", "http://127.0.0.1:18080/")).getPort();
        // others' runs on this machine may hold the port for a while: try again until it is free
        for (int attempt = 0; attempt < 60 && !logged("listening"); attempt++) {
            // Sleeps only between attempts. The worst case is 60 one-second pauses plus each
            // attempt's own wait for startup.
            if (attempt > 0) Thread.sleep(1000);
            synchronized (serverLog) {
                // Clears the lines from the failed attempt, so that its "Address already in use"
                // line cannot decide the outcome of this one.
                serverLog.clear();
            }
            // Starts the running JVM's own java launcher in single-file source mode, passing the
            // data folder and port as arguments. The relative paths resolve against the working
            // directory, so the tests must run from the folder that holds stubs. Merging stderr
            // into stdout puts startup errors in the same log that logged() searches.
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/server/StandInServer.java", "stubs/server/data", String.valueOf(port))
                    .redirectErrorStream(true).start();
            server = process;
            // Reads from the local process rather than the server field, so each reader stays tied
            // to its own process. The loop ends at end of stream once the process exits, and any
            // read error simply ends the thread.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (serverLog) {
                            serverLog.add(line);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread cannot keep the test JVM alive if a read never returns.
            reader.setDaemon(true);
            reader.start();
            // Waits up to 600 × 100 ms = 60 s, stopping early when "listening" appears or the
            // process dies.
            for (int i = 0; i < 600 && !logged("listening") && process.isAlive(); i++) Thread.sleep(100);
            // Retries only when the log shows the port was taken. Any other failure, such as a
            // compile error in the server source, breaks out at once. A successful start ends the
            // loop through its condition instead.
            if (!logged("listening") && !logged("Address already in use")) break;
        }
        // Uses the whole server log as the failure message, so a failed start shows why.
        assertTrue(String.join("\n", serverLog), logged("listening"));
    }

    @After
    public void stopServer() throws Exception {
        // Waits for the process to exit after destroy, so the port is free before the next test's
        // startServer binds it again.
        server.destroy();
        server.waitFor();
        synchronized (serverLog) {
            for (String line : serverLog) System.out.println("stand-in: " + line);
        }
    }

    /**
     * Substring match over every line collected so far, under the list's lock. It is true as soon
     * as any line contains the text, including lines from earlier in the same test.
     */
    boolean logged(String text) {
        synchronized (serverLog) {
            for (String line : serverLog) if (line.contains(text)) return true;
        }
        return false;
    }

    /** The code the stand-in says it sent by SMS to tel. */
    String smsCode(String tel) throws Exception {
        // The number is inserted into the regex unescaped, which works because phone numbers are
        // digits only. For example, "SMS to 01055556666 (abc): code 4821" gives "4821".
        Pattern sms = Pattern.compile("SMS to " + tel + " \\(\\w+\\): code (\\d+)");
        for (int i = 0; i < 200; i++) {
            synchronized (serverLog) {
                // Scans newest-first, so a repeated send to the same number returns the latest
                // code.
                for (int j = serverLog.size() - 1; j >= 0; j--) {
                    Matcher m = sms.matcher(serverLog.get(j));
                    if (m.find()) return m.group(1);
                }
            }
            // Polls up to 200 × 25 ms ≈ 5 s of sleep, letting the app run between looks so the
            // request that triggers the SMS can complete.
            Thread.sleep(25);
            ProgramStart.idle();
        }
        throw new AssertionError("no code was sent to " + tel);
    }

    @Test
    public void thePrivacyCentreOpensTheUserAgreementAndThePrivacyPolicy() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new AgreementFragment(menu));
        ProgramStart.idle();
        // The prefixes expected from the first and second rows, in row order.
        String[] expected = {"User agreement (stand-in)", "Privacy (stand-in)"};
        for (int i = 0; i < expected.length; i++) {
            click(menu, i);
            Intent[] shown = new Intent[1];
            // A one-element array lets the lambda store the intent it popped. Since
            // getNextStartedActivity consumes each intent, starts without a ContentDetail extra
            // are dropped until the detail page's start shows up.
            waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null && shown[0].hasExtra("ContentDetail"));
            assertTrue(shown[0].getStringExtra("ContentDetail").startsWith(expected[i]));
        }
    }

    @Test
    public void aNewUserRegistersSignsInOpensTheAccountCentreAndTheProfileAnAddressAndAClipReadBack() throws Exception {
        // Starts with no saved account, so the main menu and the authenticator show the signed-out
        // flows.
        CloudAccount.saveAccount(null);
        // signed out, the user reads the main menu's user manual and an article in it
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        // Finds the row by its string id rather than a fixed index, so the test survives changes
        // in menu order.
        click(menu, row(menu, R.string.user_manual));
        // The manual's rows arrive from the server. This waits until the list has been replaced by
        // BaseItem rows before clicking one.
        waitFor(() -> !menu.getListItems().isEmpty() && menu.getListItems().get(0) instanceof BaseItem);
        click(menu, 1);
        Intent[] article = new Intent[1];
        waitFor(() -> (article[0] = shadowOf(app).getNextStartedActivity()) != null && article[0].hasExtra("ContentDetail"));
        assertTrue(article[0].getStringExtra("ContentDetail").startsWith("Cloud clipboard\n\nTexts you add to the cloud clipboard"));

        // The same intent is reused for every later authenticator start in this test.
        Intent intent = new Intent(app, AuthenticatorActivity.class).putExtra("jumpToMain", true);
        AuthenticatorActivity login = (AuthenticatorActivity) ProgramStart.open(intent);
        click(login, 2);                                // register
        confirm();                                      // the agreement
        click(login, 0);
        type("01055556666");
        click(login, 1);                                // the code comes by SMS
        confirm();
        String code = smsCode("01055556666");
        click(login, 2);
        type(code);
        click(login, 3);
        type("secret1");
        click(login, 4);
        type("secret1");
        click(login, 5);
        // Registration is answered asynchronously, so this waits for the shown ConfirmDialog
        // before pressing its button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // sign in at once
        // An effectively final alias is needed for the method reference, because login is
        // reassigned further down.
        AuthenticatorActivity registered = login;
        waitFor(registered::isFinishing);               // signed in, on to the account centre
        // Signing in from a start with jumpToMain leads straight to the account centre.
        assertEquals(UserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DMAccount account = CloudAccount.loadCurrentAccount();
        assertEquals("01055556666", account.getLoginname());
        assertFalse(account.isVs());

        // signed out, a wrong password is refused and the registered one signs in
        CloudAccount.saveAccount(null);
        login = (AuthenticatorActivity) ProgramStart.open(intent);
        click(login, 0);                                // password login
        click(login, 0);
        type("01055556666");
        click(login, 1);
        type("secret2");
        click(login, 2);
        // The refusal is proven by the server's own log line. The idle call then lets the client
        // handle the reply before the test checks that it is still signed out.
        waitFor(() -> logged("refused: Wrong account or password"));
        ProgramStart.idle();
        assertFalse(CloudAccount.isLoggedIn());
        click(login, 1);
        type("secret1");
        click(login, 2);
        waitFor(CloudAccount::isLoggedIn);
        // Drops intents started during sign-in, so the next getNextStartedActivity returns the
        // account row's start.
        shadowOf(app).clearNextStartedActivities();
        CommonListActivity main = (CommonListActivity) ProgramStart.launch();
        click(main, 1);                                 // the account row: the authenticator gives the token
        UserCenterActivity centre = (UserCenterActivity) ProgramStart.open(shadowOf(app).getNextStartedActivity());
        // The centre's page is built after the token arrives, so this waits for an
        // AccountCenterFragment to be current.
        waitFor(() -> centre.getCurrentLevel() != null && centre.getCurrentLevel().getCurrentPage() instanceof AccountCenterFragment);
        click(centre, row(centre, 1));                  // personal information, its profile, and the name on it
        click(centre, row(centre, 4));
        click(centre, 0);
        type("Kim Minsu");
        // The name is saved through the server, so this waits until the profile row's description
        // shows it.
        waitFor(() -> "Kim Minsu".equals(centre.getListItems().get(0).getCommonDescription()));
        centre.back();                                  // the profile again: the saved name is on its row
        click(centre, row(centre, 4));
        // The row title is the name_2 string followed directly by the saved name.
        assertEquals(app.getString(R.string.name_2) + "Kim Minsu", String.valueOf(centre.getListItems().get(0).getCommonTitle()));

        // A plain activity serves as the host for the direct CloudAccount calls below.
        AuthenticatorActivity host = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        // One slot is shared by all the callbacks below. It is reset to null before each call, so
        // each wait sees only that call's answer.
        Object[] answer = new Object[1];
        // Sets only the nickname and area, then reads the account back through refreshAccount to
        // prove the server stored them.
        CloudAccount.updateUserInfo(host, "Minsu", null, null, null, null, "Seoul", null, new CloudAccount.DataCallback<DMAccount>() {
            @Override public boolean onSuccess(DMAccount t) { answer[0] = t; return true; }
        });
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        CloudAccount.refreshAccount(host, new CloudAccount.DataCallback<DMAccount>() {
            @Override public boolean onSuccess(DMAccount t) { answer[0] = t; return true; }
        });
        waitFor(() -> answer[0] != null);
        assertEquals("Minsu", ((DMAccount) answer[0]).getNickName());
        assertEquals("Seoul", ((DMAccount) answer[0]).getArea());

        // Round-trips an address: it is saved, then listed, and the single entry must carry the
        // same name and city.
        UserAddress address = new UserAddress();
        address.setName("Home");
        address.setCity("Seoul");
        answer[0] = null;
        CloudAccount.saveAddress(host, address, new CloudAccount.DataCallback<UserAddress>() {
            @Override public boolean onSuccess(UserAddress t) { answer[0] = t; return true; }
        });
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        CloudAccount.queryAddressList(host, 1, new CloudAccount.QueryCallback<UserAddress>() {
            @Override public boolean onSuccess(QueryResponse<UserAddress> r) { answer[0] = r.getItems(); return true; }
        });
        waitFor(() -> answer[0] != null);
        List<?> addresses = (List<?>) answer[0];
        // Exactly one address is expected, because this account was just registered and has saved
        // only this one.
        assertEquals(1, addresses.size());
        assertEquals("Home", ((UserAddress) addresses.get(0)).getName());
        assertEquals("Seoul", ((UserAddress) addresses.get(0)).getCity());

        answer[0] = null;
        // The clip is saved and then queried back by the same CloudType, which must return exactly
        // that one text.
        CloudAccount.saveClip(host, CloudType.CLIP, 0, "meet at noon", new CloudAccount.DataCallback<ClipboardBean>() {
            @Override public boolean onSuccess(ClipboardBean t) { answer[0] = t; return true; }
        });
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        CloudAccount.queryClips(host, CloudType.CLIP, new CloudAccount.QueryCallback<ClipboardBean>() {
            @Override public boolean onSuccess(QueryResponse<ClipboardBean> r) { answer[0] = r.getItems(); return true; }
        });
        waitFor(() -> answer[0] != null);
        List<?> clips = (List<?>) answer[0];
        assertEquals(1, clips.size());
        assertEquals("meet at noon", ((ClipboardBean) clips.get(0)).getContent());
    }

    @Test
    public void aMarketAppIsListedSearchedDownloadedAndInstalled() throws Exception {
        AppMarket market = (AppMarket) ProgramStart.open(new Intent(app, AppMarket.class));
        List<ListItem> items = market.getListItems();
        // items is fetched once and then polled, so the wait relies on getListItems returning the
        // list the activity keeps filling.
        waitFor(() -> items.size() > 1);
        List<String> categories = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof MarketBundleItem) categories.add(((MarketBundleItem) item).getName());
        }
        // Only the MarketBundleItem rows are the categories, and they must appear in this order.
        assertEquals(List.of("Tools", "Daily life", "Helper apps"), categories);

        click(market, 0);                               // search
        type("weather");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SearchResultActivity.class.getName(), next[0].getComponent().getClassName());
        SearchResultActivity results = (SearchResultActivity) ProgramStart.open(next[0]);
        List<ListItem> found = results.getListItems();
        assertEquals(1, found.size());
        DMMarketApkInfo2 weather = (DMMarketApkInfo2) found.get(0);
        assertEquals("org.example.weather", weather.getPackageName());

        // The first click opens the app's commands and the second picks install, the first
        // command.
        click(results, 0);                              // the app's commands: install first
        click(results, 0);
        File apk = null;
        Intent installer = null;
        // Up to 400 rounds. Each round runs pending services and pops one started activity, so
        // starts that are not ACTION_VIEW are dropped until the installer's view intent appears.
        for (int i = 0; i < 400 && installer == null; i++) {
            ProgramStart.startServices();               // the download, then the install
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null && Intent.ACTION_VIEW.equals(activity.getAction())) installer = activity;
            Thread.sleep(25);
            ProgramStart.idle();
        }
        assertNotNull(installer);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded file is named from the app title and version, under Download on external
        // storage.
        assertEquals("/external/Download/Weather Board1.2.apk", installer.getData().getPath());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/market/apk/weather-board-1.2.apk")), Files.readAllBytes(
                new File(android.os.Environment.getExternalStorageDirectory(), "Download/Weather Board1.2.apk").toPath()));

        // the app that cloud sync offers for notes is downloaded by its package name and handed to the installer
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new CloudSyncFragment(menu));
        ProgramStart.idle();
        click(menu, row(menu, R.string.item_list_sync_note));
        confirm();
        // The note app's APK is saved under its localized name from item_list_app_note.
        assertEquals("/external/Download/" + app.getString(R.string.item_list_app_note) + ".apk",
                installerGets("notepad-1.0.apk").getData().getPath());
    }

    @Test
    public void aSoundThemeIsListedAndDownloaded() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new AudioFeedbackSettings(menu));
        ProgramStart.idle();
        click(menu, 3);                                 // the theme store
        // The store's rows replace the settings rows. This waits until the first row is an
        // EffectTheme.
        waitFor(() -> !menu.getListItems().isEmpty() && menu.getListItems().get(0) instanceof EffectTheme);
        assertEquals(1, menu.getListItems().size());
        assertEquals("Soft", ((EffectTheme) menu.getListItems().get(0)).getTitle());
        // The theme must not be present before the download, so the later file check proves the
        // download created it.
        assertFalse(AudioFeedbackSettings.themeExists(menu, "Soft"));

        click(menu, 0);
        confirm();                                      // download
        // The file name is non-ASCII, so this also checks that such names survive the download and
        // unpacking.
        waitFor(() -> new File(AudioFeedbackSettings.getThemeDir(menu, "Soft"), "点击.wav").isFile());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/themes/soft/点击.wav")),
                Files.readAllBytes(new File(AudioFeedbackSettings.getThemeDir(menu, "Soft"), "点击.wav").toPath()));
    }

    @Test
    public void aTranslationPackLoadsForTheAppOnScreen() throws Exception {
        // Connects the accessibility service, which the pack loading is tied to.
        ProgramStart.connect();
        MyAccessibilityService.setLastPackageName("org.example.notes");    // the user's screen shows that app
        // The pack lands under the app's files folder, named after the package.
        File pack = new File(app.getFilesDir(), "apptranslate/org.example.notes_1.zip");
        waitFor(pack::isFile);
        // Parses the downloaded pack and checks its first entry's text.
        List<TranslateItem> items = TranslationManager.getInstance().parseArray(pack, TranslateItem.class);
        assertEquals("New note", items.get(0).getContent());
    }

    @Test
    public void aTypedVoiceRequestGetsTheLanguageModelsAnswer() throws Exception {
        List<VoiceRequest> replies = new ArrayList<>();
        // Collects every VoiceRequest posted on the bus from now on. The finally block
        // unsubscribes, so later tests do not keep adding to this list.
        Subscription subscription = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(replies::add);
        try {
            CommonListActivity menu = (CommonListActivity) ProgramStart.open(new Intent(app, DMVoiceMenuActivity.class));
            for (int i = 0; i < menu.getListItems().size(); i++) {
                // Every row is cast to CommandItem. Only the typed-input command is clicked.
                if (((CommandItem) menu.getListItems().get(i)).cmdStrId == com.elvator.phoneapp.kc.R.string.enter_text_for_iden) click(menu, i);
            }
            type("tell me a story");                     // a second passes: the voice screen is started, then handed the words
            // The started intents are taken in turn: the one carrying the words is kept, and the
            // next opens the voice screen.
            Intent words = shadowOf(app).getNextStartedActivity();
            Activity screen = ProgramStart.open(shadowOf(app).getNextStartedActivity());
            // the system hands a single-top start to the voice screen on top as a new intent
            assertTrue((words.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            // Delivers the words to the opened screen as a new intent, which is how the system
            // treats a single-top start.
            ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(screen, words);
            waitFor(() -> {
                // Copies the list first, because the bus may add replies while the loop is reading
                // it.
                for (VoiceRequest r : new ArrayList<>(replies)) {
                    if (r.getStatus() == VoiceState.DONE && r.getText().startsWith("Stand-in language model")) return true;
                }
                return false;
            });
            // Confirms the answer really came through the server, not from a local fallback.
            assertTrue(logged("language-model stand-in answers"));

            // words that no command takes go to the chat robot, which answers with them, Chinese included
            VoiceService.getInstance().dispatch("月亮上住着谁");
            waitFor(() -> {
                for (VoiceRequest r : new ArrayList<>(replies)) {
                    if (r.getStatus() == VoiceState.PROMPT && r.getText() != null && r.getText().contains("You said: 月亮上住着谁")) return true;
                }
                return false;
            });
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void aSpokenAnswerEndsAtSilenceAndGoesToTheModelAndACancelledOneDoesNot() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);    // the user has allowed recording
        // Registers a content provider class from another test under that authority for the
        // dispatcher to query.
        Robolectric.setupContentProvider(com.elvator.dmvoice.VoiceDispatchTest.OneSimProvider.class, "com.elvator.phonepackage");
        MyAccessibilityService service = ProgramStart.connect();
        MainActivity screen = (MainActivity) ProgramStart.open(new Intent(app, MainActivity.class));
        RippleLayout ripple = screen.findViewById(IdRes.ripple_layout);
        // the speak gesture: this edition, whose speech engine is unlicensed, may not record a request
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.LAUNCH_DMVOICE, null);
        ProgramStart.startServices();
        // Waits until the last chat row carries the edition notice, which also proves the speak
        // gesture did not start a recording.
        waitFor(() -> screen.items.get(screen.items.size() - 1).getMsg().contains("公益版"));
        assertFalse(ripple.isRunning());
        // Slots 0 and 1 record whether the ripple was still running when rounds one and two
        // stopped recording. Slot 2 records whether it ran 1.5 s into the cancelled third round.
        boolean[] shown = new boolean[3];
        // The current round counter lives in an array, so the bus handler reads the live value as
        // the loop advances.
        int[] answer = {0};
        Subscription subscription = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(r -> {
            if (r.getStatus() == VoiceState.STOP && answer[0] < 2) shown[answer[0]] = ripple.isRunning();  // the ripple shows until the recording ends
            // Only in the third round does START_RIP schedule the back key. Rounds one and two end
            // on the silence timer instead.
            if (r.getStatus() == VoiceState.START_RIP && answer[0] == 2) new Handler(Looper.getMainLooper()).postDelayed(() -> {
                shown[2] = ripple.isRunning();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {   // 1.5 s into the recording the back key cancels it
                    // Called reflectively because AccessibilityService.onKeyEvent is protected.
                    // Down then up makes one full back press.
                    ReflectionHelpers.callInstanceMethod(service, "onKeyEvent", ReflectionHelpers.ClassParameter.from(KeyEvent.class, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
                }
            }, 1500);
        });
        try {
            // the model asks whom to call, and the assistant listens for the answer: the microphone hears silence, the app's
            // silence timer ends the recording, and its result is the user's row and goes to the model, whose answer is shown
            for (; answer[0] < 2; answer[0]++) {
                MultiTurnConversationHandler.getInstance().handleAnswer("{\"action\":\"phone_call\"}");
                // A long copy of the expected count for the lambda. After round one, one model row
                // must quote the recogniser; after round two, two must.
                long n = answer[0] + 1;
                waitFor(() -> screen.items.stream().filter(m -> m.getMsg().startsWith("Stand-in language model")
                        && m.getMsg().contains("Stand-in speech recogniser")).count() == n);
                assertTrue(shown[answer[0]]);
            }
            MultiTurnConversationHandler.getInstance().handleAnswer("{\"action\":\"phone_call\"}");     // a third, cancelled
            // The cancelled round must stop the ripple and leave the canceled string as the last
            // chat row.
            waitFor(() -> !ripple.isRunning() && screen.items.get(screen.items.size() - 1).getMsg().equals(app.getString(StringRes.canceled)));
            // Gives any late events time to arrive, so the counts below would catch a cancelled
            // recording that still went through.
            Thread.sleep(200);
            ProgramStart.idle();
            assertTrue(shown[2]);
            // Two recogniser rows and two model calls in the server log prove the cancelled third
            // round reached neither.
            assertEquals(2, screen.items.stream().filter(m -> m.getMsg().startsWith("Stand-in speech recogniser")).count());
            synchronized (serverLog) {
                assertEquals(2, serverLog.stream().filter(line -> line.contains("language-model stand-in answers")).count());
            }
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void aCrashReportLeftByAnEarlierRunReachesTheCrashServerAtTheNextStart() throws Exception {
        // Hands an exception to a CrashHandler whose next handler does nothing, so the test goes
        // on after the report is left behind.
        new CrashHandler((t, e) -> { }).uncaughtException(Thread.currentThread(), new IllegalStateException("earlier run"));
        // the next start is a new process (nothing listed yet), run with the start command's crash server
        ReflectionHelpers.setStaticField(CrashReporter.class, "stackTraceFiles", null);
        CrashConfig.reportUrl = URI.create(System.getProperty("com.elvator.cloud.server")).resolve("/crash").toString();
        try {
            PhoneApp.initPlugin();
            waitFor(() -> logged("IllegalStateException: earlier run"));
        } finally {
            // Cleared in finally, so later tests do not send crash reports to the server.
            CrashConfig.reportUrl = null;
        }
    }

    @Test
    public void aBackupIsStoredLoggedAndRestored() throws Exception {
        AuthenticatorActivity host = signUp("01077778888");
        // The token of the account signUp just signed in, used by both the upload and the restore.
        String token = CloudAccount.loadCurrentAccount().getLastToken();

        File notes = new File(app.getFilesDir(), "notes.zip");
        Files.write(notes.toPath(), "the notes".getBytes(StandardCharsets.UTF_8));
        Sync.upload(host, token, SyncType.SYNC_NOTE, notes);
        // The server logs each stored backup, which proves the upload arrived before the log is
        // queried.
        waitFor(() -> logged("backup "));
        Object[] answer = new Object[1];
        CloudAccount.queryBackupLogs(host, 1, new CloudAccount.QueryCallback<SecureLog>() {
            @Override public boolean onSuccess(QueryResponse<SecureLog> r) { answer[0] = r.getItems(); return true; }
        });
        waitFor(() -> answer[0] != null);
        SecureLog log = (SecureLog) ((List<?>) answer[0]).get(0);
        // The log entry's category is the server's name for the note backup type.
        assertEquals("Backup of notes", log.getCategory().getName());
        // The entry's id picks which backup the restore below fetches.
        int id = log.getId();
        answer[0] = null;
        CloudAccount.refreshAccount(host, new CloudAccount.DataCallback<DMAccount>() {
            @Override public boolean onSuccess(DMAccount t) { answer[0] = t; return true; }
        });
        waitFor(() -> answer[0] != null);
        // The account's used cloud space must equal the uploaded size: "the notes" is 9 bytes, so
        // 9.
        assertEquals(notes.length(), ((DMAccount) answer[0]).getUseCloudSpace());

        File[] restored = new File[1];
        // The restore hands over the fetched file, whose text must equal what was uploaded.
        Sync.restore(host, token, SyncType.SYNC_NOTE, id, file -> {
            restored[0] = file;
            return true;
        });
        waitFor(() -> restored[0] != null);
        assertEquals("the notes", new String(Files.readAllBytes(restored[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aSettingsCloudBackupIsStored() throws Exception {
        signUp("01066667777");
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new BackupRestoreFragment(menu));
        ProgramStart.idle();
        click(menu, 1);                                 // cloud backup, its settings read from the app's provider
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // on mobile data
        // The server log names the sync type by its ordinal number, so the match depends on
        // SETTINGS keeping its place in SyncType.
        waitFor(() -> logged("of type " + SyncType.SETTINGS.ordinal()));
    }

    @Test
    public void aSearchTheMarketDoesNotAnswerWithNoOtherMarketSaysSo() throws Exception {
        AppMarket market = (AppMarket) ProgramStart.open(new Intent(app, AppMarket.class));
        // Waits for the home list to load, so the search row exists before it is clicked.
        waitFor(() -> market.getListItems().size() > 1);
        click(market, 0);                               // search
        type("nothing like it");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // search other markets: none is installed
        // The toast with point_out_that_this is how the app says no other market is installed.
        assertEquals(app.getString(com.elvator.phoneapp.kc.R.string.point_out_that_this), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theToolboxAndTheDesktopShellDownloadFromTheirPagesAndReachTheInstaller() throws Exception {
        // a recording in the phone's Movies folder, read through /sdcard, the link a phone has to its shared storage
        CommonListActivity record = (CommonListActivity) ProgramStart.open(new Intent(app, ScreenRecordingSettingsActivity.class));
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // A 64-byte file of zeros stands in for a recording.
        Files.write(new File(movies, "clip.mp4").toPath(), new byte[64]);
        Path sdcard = Paths.get("/sdcard");
        // Removes a leftover link first, so createSymbolicLink cannot fail on an existing path.
        // Writing at the file system root must be allowed.
        Files.deleteIfExists(sdcard);
        Files.createSymbolicLink(sdcard, Environment.getExternalStorageDirectory().toPath());
        try {
            click(record, 0);                           // the recordings
            // Waits until the list shows exactly one row that is not a command: the recording.
            waitFor(() -> record.getListItems().size() == 1 && !(record.getListItems().get(0) instanceof CommandItem));
        } finally {
            Files.delete(sdcard);
        }
        // Selects the recording and then calls onRightFling on the current page to bring up its
        // commands.
        record.mListView.setSelectedPosition(0);
        record.getCurrentLevel().getCurrentPage().onRightFling();
        ProgramStart.idle();
        click(record, 2);                               // its path: no file manager or toolbox opens it
        confirm();                                      // install the toolbox
        installerGets("toolbox-1.0.apk");

        // the set-up check: the screen reader on, the desktop installed but not the home app, which the user leaves unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.elvator.phoneapp.MyAccessibilityService");
        // Installs a bare package under the desktop's name, so the check sees the desktop as
        // present.
        PackageInfo desktop = new PackageInfo();
        desktop.packageName = "com.elvator.desktop.kc";
        desktop.applicationInfo = new android.content.pm.ApplicationInfo();
        desktop.applicationInfo.packageName = desktop.packageName;
        shadowOf(app.getPackageManager()).installPackage(desktop);
        CheckConfigActivity check = (CheckConfigActivity) ProgramStart.open(new Intent(app, CheckConfigActivity.class));
        // A centre key release starts the check.
        check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ProgramStart.idle();
        // The check must ask for the default apps screen, expecting a result.
        Intent settings = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, settings.getAction());
        // Returns cancel, as if the user backed out without choosing a home app.
        shadowOf(check).receiveResult(settings, Activity.RESULT_CANCELED, null);   // back, no home app set
        ProgramStart.idle();
        confirm();                                      // download and install the desktop shell
        installerGets("desktop-shell-1.0.apk");
    }

    @Test
    public void theDownloadFolderChosenInThePickerTakesTheNextDownload() throws Exception {
        AppMarket market = (AppMarket) ProgramStart.open(new Intent(app, AppMarket.class));
        List<ListItem> items = market.getListItems();
        waitFor(() -> items.size() > 1);
        for (int i = 0; i < items.size(); i++) {
            // Clicks the row whose string id is downloadmanager. The list must already be loaded,
            // which the wait above ensures.
            if (items.get(i) instanceof CommandItem && ((CommandItem) items.get(i)).cmdStrId == R.string.downloadmanager) click(market, i);
        }
        ListTouchFormActivity downloads = (ListTouchFormActivity) ProgramStart.open(shadowOf(app).getNextStartedActivity());
        click(downloads, 3);                            // download settings
        click(downloads, 0);                            // the download folder
        // The folder setting's start is captured, so its result can be fed back by hand once the
        // picker finishes.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(downloads).getNextStartedActivityForResult();
        File books = new File(android.os.Environment.getExternalStorageDirectory(), "Books");
        // mkdirs returns false if Books already exists, so this also checks it was not there
        // before.
        assertTrue(books.mkdirs());
        ListTouchFormActivity picker = (ListTouchFormActivity) ProgramStart.open(request.intent);
        // The picker's first row must describe the external storage root.
        assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), ((CommandItem) picker.mItemList.get(0)).cmdDes);
        click(picker, 0);                               // the storage
        click(picker, 0);                               // open its folders
        List<ListItem> folders = picker.mItemList;
        for (int i = 0; i < folders.size(); i++) {
            if (((CommandItem) folders.get(i)).cmdStr.equals("Books")) click(picker, i);
        }
        click(picker, 0);                               // set this folder
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and intent to the downloads screen, as the system would
        // when the picker finishes.
        shadowOf(downloads).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ProgramStart.idle();

        // The next download from the market lands in that folder.
        click(market, 0);                               // search
        type("weather");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        SearchResultActivity results = (SearchResultActivity) ProgramStart.open(next[0]);
        click(results, 0);                              // install
        click(results, 0);
        // BooleanSupplier cannot throw checked exceptions, so a failure in startServices is
        // rethrown as an AssertionError. The wait ends once the APK in Books is not empty.
        waitFor(() -> {
            try {
                ProgramStart.startServices();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return new File(books, "Weather Board1.2.apk").length() > 0;
        });
    }

    /** The installer is started with the downloaded APK, whose bytes are the stand-in's. */
    Intent installerGets(String apk) throws Exception {
        Intent[] installer = new Intent[1];
        // Pops started activities until one with ACTION_VIEW appears, dropping any others.
        waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(installer[0].getAction()));
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/market/apk", apk)),
                app.getContentResolver().openInputStream(installer[0].getData()).readAllBytes());
        return installer[0];
    }

    /** A new user registered with the SMS code the stand-in sent, and signed in. */
    AuthenticatorActivity signUp(String tel) throws Exception {
        CloudAccount.saveAccount(null);
        AuthenticatorActivity host = Robolectric.buildActivity(AuthenticatorActivity.class,
                new Intent(app, AuthenticatorActivity.class)).setup().get();
        // Asks the server to send a registration code. The empty callback ignores the reply, since
        // the code is read from the server log.
        CloudAccount.sendSms(host, tel, SmsTemplate.REGISTER, new CloudAccount.ApiCallback() { });
        String code = smsCode(tel);
        boolean[] registered = {false};
        CloudAccount.registerAccount(host, tel, "secret1", code, new CloudAccount.AccountCallback() {
            // The assignment returns true and marks the registration as answered.
            @Override public boolean onSuccess(AccountResponse response) { return registered[0] = true; }
        });
        // Both the callback and the saved sign-in must be seen before the host is handed back.
        waitFor(() -> registered[0] && CloudAccount.isLoggedIn());
        return host;
    }

    @Test
    public void fullScreenOcrSendsTheScreenAndSpeaksTheAnswer() throws Exception {
        // Launching first puts the app in a started state before the service connects.
        ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        // OCR answers in the main voice, whose text the speech service keeps.
        SpeakServiceForApp.ocrVoicePreference.setInVoiceEngine(InVoiceEngine.Off);
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.FULL_SCREEN_OCR, null);
        // The server's log proves a screen image was sent for recognition.
        waitFor(() -> logged("OCR stand-in: image of"));
        // String.valueOf turns a null last text into "null", so the wait keeps polling instead of
        // failing with a null pointer.
        waitFor(() -> String.valueOf(SpeakServiceForApp.getLastSpokenText()).contains("Stand-in OCR text"));
    }

    static void click(ListTouchFormActivity activity, int position) {
        // Clicks by position with no view, passing the position as the id too. The idle call lets
        // the click's effects run before the next step.
        activity.mListView.performItemClick(null, position, position);
        ProgramStart.idle();
    }

    static int row(CommonListActivity activity, int cmdStrId) {
        List<ListItem> items = activity.getListItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CommandItem && ((CommandItem) items.get(i)).cmdStrId == cmdStrId) return i;
        }
        // The failure names the missing string id.
        throw new AssertionError("no row " + cmdStrId);
    }

    static void type(String text) {
        // The latest dialog must be an InputDialog, otherwise the cast fails.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.elvator.support.R.id.input)).setText(text);
        // The right button submits the entered text.
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        ProgramStart.idle();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the right button of whatever dialog is newest, so the caller must know which
        // dialog that is.
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        ProgramStart.idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks before sleeping, so a condition that already holds returns at once. The limit is
        // 400 × 25 ms = 10 s of sleep, plus the time spent in ProgramStart.idle().
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
            ProgramStart.idle();
        }
        throw new AssertionError("waited in vain");
    }
}
