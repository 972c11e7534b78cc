/*
 * Address categories whose labels are looked up from app resources through PhoneApp.instance each
 * time getDisplayName runs.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum AddressType {
    home(R.string.home), company(R.string.units), parlour(R.string.parlour), school(
            R.string.school), other(R.string.other);

    private int labelRes;

    AddressType(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getDisplayName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
