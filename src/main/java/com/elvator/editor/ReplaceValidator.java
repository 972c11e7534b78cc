/*
 * Checks the replacement prompt: isValid returns an error message when the replacement equals the
 * search text, and null to accept it. TextUtils.equals also treats two nulls as equal. The prompt
 * is single line and has no limit text.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.Validator;

class ReplaceValidator implements Validator {

    final ReplaceInputHandler handler;
    final String searchText;

    ReplaceValidator(ReplaceInputHandler handler, String searchText) {
        this.handler = handler;
        this.searchText = searchText;
    }

    @Override
    public String getLimitString() {
        return "";
    }

    @Override
    public int getMaxLength() {
        return -1;
    }

    @Override
    public boolean isMultiLine() {
        return false;
    }

    @Override
    public String isValid(String input) {
        if (TextUtils.equals(input, searchText)) {
            return handler.editor.getString(R.string.find_content_cannot);
        }
        return null;
    }
}
