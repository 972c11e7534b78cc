package com.elvator.support.auth.syncv1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The notes table of the notepad app's provider. The notepad inside the toolbox app publishes it
 * under "dmnote1", the stand-alone notepad under "dmnote" (as the voice-note table).
 */
public class NoteTable {

    public static Uri getContentUri(Context context) {
        String authority = "dmnote";
        try {
            context.getPackageManager().getPackageInfo("com.elvator.toolbox.kc", 0);
            authority = "dmnote1";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Uri.parse("content://" + authority + "/note");
    }
}
