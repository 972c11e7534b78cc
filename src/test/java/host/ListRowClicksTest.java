/*
 * Robolectric tests that click rows of the app's list pages as a user does and check what the
 * pages then open or do. The first registers another package's speech engine, clicks its way down
 * the menu to it, and checks the stored voice preference and the last spoken text. The second
 * posts three notifications from one package, opens the notification centre through the shortcut
 * handler and opens their single group row into three rows. Both use ProgramStart to launch the
 * app, connect the accessibility service and run the main looper after each click, so each check
 * sees the page the click produced.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.ui.CommonListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows that their pages open or act on, though marked as no command of their own. */
@RunWith(RobolectricTestRunner.class)
public class ListRowClicksTest {

    @Test
    public void choosingAnInstalledEngineStoresItAndSaysSo() throws Exception {
        // The phone has another app's speech engine installed.
        ComponentName engine = new ComponentName("org.example.speech", "org.example.speech.EngineService");
        // Adding the service alone does not make it a speech engine; the filter below, with the
        // TTS service action and the default category, is what lets a query for that action find
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(engine);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(engine, filter);

        // launch() runs device() and opens the launcher activity, which this test casts to
        // CommonListActivity; connect() then starts the accessibility service and the services it
        // starts, before any row is clicked.
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        ProgramStart.connect();
        // Speech settings, voice settings, third-party speech, its voice row, then the engine.
        for (int row : new int[]{2, 0, 0, 0, 0}) {
            // The list view is looked up again on every pass, because each click can open a page
            // whose list replaces the one before; find() returns the first ListView of a
            // depth-first walk.
            ListView rows = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
            // getChildAt counts laid-out children rather than adapter positions, so child and
            // position agree only while the list shows its first rows, as it does on a freshly
            // opened page.
            rows.performItemClick(rows.getChildAt(row), row, rows.getAdapter().getItemId(row));
            // One second of main-looper time lets the next page open before the loop reads its
            // rows.
            ProgramStart.idle();
        }
        // mainVoicePreference is static, so the choice the last click made can be read here
        // without going back through the pages.
        assertEquals(InVoiceEngine.ThirdVoice, SpeakServiceForApp.mainVoicePreference.getInVoiceEngine());
        assertEquals("org.example.speech", SpeakServiceForApp.mainVoicePreference.getThirdTtsName());
        // Back on the engine's settings, its voice row names the chosen engine.
        String label = menu.getPackageManager().getServiceInfo(engine, 0).loadLabel(menu.getPackageManager()).toString();
        // The label is read from the package manager rather than written out, so the check follows
        // whatever label the added service reports; the spoken text must end with the role text, a
        // comma, then that label.
        assertTrue(SpeakServiceForApp.getLastSpokenText().endsWith(menu.getString(R.string.pronunciation_role) + "," + label));
    }

    @Test
    public void aGroupOfThreeNotificationsOpensOnAClickAndListsThem() throws Exception {
        // ProgramStart.post delivers a notification only when this secure setting lists the
        // listener's flattened component name, so the setting has to be written before the first
        // post.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The user has given the screen reader notification access; another app posts three.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, com.elvator.phoneapp.DMNotificationListenerService.class).flattenToString());
        // The package is installed with a label so the centre has a name to show for the group.
        android.content.pm.PackageInfo chat = new android.content.pm.PackageInfo();
        chat.packageName = "org.example.chat";
        chat.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        // Installing puts the package into the shadow package manager, where label lookups for it
        // succeed.
        shadowOf(app.getPackageManager()).installPackage(chat);
        for (int i = 1; i <= 3; i++) {
            // Ids 1 to 3 keep the three notifications apart, and post() gives each a later post
            // time than the one before, so the order is fixed even when all three are posted
            // within one millisecond.
            ProgramStart.post(chat.packageName, i, new android.app.Notification.Builder(app, "messages")
                    .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Friend " + i).setContentText("Hello " + i).build());
        }

        MyAccessibilityService service = ProgramStart.connect();
        // The shortcut starts the centre with an intent; open() takes that intent and follows any
        // trampoline activities to the page that stays open.
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.ENTER_NOTIFICATION_CENTER, null);
        CommonListActivity center = (CommonListActivity) ProgramStart.open(shadowOf(app).getNextStartedActivity());
        ListView rows = ProgramStart.find(center.getWindow().getDecorView(), ListView.class);
        // All three come from one package, so the centre's top list holds a single group row.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        ProgramStart.idle();
        // After the click the centre's list items are the group's three notifications.
        assertEquals(3, center.getListItems().size());
        for (int i = 0; i < 3; i++) {                   // the three, newest first
            // They were posted as 1, 2, 3, so row 0 must name Friend 3 and row 2 Friend 1; getView
            // with no view to reuse builds each row afresh, and text() joins its text views.
            assertTrue(ProgramStart.text(rows.getAdapter().getView(i, null, rows)).contains("Friend " + (3 - i)));
        }
    }
}
