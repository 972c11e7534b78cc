/*
 * Fills a list with the notification center's help lines and titles the page with the help string.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * Help page of the notification center: one line per way of using it. The lines are only read;
 * clicking one does nothing.
 */
class NotificationCenterHelpFragment extends CommonListFragment {
    /**
     * Array order is display order, so adding a resource id here is all it takes to show another
     * line.
     */
    private static final int[] HELP_LINES = {
            R.string.notification_center_help_open,
            R.string.notification_center_help_actions,
            R.string.notification_center_help_group,
            R.string.notification_center_help_schedule};

    NotificationCenterHelpFragment(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillListView(List<ListItem> model) {
        for (int i = 0; i < HELP_LINES.length; i++) {
            // Each item's id is its index in HELP_LINES, so ids run from 0 to 3 and change if the
            // lines are reordered.
            model.add(new CommandItem(i, mActivity.getString(HELP_LINES[i])));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.help);
    }
}
