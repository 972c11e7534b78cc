package com.elvator.account.enums;

import com.elvator.phoneapp.kc.R;

/**
 * Things a user can verify or change, each given a label resource id that is not stored.
 */
public enum VerificationType {
    tel(R.string.modify_dotted_accou),
    emergencyContact(R.string.modify_emergency_co),
    identify(R.string.modify_id),
    recovery(R.string.resume_temporary_lo);

    VerificationType(int labelRes) { }
}
