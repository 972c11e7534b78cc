package com.elvator.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link straight into a cloud backup page first asks for a sign-in; when the screen comes back
 * still signed out, it closes without showing the page. (The settings page itself is reached only
 * from the signed-in account centre.)
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        CloudAccount.saveAccount(null);
    }

    @Test
    public void aBackupLinkWithoutSignInClosesTheScreen() throws Exception {
        Intent link = new Intent(app, CloudServicesActivity.class).setData(Uri.parse("dmcloud://synccontact"));
        CloudServicesActivity backup = Robolectric.buildActivity(CloudServicesActivity.class, link).setup().get();
        assertTrue(backup.isFinishing());
        assertFalse(backup.getCurrentFragment() instanceof com.elvator.support.auth.syncv1.SyncFragment);
    }
}
