/*
 * Stands in for the support library's AppCompatActivity (appcompat-v7 28, served only as an AAR
 * that needs its own resources and themes). It is a plain platform Activity whose support action
 * bar hands on to the platform's action bar of the activity's theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;

    /**
     * The activity's action bar, or null when its theme has none.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar platformBar = getActionBar();
        if (platformBar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platformBar != platformBar) {
            supportActionBar = new ActionBar(platformBar);
        }
        return supportActionBar;
    }
}
