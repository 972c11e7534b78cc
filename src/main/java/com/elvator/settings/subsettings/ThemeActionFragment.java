/*
 * Action menu for one theme, entered from the theme list with its directory name. Enable and edit
 * are always offered; restore-default appears only when the theme's .dmet archive copy exists, and
 * delete only for names other than the bundled 0, 1 and 2. Enable stores the name as current and
 * reloads the controller, and edit hands over to openThemeEditor. Restore reloads the archive
 * copy, and delete runs ThemeDeleteTask under a progress dialog. Export and share both reuse
 * exportTheme, with the name checked by ThemeNameValidator.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

class ThemeActionFragment extends CommonListFragment {
    final String themeName;
    /**
     * Activity that hosts the delete progress dialog; openThemeActionMenu passes the same activity
     * that hosts this list.
     */
    final CommonListActivity hostActivity;
    final AudioFeedbackSettings audioSettings;

    ThemeActionFragment(AudioFeedbackSettings settings, CommonListActivity activity, String themeName, CommonListActivity hostActivity) {
        super(activity);
        this.audioSettings = settings;
        this.themeName = themeName;
        this.hostActivity = hostActivity;
    }

    public void fillListView(List<ListItem> list) {
        list.add(new CommandItem(0, this.mActivity.getString(R.string.enable)));
        list.add(new CommandItem(1, this.mActivity.getString(R.string.edit)));
        if (AudioFeedbackSettings.getThemeFile(this.mActivity, this.themeName).exists()) {
            list.add(new CommandItem(2, this.mActivity.getString(R.string.restore_default)));
        }
        if (!Pattern.matches("^0|1|2$", this.themeName)) {
            list.add(new CommandItem(4, this.mActivity.getString(R.string.delete)));
        }
    }

    public String getPromptText() {
        return this.mActivity.getString(R.string.topic_action_menu);
    }

    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                AudioFeedbackSettings.setCurrentTheme(this.themeName);
                PhoneApp.getFeedbackController().loadAuditories();
                Fusion.syncTTS(this.mActivity.getString(R.string.activation_successf));
                this.mActivity.back();
                break;
            case 1:
                this.audioSettings.openThemeEditor(this.mActivity, this.themeName);
                break;
            case 2:
                // Restore feeds the kept archive copy back to the controller under the same theme
                // name; the row appears only when that file exists.
                ConfirmDialog.open(this.mActivity, this.mActivity.getString(R.string.do_you_want_to_rest), b -> {
                    if (b) {
                        File themeFile = AudioFeedbackSettings.getThemeFile(mActivity, themeName);
                        PhoneApp.getFeedbackController().load(themeFile, themeName);
                        Fusion.syncTTS(mActivity.getString(R.string.restore_succeeded));
                        mActivity.back();
                    }
                });
                break;
            case 3:
            case 5:
                // Export and share both ask for a file name prefilled with the theme name, then
                // call exportTheme with share set only for id 5.
                InputDialog.openInput(this, this.mActivity.getString(R.string.please_enter_a_name_2), themeName, 1,
                        new ThemeNameValidator(this), name -> {
                            audioSettings.exportTheme(this.mActivity, themeName, name, item.cmdStrId == 5);
                        }
                );
                break;
            case 4:
                // Whether the theme is current is read before the dialog opens, so the delete task
                // knows to load theme 0 afterwards.
                boolean wasCurrent = this.audioSettings.isCurrentTheme(this.themeName);
                ConfirmDialog.open(this.mActivity,
                        mActivity.getString(R.string.are_you_sure_del_effecttheme), b -> {
                            if (b) {
                                AsyncTaskDialog.open(hostActivity, null, mActivity.getString(R.string.delete),
                                        new ThemeDeleteTask(this, themeName, wasCurrent));
                            }
                        });
                break;
            default:
                break;
        }
    }
}
