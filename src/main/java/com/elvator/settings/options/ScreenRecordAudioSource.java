/*
 * Audio source choice kept in Android system settings under "ScreenRecordingAudioSource" as the
 * constant's name rather than a number. fromSettings() parses it back, and save() writes it
 * through PermissionHelper.
 */
package com.elvator.settings.options;

import android.provider.Settings;
import android.text.TextUtils;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;

public enum ScreenRecordAudioSource implements OptionItem {
    NONE(R.string.none, R.string.no_sound_source_ju),
    INTERNAL(R.string.system_intro, R.string.record_only_system),
    MIC(R.string.microphone, R.string.record_sound_using),
    MIC_AND_INTERNAL(R.string.microphone_and_syst, R.string.use_microphone_and);


    private int labelRes;

    private ScreenRecordAudioSource(int titleRes, int descRes) {
        this.labelRes = titleRes;
    }

    /**
     * An absent or empty string gives MIC. Any name that valueOf rejects also gives MIC, because
     * the exception is swallowed.
     */
    public static ScreenRecordAudioSource fromSettings() {
        String sound = Settings.System.getString(PhoneApp.instance.getContentResolver(), "ScreenRecordingAudioSource");
        if (TextUtils.isEmpty(sound))
            return MIC;

        try {
            return ScreenRecordAudioSource.valueOf(sound);
        } catch (Exception ex) {
            return MIC;
        }
    }

    @Override
    public void save() {
        // Stores name(), so renaming a constant makes previously saved values read back as MIC.
        PermissionHelper.putSystemSetting(PhoneApp.instance, "ScreenRecordingAudioSource", this.name());
    }


    @Override
    public String getName() {
        return PhoneApp.instance.getString(this.labelRes);
    }
}
