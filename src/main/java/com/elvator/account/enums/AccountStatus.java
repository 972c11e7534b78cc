/*
 * Four account states, each given a label resource id that the constructor does not store.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.kc.R;

public enum AccountStatus {
    normal(R.string.normal),
    frozen(R.string.freeze),
    invalid(R.string.temporary_logout),
    foreverInvalid(R.string.permanent_logout);

    AccountStatus(int labelRes) {
    }
}
