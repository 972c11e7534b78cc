/*
 * Builds the bubble-notification settings list. It holds a three-way mode choice stored under
 * "toast_notify_mode", three command items that open history and mask screens, and a
 * standalone-voice switch. Both fill methods create the same five items with ids 0 to 4, and
 * onCmdItemClicked dispatches on those ids.
 */
package com.elvator.settings.account;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.AppNotifyBlackActivity;
import com.elvator.phoneapp.notificationcenter.ToastMsgBlackActivity;
import com.elvator.settings.OptionListFragment;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class ToastNotifySettings extends SettingListFragment {
    public ToastNotifySettings(CommonListActivity parent) {
        super(parent);
    }

    @Override
    public void fillListView(List<ListItem> items) {
        // Stored values 0, 1 and 2 pair in order with the three labels, and the default is 1.
        items.add(SettingsHelper.createChoiceItem("toast_notify_mode", 0, mActivity.getString(R.string.bubble_broadcast_mo), 1,
                new int[]{0, 1, 2}, null,
                new String[]{mActivity.getString(R.string.sources_and_bubbles), mActivity.getString(R.string.broadcast_bubble),
                        mActivity.getString(com.elvator.support.R.string.close)}));
        items.add(new CommandItem(1, mActivity.getString(R.string.bubble_history)));
        items.add(new CommandItem(2, mActivity.getString(R.string.bubble_content_mask)));

        items.add(new CommandItem(3, mActivity.getString(R.string.bubble_app_mask_lis)));
        items.add(SettingsHelper.createBooleanItem("toast_notify_tts_independent", 4, mActivity.getString(R.string.standalone_voice),
                true, new int[]{com.elvator.support.R.string.open, com.elvator.support.R.string.close}, null));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {

        // The same items as fillListView, keyed S135 to S139 and keeping the same ids.
        itemMap.put(SettingKey.S135, SettingsHelper.createChoiceItem("toast_notify_mode", 0, mActivity.getString(R.string.bubble_broadcast_mo), 1,
                new int[]{0, 1, 2}, null,
                new String[]{mActivity.getString(R.string.sources_and_bubbles), mActivity.getString(R.string.broadcast_bubble),
                        mActivity.getString(com.elvator.support.R.string.close)}));
        itemMap.put(SettingKey.S136, new CommandItem(1, mActivity.getString(R.string.bubble_history)));
        itemMap.put(SettingKey.S137, new CommandItem(2, mActivity.getString(R.string.bubble_content_mask)));

        itemMap.put(SettingKey.S138, new CommandItem(3, mActivity.getString(R.string.bubble_app_mask_lis)));
        itemMap.put(SettingKey.S139, SettingsHelper.createBooleanItem("toast_notify_tts_independent", 4, mActivity.getString(R.string.standalone_voice),
                true, new int[]{com.elvator.support.R.string.open, com.elvator.support.R.string.close}, null));

    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.bubble_broadcast_se_1);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                // Uses the same key, default and value-label pairs as the choice item; changing
                // one without the other would make the list and the picker disagree.
                new OptionListFragment<>(mActivity, mActivity.getString(R.string.bubble_broadcast_mo_w), "toast_notify_mode", 1,
                        new Integer[]{0, 1, 2}, new String[]{mActivity.getString(R.string.sources_and_bubbles),
                        mActivity.getString(R.string.broadcast_bubble), mActivity.getString(com.elvator.support.R.string.close)}

                ).open();
                break;
            case 1:

                // The boolean picks the screen's mode: true here for the history entry and false
                // below for the content mask.
                ToastMsgBlackActivity.launch(mActivity, true);
                break;
            case 2:

                ToastMsgBlackActivity.launch(mActivity, false);
                break;
            case 3:

                // Opens the app mask screen with the flag set to false.
                AppNotifyBlackActivity.launch(mActivity, false);
                break;
            case 4:
                // The default true matches the boolean item's default, so an unset key flips from
                // on to off.
                SettingsHelper.toggleSwitchItem("toast_notify_tts_independent", true, this, item);
                break;
        }
    }
}
