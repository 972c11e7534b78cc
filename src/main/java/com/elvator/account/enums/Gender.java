package com.elvator.account.enums;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * Gender choices with a label resource and an icon file name. SECRET passes the same icon name as
 * MALE, and the constructor stores only the label.
 */
public enum Gender {
    MALE(R.string.male, "male.png"), FEMALE(R.string.female,
            "female.png"), SECRET(R.string.confidentiality, "male.png");

    private final int labelRes;

    Gender(int labelRes, String iconName) {
        this.labelRes = labelRes;
    }

    public String getDisplayName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
