/*
 * Lists the scenes with the string resource of each one's display name.
 */
package com.elvator.common;

import android.content.Context;

import com.elvator.phoneapp.kc.R;

/**
 * The reading scenes that can each be given their own voice. The speak service receives a scene
 * as its position in values(), and the scene settings list uses that position as the row id.
 */
public enum ScenceInVoiceType {
    /**
     * Order is part of the contract: the position sent to the service and used as the row id
     * shifts if constants are reordered or added before the end.
     */
    InCall(R.string.scence_in_call),
    FullScreenRead(R.string.scence_full_screen_read),
    DMEditer(R.string.scence_dm_editer),
    EditText(R.string.scence_edit_text),
    Web(R.string.scence_web),
    App(R.string.scence_app);

    private final int nameId;

    ScenceInVoiceType(int nameId) {
        this.nameId = nameId;
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }
}
