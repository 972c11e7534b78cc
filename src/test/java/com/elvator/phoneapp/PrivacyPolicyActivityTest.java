/*
 * Tests `PrivacyPolicyActivity`: `start` from a plain caller builds the intent, and the page built
 * from that intent must load the given address and show an up button that finishes it.
 */
package com.elvator.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.elvator.phoneapp.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web page screen (an AppCompatActivity on an AppCompat theme) opens on the address its
 * caller hands to start, with an "up" button in its action bar that closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void opensOnTheGivenPageAndItsUpButtonCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The address only has to survive the intent; nothing is fetched, since the shadow
        // `WebView` just records the last loaded URL.
        PrivacyPolicyActivity.start(caller, "http://127.0.0.1:18080/privacy.html");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18080/privacy.html", shadowOf(web).getLastLoadedUrl());
        ActionBar bar = page.getSupportActionBar();
        // Checks the display-option bit rather than the whole mask, so other action bar options
        // may change freely.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertFalse(page.isFinishing());
        // Clicking the home item must finish the page; `isFinishing` is checked before as well, so
        // the change comes from this click.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }
}
