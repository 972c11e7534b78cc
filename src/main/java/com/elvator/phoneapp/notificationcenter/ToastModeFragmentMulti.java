/*
 * Bulk counterpart of the bubble mode picker, opened by ToastModeResultListener after a
 * multi-select unblock made while the mode was closed. The chosen command id is written straight
 * to toast_notify_mode, then the page closes and speaks a confirmation.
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

class ToastModeFragmentMulti extends CommonListFragment {

    /**
     * Holds the list page, which gives access to the activity for strings.
     */
    final ToastModeResultListener resultListener;

    ToastModeFragmentMulti(ToastModeResultListener resultListener, CommonListActivity context) {
        super(context);
        this.resultListener = resultListener;
    }

    /**
     * The item ids are the stored mode values, so reordering these lines changes what gets saved;
     * id 2 is the closed mode.
     */
    @Override
    public void fillListView(List<ListItem> itemList) {

        itemList.add(new CommandItem(0, resultListener.listPage.blackActivity.getString(R.string.sources_and_bubbles)));
        itemList.add(new CommandItem(1, resultListener.listPage.blackActivity.getString(R.string.broadcast_bubble)));
        itemList.add(new CommandItem(2, resultListener.listPage.blackActivity.getString(com.elvator.support.R.string.close)));
    }

    @Override
    public String getPromptText() {
        return resultListener.listPage.blackActivity.getString(R.string.bubble_broadcast_mo_w);
    }

    /**
     * Saves the id without checking it, so any command id ends up as the stored mode.
     */
    @Override
    public void onCmdItemClicked(CommandItem item) {
        ConfigManager.getInstance().putInt("toast_notify_mode", item.cmdStrId);
        mActivity.back();
        Fusion.syncTTS(resultListener.listPage.blackActivity.getString(R.string.set_successfully));
    }
}
