/*
 * Agreement documents the user can read. openEditor fetches a document's text through
 * CloudAccount.queryAgreement and, on success, opens ContentDetailEditor with that text, titled
 * with the display name followed by the cue string.
 */
package com.elvator.account.enums;

import android.app.Activity;

import com.elvator.account.CloudAccount;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum AgreementType {
    user_agreement(R.string.user_agreement),
    /**
     * A resource id of 0 marks no label, so getDisplayName returns an empty string and the editor
     * title for this entry is the cue string alone.
     */
    privacy_clause(0),
    naming_introduce(R.string.nickname_rules);

    private int labelRes;

    AgreementType(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getDisplayName() {
        return labelRes == 0 ? "" : PhoneApp.instance.getString(labelRes);
    }

    public void openEditor(final Activity activity) {
        CloudAccount.queryAgreement(activity, this, new CloudAccount.DataCallback<String>() {
            @Override
            public boolean onSuccess3(String content) {
                ContentDetailEditor.startFromContent(activity, content,
                        getDisplayName() + PhoneApp.instance.getString(R.string.cue));
                return true;
            }
        });
    }
}
