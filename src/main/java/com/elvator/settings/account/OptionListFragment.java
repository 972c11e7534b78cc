/*
 * Shows one command row per OptionItem. Choosing a row speaks a confirmation and then reports the
 * choice in one of two ways. If a refresh handler was given through the second constructor, the
 * option goes to that handler. Otherwise the option is saved and its name is written into the
 * description of the target CommandItem given to the first constructor.
 */
package com.elvator.settings.account;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.OptionItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class OptionListFragment extends CommonListFragment {

    private final String promptText;
    private final OptionItem[] options;
    private CommandItem targetItem;

    public OptionListFragment(CommonListActivity activity, OptionItem[] options, String promptText, CommandItem targetItem) {
        super(activity);
        this.options = options;
        this.promptText = promptText;
        this.targetItem = targetItem;
    }

    public OptionListFragment(CommonListActivity activity, OptionItem[] options, String promptText, RefreshRequestHandler refreshHandler) {
        super(activity, refreshHandler);
        this.options = options;
        this.promptText = promptText;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        for (OptionItem option : options) {
            // Each lambda captures its own option, so a row always reports the option it was built
            // from.
            list.add(new CommandListItem(option.getName(), (item) -> {
                Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                if (handler!=null) {
                    handler.onRefreshRequest(option);
                } else {
                    // With no handler and no target, the confirmation has already been spoken, but
                    // nothing is saved and the activity stays on this list instead of going back.
                    if (targetItem==null) return;
                    // The option is saved before cmdDes is set, so the stored value and the
                    // target's description name the same choice.
                    option.save();
                    targetItem.cmdDes = option.getName();
                }
                mActivity.back();
            }));
        }
    }

    @Override
    public String getPromptText() {
        return promptText;
    }
}
