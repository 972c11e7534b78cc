/*
 * Edits an existing theme in place, one row per feedback event. Rows read from editedFiles for
 * events changed in this session and from themeFiles, the theme directory mapped by base name, for
 * the rest. Each new choice is written at once by a ThemeSaveThread, which replaces the event's
 * file and reloads the controller, so there is no separate save step.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.google.android.marvin.talkback.MappedFeedbackController;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ThemeEditFragment extends CommonListFragment {
    final String themeName;
    final AudioFeedbackSettings audioSettings;
    /**
     * Raw map from event id to the theme's existing file, built by openThemeEditor before entry;
     * saves never update it, so editedFiles takes precedence for changed events.
     */
    final Map themeFiles;
    final Map<String,File> editedFiles = new HashMap<>();

    ThemeEditFragment(AudioFeedbackSettings settings, CommonListActivity activity, Map themeFiles, String themeName) {
        super(activity);
        this.audioSettings = settings;
        this.themeFiles = themeFiles;
        this.themeName = themeName;
    }

    public void fillListView(List<ListItem> list) {
        for (int i = 0; i < this.audioSettings.eventNames.size(); i++) {
            String eventName = this.audioSettings.eventNames.get(i);
            String eventId = MappedFeedbackController.FEEDBACK_NAMES.get(i);
            Map<String,File> source;
            if (this.editedFiles.containsKey(eventId)) {
                source = this.editedFiles;
            } else {
                source = this.themeFiles;
            }
            // Subtitle: the new file name for events changed now, none for unchanged events that
            // have a file, and "none" when the event has no file or was just set to none.
            File eventFile = source.get(eventId);
            // 只显示本次新选择的文件名
            String subtitle = eventFile != null
                    ? (this.editedFiles.containsKey(eventId) ? eventFile.getName() : null)
                    : this.mActivity.getString(R.string.none);
            CommandItem item = new CommandItem(i, eventName, subtitle) {
                protected String getSpeakString() {
                    if (eventFile != null) {
                        AudioFeedbackSettings.playPreview(eventFile.getAbsolutePath());
                    } else {
                        AudioFeedbackSettings.stopPreview();
                    }
                    return super.getSpeakString();
                }
            };
            list.add(item);
        }
    }

    public String getPromptText() {
        return this.mActivity.getString(R.string.topic_editing_inter_1);
    }

    public void onCmdItemClicked(final CommandItem item) {
        AudioFeedbackSettings.stopPreview();
        // cmdStrId is the row index, so it picks the matching id from FEEDBACK_NAMES.
        final String eventId = (String)MappedFeedbackController.FEEDBACK_NAMES.get(item.cmdStrId);
        this.audioSettings.chooseSoundFile(this.mActivity, o -> {
            File soundFile = (File) o;
            this.editedFiles.put(eventId, soundFile);
            if (soundFile != null) {
                String fileName = soundFile.getName();
                String extName = fileName.substring(fileName.lastIndexOf("."));
                File destFile = new File(AudioFeedbackSettings.getThemeDir(this.mActivity, this.themeName), eventId + extName);
                // Picking the event's own file from this same theme, such as x.ogg for event x,
                // needs no save; the save thread would first delete that very file and then copy
                // from it.
                if (soundFile.equals(destFile)) {
                    return;
                }
            }
            new ThemeSaveThread(this, themeName, eventId, soundFile).start();
        });
    }
}
