/*
 * Robolectric tests of what the phone's system apps and services do for the app. The first starts
 * the voice service and checks that two spoken commands and three rows of the Wi-Fi page each
 * start the right Settings screen, and that the Wi-Fi switch function opens the Wi-Fi screen. The
 * second checks that a call to a name fails until that contact is added and then starts
 * LaunchHelper. The third posts notifications from two packages and checks that clearing one
 * package's records in the notification centre leaves the other's, and that clearing the last
 * closes the centre.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.StandInServerTest.click;
import static host.StandInServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.service.notification.StatusBarNotification;

import com.elvator.dmvoice.VoiceDispatchTest;
import com.elvator.dmvoice.VoiceRequest;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.eventbus.RxBus;
import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.settings.WifiSettingActivity;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.telvemex.soundrecorder.app.ApplicationManager;
import com.telvemex.soundrecorder.contact.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * What the phone's Settings app, contacts provider and notification service do for the jobs: the
 * Settings app and its Wi-Fi and location screens open, a contact added while the voice assistant
 * runs is called by name, and one app's notifications are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theVoiceAssistantOpensTheSettingsAppAndTheWifiPagesItsWifiAndLocationScreens() throws Exception {
        // the voice assistant runs, with the contacts access with which it lists the apps
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // device() registers the Settings screens and providers before the voice service looks for
        // apps.
        ProgramStart.device(app);
        ProgramStart.running(new Intent().setClassName(app, "com.elvator.dmvoice.DMVoiceService"));
        VoiceService.getInstance().init(app);
        // device() puts the Settings app into the launcher under the name Settings; the wait ends
        // once the app list has picked it up.
        waitFor(() -> ApplicationManager.getInstance().getApp("Settings") != null);
        // "open settings", then "open the app Settings"
        for (String said : new String[] {"{\"action\":\"open_something\",\"type\":\"setting\"}", "{\"action\":\"app\",\"app_name\":\"Settings\"}"}) {
            VoiceService.getInstance().dispatch(said);
            ProgramStart.idle();
            // The voice service starts LaunchHelper, which in turn starts the screen; opened()
            // then reads the intent it started.
            Robolectric.buildActivity(com.elvator.dmvoice.LaunchHelper.class, shadowOf(app).getNextStartedActivity()).setup();
            assertEquals("com.android.settings.Settings", opened());
        }
        CommonListActivity wifi = (CommonListActivity) ProgramStart.open(new Intent(app, WifiSettingActivity.class));
        // Rows are found by their string resources, so the test does not depend on row order.
        click(wifi, StandInServerTest.row(wifi, R.string.wifisetting));
        click(wifi, StandInServerTest.row(wifi, R.string.system_wlan_setting));
        assertEquals("com.android.settings.Settings$WifiSettingsActivity", opened());
        // With location off, the access-point list row must open the location screen instead of
        // the list.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(wifi, StandInServerTest.row(wifi, R.string.wifiaplist));      // location is off
        assertEquals("com.android.settings.Settings$LocationSettingsActivity", opened());
        // the Wi-Fi switch function turns it on or off on the phone's Wi-Fi screen
        ShortcutHandler.getInstance().executeShortcutWithParam(ProgramStart.connect(), STFuntions.SWITCH_ONOFF_WLAN, null);
        assertEquals("com.android.settings.Settings$WifiSettingsActivity", opened());
    }

    /** The activity of the phone that answers the next start. */
    private String opened() {
        // Resolves against the filters device() registered; it throws when nothing was started
        // since the last read.
        return shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()).getClassName();
    }

    @Test
    public void aContactAddedWhileTheVoiceAssistantRunsIsCalledByName() throws Exception {
        // the maker's phone app reports one SIM card
        Robolectric.setupContentProvider(VoiceDispatchTest.OneSimProvider.class, "com.elvator.phonepackage");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ProgramStart.device(app);
        ProgramStart.running(new Intent().setClassName(app, "com.elvator.dmvoice.DMVoiceService"));
        VoiceService.getInstance().init(app);
        List<VoiceRequest> replies = new ArrayList<>();
        // Subscribed before the first request so its reply is caught; ended in finally as RxBus
        // outlives the test.
        Subscription subscription = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(replies::add);
        try {
            String call = "{\"action\":\"phone_call\",\"contact_name\":\"Grace Park\"}";
            VoiceService.getInstance().dispatch(call);
            ProgramStart.idle();
            // The voice service ends the request as done, without placing a call, while the name
            // matches no contact.
            assertEquals(VoiceState.DONE, replies.get(replies.size() - 1).getStatus());     // no such contact yet
            PhoneDataTest.addContact("Grace Park", "010-7777-8888");
            // Cleared so that only replies to the second request count.
            replies.clear();
            // The contact index updates after the provider write, so the test waits until the name
            // finds exactly one contact.
            waitFor(() -> ContactManager.getInstance().getContactsByName("Grace Park").size() == 1);
            VoiceService.getInstance().dispatch(call);
            ProgramStart.idle();
            // A successful call sends no reply on the bus; it starts LaunchHelper instead.
            assertTrue(replies.isEmpty());
            assertEquals(com.elvator.dmvoice.LaunchHelper.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void emptyingOneAppsRecordsInTheNotificationCentreShowsAnothersAndEmptyingTheLastClosesIt() throws Exception {
        // The user has given the screen reader notification access; two apps post one each.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, DMNotificationListenerService.class).flattenToString());
        // Each row is a package and a title; ids 1 and 2 keep the two notifications apart.
        String[][] posts = {{"org.example.chat", "Friend"}, {"org.example.mail", "Boss"}};
        for (int i = 0; i < posts.length; i++) {
            ProgramStart.post(posts[i][0], i + 1, new Notification.Builder(app, "messages")
                    .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(posts[i][1]).setContentText("Hello").build());
        }
        MyAccessibilityService service = ProgramStart.connect();
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.ENTER_NOTIFICATION_CENTER, null);
        CommonListActivity center = (CommonListActivity) ProgramStart.open(shadowOf(app).getNextStartedActivity());
        int chat = 0;
        while (!String.valueOf(center.getListItems().get(chat).getCommonTitle()).contains("Friend")) chat++;
        center.mListView.setSelectedPosition(chat);
        // A right fling on the selected row opens its commands page.
        center.getCurrentLevel().getCurrentPage().onRightFling();      // the notification's commands
        ProgramStart.idle();
        // Row 1 of the commands clears this package's records; the listener shadow's cancel then
        // removes them from the active list.
        click(center, 1);                                               // empty this app's records
        StatusBarNotification[] left = DMNotificationListenerService.getInstance().getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("org.example.mail", left[0].getPackageName());
        // The centre returns to its main list, which now holds only the mail package's row.
        assertEquals(1, center.getListItems().size());                 // the main list shows the other app's
        assertTrue(String.valueOf(center.getListItems().get(0).getCommonTitle()).contains("Boss"));

        center.mListView.setSelectedPosition(0);
        center.getCurrentLevel().getCurrentPage().onRightFling();
        ProgramStart.idle();
        // Clearing the last package leaves nothing, so the centre finishes and speaks the empty
        // message.
        click(center, 1);                                               // the last app's: the centre closes
        assertTrue(center.isFinishing());
        assertEquals(app.getString(R.string.notification_center_empty), SpeakServiceForApp.getLastSpokenText());
    }
}
