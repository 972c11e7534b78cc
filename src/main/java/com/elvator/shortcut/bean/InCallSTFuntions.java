/*
 * Lists the call actions that an in-call key can trigger, each with only a label resource.
 * UNDEFINE comes first and is what InCallKeyListItem shows when no function is set.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import com.elvator.phoneapp.kc.R;

/**
 * The functions a key can run during a call. Stored by constant name, so names must stay.
 */
public enum InCallSTFuntions {
    UNDEFINE(R.string.undefined),
    ADD_CALL(R.string.add_call),
    HOLD_THE_LINE(R.string.hold_the_line),
    MERGE_CALLS(R.string.merge_calls),
    SWAP_CALLS(R.string.swap_call),
    MANAGE_CALLS(R.string.manage_call),
    SWITCH_ONOFF_MUTE(R.string.switch_onoff_mute),
    SWITCH_ONOFF_SPEAKER(R.string.switch_onoff_speaker),
    SWITCH_ONOFF_RECORDER(R.string.switch_onoff_recorder),
    SWAP_VIDEO_VOICE(R.string.swap_video_voice),
    SWITCH_ONOFF_CAMERA(R.string.switch_onoff_camera),
    SWAP_FRONT_REAR_CAMERA(R.string.swap_front_rear_camera);

    private final int nameResId;

    InCallSTFuntions(int nameResId) {
        this.nameResId = nameResId;
    }

    /**
     * There is no overload that takes data, unlike STFuntions, so the label is always just the
     * resource string.
     */
    public String getName(Context context) {
        return context.getString(nameResId);
    }
}
