package com.elvator.account.enums;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * The two kinds of cloud-stored text, phrases and clipboard entries, with labels read from app
 * resources on demand.
 */
public enum CloudType {
    SENTENCE(R.string.cloud_phrase),
    CLIP(R.string.cloud_clipboard);

    private final int labelRes;

    CloudType(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getDisplayName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
