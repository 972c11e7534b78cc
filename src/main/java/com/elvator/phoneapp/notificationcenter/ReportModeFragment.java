/*
 * Lets the user choose how notification content is reported, then returns to the previous page.
 * The first command turns on both info reporting and app label reporting. The second turns on info
 * without the app label. The third turns info off and leaves the app label flag unchanged. After
 * any command, the page goes back and speaks a success message.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class ReportModeFragment extends CommonListFragment {

    /**
     * Kept only to reach notificationActivity for string lookups.
     */
    final NotificationActionFragment actionFragment;

    ReportModeFragment(NotificationActionFragment actionFragment,
            CommonListActivity activity) {
        super(activity);
        this.actionFragment = actionFragment;
    }

    @Override
    public void fillListView(List<ListItem> model) {
        model.add(new CommandItem(0, actionFragment.notificationActivity.getString(R.string.what_content_and_so)));
        model.add(new CommandItem(1, actionFragment.notificationActivity.getString(R.string.broadcast_content_o)));
        model.add(new CommandItem(2, actionFragment.notificationActivity.getString(com.elvator.support.R.string.close)));
    }

    @Override
    public String getPromptText() {
        return actionFragment.notificationActivity.getString(R.string.message_broadcast_m);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch(item.cmdStrId) {
        case 0:
            ConfigManager.getInstance().setBoolean("AllowReportNotificationInfo", true);
            ConfigManager.getInstance().setBoolean("AllowReportNotificationAppLabel", true);
            break;
        case 1:
            ConfigManager.getInstance().setBoolean("AllowReportNotificationInfo", true);
            ConfigManager.getInstance().setBoolean("AllowReportNotificationAppLabel", false);
            break;
        case 2:
            ConfigManager.getInstance().setBoolean("AllowReportNotificationInfo", false);
            break;
        }
        // The page is popped before the confirmation is spoken, and this happens even for a
        // command id that matches no case.
        mActivity.back();
        
        Fusion.syncTTS(actionFragment.notificationActivity.getString(R.string.set_successfully));
    }
}
