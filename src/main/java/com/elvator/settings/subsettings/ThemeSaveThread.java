/*
 * Thread that stores one event's sound in a theme directory. It deletes every file named
 * <event>.<anything>, copies the new file as <event><its extension> when one was chosen, and then
 * reloads the controller. A null file leaves the event with no sound.
 */
package com.elvator.settings.subsettings;

import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.screenshott.SignatureXorCipher;

import java.io.File;

class ThemeSaveThread extends Thread {
    final String eventName;
    final File file;
    final String themeName;
    final ThemeEditFragment fragment;

    ThemeSaveThread(ThemeEditFragment fragment, String themeName, String eventName, File file) {
        this.fragment = fragment;
        this.themeName = themeName;
        this.eventName = eventName;
        this.file = file;
    }

    public void run() {
        File themeDir = AudioFeedbackSettings.getThemeDir(this.fragment.mActivity, this.themeName);
        // 先删除该事件原有的音效文件
        themeDir.list((File dir, String name) -> {
            // Matching on the name plus a dot removes x.ogg and x.wav for event x but keeps
            // x2.ogg; the filter only deletes, and returning false discards the listing.
            if (name.startsWith(eventName + ".")) {
                new File(themeDir, name).delete();
            }
            return false;
        });
        if (this.file != null) {
            File target = this.file;
            String fileName = target.getName();
            String extName = fileName.substring(fileName.lastIndexOf("."));
            target = new File(AudioFeedbackSettings.getThemeDir(this.fragment.mActivity, this.themeName), this.eventName + extName);
            String builtInDir = PhoneApp.instance.getExternalFilesDir("effect_themes").getAbsolutePath();
            // Same rule as saveTheme: sources already inside effect_themes are copied as they are,
            // and any other source is converted with xorCopyFile.
            if (this.file.getAbsolutePath().startsWith(builtInDir)) {
                AppUtils.copyFile(this.file, target);
            } else {
                SignatureXorCipher.xorCopyFile(this.file, target);
            }
        }
        // The reload runs on this same thread after the copy, so the controller sees the new file.
        PhoneApp.getFeedbackController().loadAuditories();
    }
}
