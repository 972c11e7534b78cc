/*
 * Offers the same three notification-reporting choices, with the same config keys, after a bulk
 * unblock made while reporting was off. NotifyModeResultListener opens it once the user accepts
 * the dialog. The chosen id sets the reporting and app-label flags, then the page closes and
 * speaks a confirmation.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class NotifyInfoModeFragmentMulti extends CommonListFragment {

    /**
     * Holds the list page, which gives access to the activity for string lookups.
     */
    final NotifyModeResultListener resultListener;

    NotifyInfoModeFragmentMulti(NotifyModeResultListener resultListener, CommonListActivity context) {
        super(context);
        this.resultListener = resultListener;
    }

    /**
     * The command ids must match the cases in onCmdItemClicked().
     */
    @Override
    public void fillListView(List<ListItem> itemList) {
        itemList.add(new CommandItem(0, resultListener.listPage.blackActivity.getString(R.string.what_content_and_so)));
        itemList.add(new CommandItem(1, resultListener.listPage.blackActivity.getString(R.string.broadcast_content_o)));
        itemList.add(new CommandItem(2, resultListener.listPage.blackActivity.getString(com.elvator.support.R.string.close)));
    }

    @Override
    public String getPromptText() {
        return resultListener.listPage.blackActivity.getString(R.string.message_broadcast_m);
    }

    /**
     * For example, id 0 turns on both reporting and app labels. An unknown id changes nothing but
     * still closes the page and confirms.
     */
    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                ConfigManager.getInstance().putBoolean("AllowReportNotificationInfo", true);
                ConfigManager.getInstance().putBoolean("AllowReportNotificationAppLabel", true);
                break;
            case 1:
                ConfigManager.getInstance().putBoolean("AllowReportNotificationInfo", true);
                ConfigManager.getInstance().putBoolean("AllowReportNotificationAppLabel", false);
                break;
            // Only the reporting flag is cleared; the app label flag keeps its previous value.
            case 2:
                ConfigManager.getInstance().putBoolean("AllowReportNotificationInfo", false);
                break;
        }
        mActivity.back();
        Fusion.syncTTS(resultListener.listPage.blackActivity.getString(R.string.set_successfully));
    }
}
