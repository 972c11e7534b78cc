package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;

import com.elvator.account.CloudAccount;
import com.elvator.account.authenticator.AuthenticatorActivity;
import com.elvator.account.bean.AccountResponse;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.clock.reminder.ClockReportSettings;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.CloudSyncFragment;
import com.elvator.settings.contactmanager.ContactSelector;
import com.elvator.settings.listfragments.BackupRestoreFragment;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a phone has that the jobs use: the account's sign-in screen from a signed-out cloud backup,
 * a sound that plays its length before the time report speaks, and the phone's contacts backed up,
 * restored and listed (with the stand-in server program where the job talks to the cloud).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;
    private final List<String> serverLog = new ArrayList<>();

    @Test
    public void aCloudBackupSignedOutOpensTheSignInScreenAndBacksUpOnceSignedIn() throws Exception {
        signUp("01022223333");
        CloudAccount.saveAccount(null);                 // signed out
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new BackupRestoreFragment(menu));
        ProgramStart.idle();
        click(menu, 1);                                 // cloud backup: the account's sign-in screen opens
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AuthenticatorActivity.class.getName(), next[0].getComponent().getClassName());
        AuthenticatorActivity login = (AuthenticatorActivity) ProgramStart.open(next[0]);
        click(login, 0);                                // password login
        click(login, 0);
        type("01022223333");
        click(login, 1);
        type("secret1");
        click(login, 2);
        waitFor(login::isFinishing);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // on mobile data
        waitFor(() -> logged("of type " + SyncType.SETTINGS.ordinal()));
    }

    @Test
    public void theTimeReportSpeaksTheTimeOnceItsMusicHasPlayed() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        ProgramStart.connect();
        menu.enter(new ClockReportSettings(menu));
        ProgramStart.idle();
        TimeZone zone = TimeZone.getDefault();
        try {
            // the phone's clock reads ten seconds to midday, inside the report hours
            long day = 24 * 3600_000L, offset = Math.floorMod((11 * 3600 + 59 * 60 + 50) * 1000L - System.currentTimeMillis() % day, day);
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "midday"));
            click(menu, 0);                             // the report: every half hour, the next at midday
            click(menu, 1);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm report = null;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if ("ClockReport".equals(shadowOf(a.operation).getSavedIntent().getType())) report = a;
            }
            alarms.fireAlarm(report);                   // midday: the music starts
            shadowOf(Looper.getMainLooper()).idle();
            String time = app.getString(R.string.current_time_n2, "");
            assertFalse(String.valueOf(SpeakServiceForApp.getLastSpokenText()).startsWith(time));
            ProgramStart.idle();                        // the music has played
            assertTrue(SpeakServiceForApp.getLastSpokenText(), SpeakServiceForApp.getLastSpokenText().startsWith(time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thePhonesContactsAreBackedUpRestoredAfterDeletionAndListedInTheContactSelector() throws Exception {
        signUp("01044445555");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ProgramStart.launch();
        // two contacts on the phone, as its contacts app puts them there
        for (String[] contact : new String[][] {{"Bora Lee", "010-3333-4444"}, {"Ana Kim", "010-1111-2222"}}) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, contact[0]).build());
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, contact[1])
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
            app.getContentResolver().applyBatch(RawContacts.CONTENT_URI.getAuthority(), ops);
        }

        CommonListActivity menu = contactBackups();
        click(menu, 0);                                 // back up
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // on mobile data
        waitFor(() -> logged("of type " + SyncType.SYNC_CONTACT.ordinal()));

        app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);    // the user deletes them
        assertEquals(0, count());
        CommonListActivity backups = contactBackups();
        waitFor(() -> backups.getListItems().size() == 2);
        click(backups, 1);                              // the backup: restore it
        confirm();
        waitFor(() -> count() == 2);

        ContactSelector selector = (ContactSelector) ProgramStart.open(new Intent(app, ContactSelector.class));
        click(selector, 2);                             // view the contacts
        List<String> rows = new ArrayList<>();
        for (ListItem item : selector.getListItems()) rows.add(((CommandItem) item).cmdStr + " " + ((CommandItem) item).cmdDes);
        assertEquals(List.of("Ana Kim 010-1111-2222", "Bora Lee 010-3333-4444"), rows);
    }

    /** The contacts' page of the cloud backups, with the backups the server holds. */
    private CommonListActivity contactBackups() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new CloudSyncFragment(menu));
        ProgramStart.idle();
        int row = 0;
        while (((CommandItem) menu.getListItems().get(row)).cmdStrId != R.string.item_list_sync_contact) row++;
        click(menu, row);
        waitFor(() -> menu.getCurrentFragment() instanceof SyncFragment
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return menu;
    }

    /** The contacts on the phone. */
    private int count() {
        try (android.database.Cursor cursor = app.getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** A new user registered with the SMS code that the stand-in server (started here) sent, and signed in. */
    private void signUp(String tel) throws Exception {
        startServer();
        CloudAccount.saveAccount(null);
        AuthenticatorActivity host = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        CloudAccount.sendSms(host, tel, SmsTemplate.REGISTER, new CloudAccount.ApiCallback() { });
        Pattern sms = Pattern.compile("SMS to " + tel + " \\(\\w+\\): code (\\d+)");
        String[] code = new String[1];
        waitFor(() -> {
            synchronized (serverLog) {
                for (String line : serverLog) {
                    Matcher m = sms.matcher(line);
                    if (m.find()) code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        boolean[] registered = {false};
        CloudAccount.registerAccount(host, tel, "secret1", code[0], new CloudAccount.AccountCallback() {
            @Override public boolean onSuccess(AccountResponse response) { return registered[0] = true; }
        });
        waitFor(() -> registered[0] && CloudAccount.isLoggedIn());
    }

    /** The stand-in server program on the port the settings point at, as StandInServerTest starts it. */
    private void startServer() throws Exception {
        int port = URI.create(System.getProperty("com.elvator.cloud.server", "http://127.0.0.1:18080/")).getPort();
        // others' runs on this machine may hold the port for a while: try again until it is free
        for (int attempt = 0; attempt < 60 && !logged("listening"); attempt++) {
            if (attempt > 0) Thread.sleep(1000);
            synchronized (serverLog) {
                serverLog.clear();
            }
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/server/StandInServer.java", "stubs/server/data", String.valueOf(port)).redirectErrorStream(true).start();
            server = process;
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (serverLog) {
                            serverLog.add(line);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            for (int i = 0; i < 600 && !logged("listening") && process.isAlive(); i++) Thread.sleep(100);
            if (!logged("listening") && !logged("Address already in use")) break;
        }
        assertTrue(String.join("\n", serverLog), logged("listening"));
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    private boolean logged(String text) {
        synchronized (serverLog) {
            for (String line : serverLog) if (line.contains(text)) return true;
        }
        return false;
    }

    private static void click(ListTouchFormActivity activity, int position) {
        activity.mListView.performItemClick(null, position, position);
        ProgramStart.idle();
    }

    private static void type(String text) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.elvator.support.R.id.input)).setText(text);
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        ProgramStart.idle();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        ProgramStart.idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
            ProgramStart.idle();
        }
        throw new AssertionError("waited in vain");
    }
}
