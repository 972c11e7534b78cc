/*
 * Offers four ways to signal a recognition result: sound and vibration, sound only, vibration
 * only, or none. Each is a list row whose command id, 0 to 3, is the value saved. Clicking a row
 * stores that id under "ocrResultTipsStyleVibrateAndSound", speaks the chosen label and leaves the
 * page.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

//识别结果提示方式
public class OcrResultTipsStylePage extends SettingListFragment {
    public OcrResultTipsStylePage(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.automatic_recogniti);
    }

    @Override
    public void fillListView(List<ListItem> list) {
        ConfigManager.getInstance().getInt("ocrResultTipsStyleVibrateAndSound", 0);
        // The row order defines the stored meaning, because a row's id is written as the setting
        // value; renumbering rows would change what already saved values select.
        list.add(new CommandItem(0, mActivity.getString(R.string.sound_vibration)));
        list.add(new CommandItem(1, mActivity.getString(R.string.sound_only)));
        list.add(new CommandItem(2, mActivity.getString(R.string.vibration_only)));
        list.add(new CommandItem(3, mActivity.getString(R.string.none)));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItems) {

    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        Config.getInstance().PInt("ocrResultTipsStyleVibrateAndSound", item.cmdStrId);
        // The spoken text is the switched-to prefix followed by the row's own label, for example
        // the label of row 2 for vibration only.
        SpeakServiceForApp.speakNow(mActivity.getString(R.string.switched_to) + item.cmdStr);
        mActivity.back();
    }
}
