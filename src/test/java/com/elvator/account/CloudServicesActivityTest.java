/*
 * Drives CloudServicesActivity under Robolectric, clearing the stored account before each test so
 * that every test starts signed out. One test opens the screen with only a data URI and checks
 * that it finishes without showing SyncFragment. The other test signs in and walks from the main
 * list to the backup page and its contacts row. It then answers the permission request once
 * refused and once granted. click finds a row by its command string id, and drainSpeech reads back
 * the spoken prompts from the speak-service intents queued on the application.
 */
package com.elvator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;

import com.elvator.account.bean.DMAccount;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.CloudSyncFragment;
import com.elvator.support.auth.syncv1.SyncFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A link straight into a cloud backup page first asks for a sign-in; when the screen comes back
 * still signed out, it closes without showing the page. (The settings page itself is reached only
 * from the signed-in account centre.) On the backup page, the contacts row asks for the contacts
 * permissions and opens the contact backup once the user grants them, or says it cannot when refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesActivityTest {

    /**
     * The application context used to build intents, grant permissions and look up strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // Only the second test signs in, and it does so by itself.
        CloudAccount.saveAccount(null);
    }

    @Test
    public void aBackupLinkWithoutSignInClosesTheScreen() throws Exception {
        // The data URI is all that makes this a backup link; the second test's intent carries none
        // and opens the main list.
        Intent link = new Intent(app, CloudServicesActivity.class).setData(Uri.parse("dmcloud://synccontact"));
        // setup() runs create, start and resume, so the sign-in check has already run when
        // isFinishing is read.
        CloudServicesActivity backup = Robolectric.buildActivity(CloudServicesActivity.class, link).setup().get();
        assertTrue(backup.isFinishing());
        assertFalse(backup.getCurrentFragment() instanceof com.elvator.support.auth.syncv1.SyncFragment);
    }

    @Test
    public void theContactsRowAsksForItsPermissionsAndGetsTheAnswer() throws Exception {
        CloudAccount.saveAccount(new DMAccount());
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Refusal comes first, then grant, each on a freshly built activity, so the first pass
        // leaves nothing behind for the second.
        for (boolean grant : new boolean[] {false, true}) {
            CloudServicesActivity screen = Robolectric.buildActivity(CloudServicesActivity.class,
                    new Intent(app, CloudServicesActivity.class)).setup().get();
            // 1 is matched against cmdStrId as an id, the same way as the string resource below,
            // and not used as a list position.
            click(screen, 1);                               // backup and recovery
            assertTrue(screen.getCurrentFragment() instanceof CloudSyncFragment);
            // Throws away the prompts spoken while the page opened, so the check at the end sees
            // only speech that follows the permission answer.
            drainSpeech();
            click(screen, R.string.item_list_sync_contact);

            // The system shows its dialog and hands the user's answer back to the screen.
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
            int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // Grants are made in the shadow application only on the grant pass, so the app's
            // permission state agrees with the results handed back.
            if (grant) shadowOf(app).grantPermissions(asked);
            // The result carries the asked names and one result per name, in the same order, as
            // the system's permission dialog returns them.
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer, answer}));
            // Runs the work posted by the result handling before the outcome is checked.
            ShadowLooper.idleMainLooper();

            assertEquals(grant, screen.getCurrentFragment() instanceof SyncFragment);
            // Exactly one outcome per pass: the contact backup opens when the permissions are
            // granted, and the "unable to obtain" prompt is spoken when they are refused.
            assertEquals(!grant, drainSpeech().contains(app.getString(R.string.unable_to_obtain_th)));
        }
    }

    /**
     * Empties the application's queue of started services, keeping only the speakNow text of
     * speak-action intents; anything else is dropped, so each call sees only what was started
     * since the previous call.
     */
    private List<String> drainSpeech() {
        List<String> spoken = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (ConfigManager.SPEAK_ACTION.equals(i.getAction()) && i.hasExtra("speakNow")) {
                spoken.add(i.getStringExtra("speakNow"));
            }
        }
        return spoken;
    }

    /**
     * Scans the rows for the first CommandItem with this cmdStrId and clicks it with a null view,
     * using the index as both position and id. It then idles the main looper so the click's
     * handlers run. If no row matches, it throws an AssertionError naming the id.
     */
    private static void click(CloudServicesActivity screen, int cmdStrId) {
        ListView rows = screen.getListView();
        for (int i = 0; i < screen.getListItems().size(); i++) {
            Object item = screen.getListItems().get(i);
            if (item instanceof com.elvator.common.CommandItem && ((com.elvator.common.CommandItem) item).cmdStrId == cmdStrId) {
                rows.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + cmdStrId);
    }
}
