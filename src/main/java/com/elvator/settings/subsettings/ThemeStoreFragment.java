/*
 * Store list of downloadable themes, filled in two passes. The first fillListView finds no themes,
 * posts the query with a language type header and leaves the list empty. ThemeStoreResponseHandler
 * then stores the parsed themes and refreshes, and the second pass adds them. Clicking a theme
 * whose directory exists enables it; otherwise a ThemeDownloadTask fetches and loads it.
 */
package com.elvator.settings.subsettings;

import android.text.TextUtils;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.bean.EffectTheme;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class ThemeStoreFragment extends CommonListFragment {
    /**
     * Stays null until a response is parsed; while it is null, every refresh sends the query
     * again.
     */
    List<EffectTheme> themes;

    ThemeStoreFragment(AudioFeedbackSettings settings, CommonListActivity activity) {
        super(activity);
    }

    public void fillListView(List<ListItem> list) {
        if (this.themes == null) {
            AsyncPostDialog dialog = new AsyncPostDialog(this.mActivity, null, this.mActivity.getString(R.string.load));
            // Korean sends type 2 and English type 3; any other language sends no type header.
            if (TextUtils.equals(PhoneApp.language, "ko")) {
                dialog.setHeader("type", "2");
            } else if (TextUtils.equals(PhoneApp.language, "en")) {
                dialog.setHeader("type", "3");
            }
            // The server base comes from the com.elvator.themes.server system property, with a
            // built-in default.
            dialog.request(System.getProperty("com.elvator.themes.server", "http://themes.example:8080/") + "live/third/queryappsoundthemelist.do",
                    new ThemeStoreResponseHandler(this));
            return;
        }
        list.addAll(this.themes);

    }

    public String getPromptText() {
        return this.mActivity.getString(R.string.theme_store_interfa);
    }

    public void onDataItemClicked(ListItem item) {
        EffectTheme theme = (EffectTheme) item;
        String title = theme.getTitle();
        // Existence is checked by title, the same name the download gives the theme directory.
        boolean exists = AudioFeedbackSettings.themeExists(this.mActivity, theme.getTitle());
        String message = mActivity.getString(exists ? R.string.enable : R.string.download_1);
        ConfirmDialog.open(this.mActivity, theme.getTitle(), message, b -> {
            if (b) {
                if (exists) {
                    AudioFeedbackSettings.setCurrentTheme(title);
                    PhoneApp.getFeedbackController().loadAuditories();
                    Fusion.syncTTS(mActivity.getString(R.string.activation_successf));
                } else {
                    String download = mActivity.getString(R.string.download_1);
                    AsyncTaskDialog.open(mActivity, null, download, new ThemeDownloadTask(this, theme, title));
                }
            }
        });
    }
}
