/*
 * Wraps one audio option for a list and previews it when the item's spoken text is requested. Each
 * call first stops whatever preview ClockActivity is playing, then starts the new one for bundled
 * audio or ringtones.
 */
package com.elvator.clock;

import android.media.MediaPlayer;

import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;

public class AudioChoiceItem extends ListItem {
    String text;

    public int value;
    // 1: command entry, 3: bundled raw audio, otherwise: system ringtone position.
    int kind;

    ListTouchFormActivity activity;

    public AudioChoiceItem(ListTouchFormActivity act, int val, String text, int kind) {
        this.text = text;
        this.value = val;
        this.kind = kind;
        this.activity = act;
    }

    @Override
    protected String getDescription() {
        return "";
    }

    @Override
    protected String getItem() {
        return text;
    }

    @Override
    protected String getSpeakString() {
        switch (kind) {
            case 1:
                ClockActivity.stopRingtone();
                ClockActivity.stopMedia();
                break;
            case 3:
                ClockActivity.stopRingtone();
                ClockActivity.stopMedia();
                // value is a raw resource id here, so a player is built fresh from it and stored
                // in ClockActivity's shared field, where playMedia and stopMedia act on it.
                ClockActivity.mediaPlayer = MediaPlayer.create(activity, value);
                ClockActivity.playMedia();
                break;
            default:
                ClockActivity.stopMedia();
                ClockActivity.playRingtone(value);
                break;
        }
        return text;
    }
}
