/*
 * Offers view, copy and share actions on one fixed text. Each action runs only when the text is
 * non-empty; otherwise a spoken notice says the content is empty.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class TextResultFragment extends CommonListFragment {

    private final String text;

    public TextResultFragment(CommonListActivity context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    public void fillListView(List<ListItem> listItem) {
        // Ids 0, 1 and 2 match the cases in onCmdItemClicked.
        listItem.add(new CommandItem(0, mActivity.getString(R.string.view)));
        listItem.add(new CommandItem(1, mActivity.getString(R.string.copy)));
        listItem.add(new CommandItem(2, mActivity.getString(R.string.share)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.image_description_i);
    }

    @Override
    public void onCmdItemClicked(CommandItem listItem) {
        // Successful actions return early, and an empty text breaks out to the spoken notice.
        // Unknown ids return without any speech.
        switch (listItem.cmdStrId) {
            case 0:
                if (!Fusion.isEmpty(text)) {
                    ContentDetailEditor.startFromContent(mActivity, text, mActivity.getString(R.string.image_details));
                    return;
                }
                break;
            case 1:
                if (!Fusion.isEmpty(text)) {
                    AppUtil.copyText(text, mActivity);
                    // Copying is confirmed by speech, while view and share open their own screens.
                    ConfigManager.getInstance().speak(mActivity.getString(R.string.copied));
                    return;
                }
                break;
            case 2:
                if (!Fusion.isEmpty(text)) {
                    SettingsHelper.shareText(mActivity, text);
                    return;
                }
                break;
            default:
                return;
        }
        ConfigManager.getInstance().speak(mActivity.getString(R.string.content_is_empty));
    }
}
