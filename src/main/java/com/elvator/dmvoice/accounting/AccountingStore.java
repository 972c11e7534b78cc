/*
 * Holds one shared accounting store that acts as a speech result callback: on a final result it
 * saves its last version string to the "accounting" preferences, and it answers membership queries
 * against its name list.
 */
package com.elvator.dmvoice.accounting;

import android.content.SharedPreferences;

import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.semantic.SpeechRecognizer2;

import java.util.ArrayList;
import java.util.List;

public class AccountingStore implements SpeechRecognizer2.ResultCallback {
    private static AccountingStore instance;
    private String lastVersion;
    private List<String> names = new ArrayList();

    public static AccountingStore getInstance() {
        if (instance == null) {
            instance = new AccountingStore();
        }
        return instance;
    }

    @Override
    public void onResult(boolean bFinal) {
        // Partial results, and a final result with no version held, write nothing; commit writes
        // the preference synchronously before returning.
        if (bFinal && this.lastVersion != null) {
            SharedPreferences.Editor edit = VoiceService.getContext().getSharedPreferences("accounting", 0).edit();
            edit.putString("accountting_last_version_V2", this.lastVersion);
            edit.commit();
        }
    }

    public boolean contains(String name) {
        return this.names.contains(name);
    }
}
