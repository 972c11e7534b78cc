/*
 * Stands in for the support library's ActionBar (appcompat-v7 28, served only as an AAR that
 * needs its own resources and themes), with the members the code calls under their shrunk
 * names. Each hands on to the platform's android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {
    final android.app.ActionBar platformBar;

    ActionBar(android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    /**
     * Makes the home area at the start of the bar a button; a tap on it reaches the activity's
     * onOptionsItemSelected as android.R.id.home (setHomeButtonEnabled).
     */
    public void e(boolean enabled) {
        platformBar.setHomeButtonEnabled(enabled);
    }

    /**
     * Shows the home area as "up", with the back arrow (setDisplayHomeAsUpEnabled).
     */
    public void d(boolean showHomeAsUp) {
        platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
