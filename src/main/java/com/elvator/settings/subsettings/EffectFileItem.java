/*
 * List row for one sound file in a theme, labelled by its base name, which starts a looping
 * preview of the file whenever the row is spoken.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.ListItem;

import java.io.File;

class EffectFileItem extends ListItem {
    final File file;
    private final String name;

    EffectFileItem(File file) {
        this.file = file;
        this.name = AudioFeedbackSettings.getThemeName(file);
    }

    protected String getItem() {
        return this.name;
    }

    protected String getSpeakString() {
        AudioFeedbackSettings.playPreview(this.file.getAbsolutePath());
        return this.name;
    }
}
