/*
 * Rule for export and share names: a single line of at most 32 characters that must not be empty.
 * It does not reject names already used, so an export replaces an earlier archive of the same
 * name.
 */
package com.elvator.settings.subsettings;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.Validator;

class ThemeNameValidator implements Validator {
    final ThemeActionFragment fragment;

    ThemeNameValidator(ThemeActionFragment fragment) {
        this.fragment = fragment;
    }

    public int getMaxLength() {
        return 32;
    }

    public boolean isMultiLine() {
        return false;
    }

    public String isValid(String name) {
        if (Fusion.isEmpty(name)) {
            return this.fragment.mActivity.getString(R.string.input_cannot_be_emp_1);
        }
        return null;
    }

    public String getLimitString() {
        return this.fragment.mActivity.getString(R.string.input_cannot_be_emp_1);
    }
}
