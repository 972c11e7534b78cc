/*
 * Review states of a submission, each mapped to a label resolved from app resources when
 * getDisplayName is called.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum AuditStatus {
    wait(R.string.auditing), success(R.string.approved), fail(R.string.approval_failed);

    private int labelRes;

    AuditStatus(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getDisplayName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
