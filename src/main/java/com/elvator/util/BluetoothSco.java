/*
 * Turns Bluetooth SCO audio off through the service context's AudioManager, and uses the shared
 * scoStarted flag so that repeated stopSco calls act only once.
 */
package com.elvator.util;

import android.content.Context;
import android.media.AudioManager;

import com.elvator.dmvoice.VoiceService;

public class BluetoothSco
{
    static public boolean scoStarted;

    static public void stopSco() {
        if (!scoStarted) {
            return;
        }
        // The flag is cleared before the AudioManager calls, so any later call returns early.
        scoStarted = false;

        AudioManager audioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);

        audioManager.setBluetoothScoOn(false); //关闭SCO
        audioManager.stopBluetoothSco();
    }
}
