/*
 * Robolectric tests of the phone data the app's jobs use. One signs a user up on
 * StandInServerTest's server, signs out, and checks that cloud backup opens the sign-in screen and
 * backs up settings once signed in. One moves the default time zone so the clock reads just before
 * midday, fires the time report's alarm and checks that the time is spoken only after its music.
 * One backs up two contacts, deletes them, restores the backup and checks the contact selector's
 * sorted list. The server is started per test by signUp and stopped after each test.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static host.StandInServerTest.click;
import static host.StandInServerTest.confirm;
import static host.StandInServerTest.type;
import static host.StandInServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.elvator.account.CloudAccount;
import com.elvator.account.authenticator.AuthenticatorActivity;
import com.elvator.clock.reminder.ClockReportSettings;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.CloudSyncFragment;
import com.elvator.settings.contactmanager.ContactSelector;
import com.elvator.settings.listfragments.BackupRestoreFragment;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What a phone has that the jobs use: the account's sign-in screen from a signed-out cloud backup,
 * a sound that plays its length before the time report speaks, and the phone's contacts backed up,
 * restored and listed (with the stand-in server program where the job talks to the cloud).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by signUp, so a test that never signs up leaves it null, which stopServer allows
     * for.
     */
    private StandInServerTest standIn;

    @Test
    public void aCloudBackupSignedOutOpensTheSignInScreenAndBacksUpOnceSignedIn() throws Exception {
        signUp("01022223333");
        // Clearing the saved account leaves the user signed out while the server still knows them.
        CloudAccount.saveAccount(null);                 // signed out
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new BackupRestoreFragment(menu));
        ProgramStart.idle();
        // Row 1 is the cloud backup row.
        click(menu, 1);                                 // cloud backup: the account's sign-in screen opens
        Intent[] next = new Intent[1];
        // The start happens on a later looper turn, so the test waits until an activity has been
        // started and keeps its intent.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AuthenticatorActivity.class.getName(), next[0].getComponent().getClassName());
        AuthenticatorActivity login = (AuthenticatorActivity) ProgramStart.open(next[0]);
        // The first click chooses password login; on that screen row 0 takes the typed number, row
        // 1 the typed password, and row 2 sends them.
        click(login, 0);                                // password login
        click(login, 0);
        type("01022223333");
        click(login, 1);
        type("secret1");
        click(login, 2);
        // The sign-in screen finishes only once the server has accepted the login.
        waitFor(login::isFinishing);
        // The backup then asks whether to go on over mobile data; the confirm must wait until that
        // dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // on mobile data
        // The server logs sync types by their enum position, so the settings backup is found by
        // its ordinal.
        waitFor(() -> standIn.logged("of type " + SyncType.SETTINGS.ordinal()));
    }

    @Test
    public void theTimeReportSpeaksTheTimeOnceItsMusicHasPlayed() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        ProgramStart.connect();
        menu.enter(new ClockReportSettings(menu));
        ProgramStart.idle();
        // The default time zone is JVM-wide, so it is saved here and put back in finally for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // the phone's clock reads ten seconds to midday, inside the report hours
            long day = 24 * 3600_000L, offset = Math.floorMod((11 * 3600 + 59 * 60 + 50) * 1000L - System.currentTimeMillis() % day, day);
            // Offsets over half a day are moved one day back to stay within ±12 hours: with UTC at
            // 20:00 the raw offset 57,590,000 becomes -28,810,000 ms.
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "midday"));
            // Rows 0 and 1 turn the report on and set its interval, which schedules the alarm used
            // below.
            click(menu, 0);                             // the report: every half hour, the next at midday
            click(menu, 1);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm report = null;
            // The report's alarm is the one whose saved intent has type ClockReport; the last
            // match wins, and report stays null when none is scheduled.
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if ("ClockReport".equals(shadowOf(a.operation).getSavedIntent().getType())) report = a;
            }
            alarms.fireAlarm(report);                   // midday: the music starts
            // Idling without moving the clock runs only what is already due, so the music has
            // started but the speech timed after it has not.
            shadowOf(Looper.getMainLooper()).idle();
            // The time string formatted with an empty argument is compared as a prefix of what is
            // spoken.
            String time = app.getString(R.string.current_time_n2, "");
            assertFalse(String.valueOf(SpeakServiceForApp.getLastSpokenText()).startsWith(time));
            // One second of looper time lets the music's length pass, after which the time is
            // spoken.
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
        // Launching runs device(), which registers the contacts provider that addContact writes
        // to.
        ProgramStart.launch();
        // two contacts on the phone
        addContact("Bora Lee", "010-3333-4444");
        addContact("Ana Kim", "010-1111-2222");

        CommonListActivity menu = contactBackups();
        click(menu, 0);                                 // back up
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // on mobile data
        // The contacts backup is found in the server log by the SYNC_CONTACT ordinal.
        waitFor(() -> standIn.logged("of type " + SyncType.SYNC_CONTACT.ordinal()));

        // Deleting every raw contact empties the aggregated contacts that count() reads.
        app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);    // the user deletes them
        assertEquals(0, count());
        CommonListActivity backups = contactBackups();
        // The page's list fills only after the server's backups have loaded, so the wait ends once
        // it holds two rows.
        waitFor(() -> backups.getListItems().size() == 2);
        click(backups, 1);                              // the backup: restore it
        // The restore asks for confirmation before it writes the contacts back.
        confirm();
        waitFor(() -> count() == 2);

        ContactSelector selector = (ContactSelector) ProgramStart.open(new Intent(app, ContactSelector.class));
        // Row 2 of the selector lists the phone's contacts.
        click(selector, 2);                             // view the contacts
        List<String> rows = new ArrayList<>();
        // Each row is read as name then number; the cast assumes every item on this page is a
        // CommandItem.
        for (ListItem item : selector.getListItems()) rows.add(((CommandItem) item).cmdStr + " " + ((CommandItem) item).cmdDes);
        // The expected list is in name order, the reverse of the order the contacts were added.
        assertEquals(List.of("Ana Kim 010-1111-2222", "Bora Lee 010-3333-4444"), rows);
    }

    /** A contact on the phone, as its contacts app puts it there. */
    static void addContact(String name, String number) throws Exception {
        // Three inserts applied as one batch: the raw contact, then its name and its mobile
        // number.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        // The back reference to result 0 puts the raw contact's new id into RAW_CONTACT_ID, so
        // both data rows belong to the contact the first insert made.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(RawContacts.CONTENT_URI.getAuthority(), ops);
    }

    /** The contacts' page of the cloud backups, with the backups the server holds. */
    private CommonListActivity contactBackups() throws Exception {
        // Each call launches the menu afresh, so the backups page reads the server's current
        // backups.
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        menu.enter(new CloudSyncFragment(menu));
        ProgramStart.idle();
        int row = 0;
        while (((CommandItem) menu.getListItems().get(row)).cmdStrId != R.string.item_list_sync_contact) row++;
        click(menu, row);
        // The page is ready once the sync fragment is current and no dialog, such as a loading
        // one, is still showing.
        waitFor(() -> menu.getCurrentFragment() instanceof SyncFragment
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return menu;
    }

    /** The contacts on the phone. */
    private int count() {
        // The cursor closes on leaving the block; its count is the number of aggregated contacts.
        try (android.database.Cursor cursor = app.getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The stand-in server program, started as StandInServerTest starts it, and a new user signed up there. */
    private void signUp(String tel) throws Exception {
        // A fresh StandInServerTest per test, whose server this test starts and the @After method
        // stops.
        standIn = new StandInServerTest();
        standIn.startServer();
        standIn.signUp(tel);
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, whether or not it failed, so the next test finds no server still
        // running.
        if (standIn != null) standIn.stopServer();
    }
}
