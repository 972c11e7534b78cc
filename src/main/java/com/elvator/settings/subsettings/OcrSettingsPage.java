/*
 * Builds the OCR settings page with three rows: the interval between OCR runs, how results are
 * displayed, and whether results go to the clipboard. The rows are built twice, once as a list and
 * once keyed by SettingKey, with the same labels and values. The interval is kept in Config, and
 * the two on/off values are kept in ConfigManager. Clicking an on/off row flips its flag through
 * toggleSetting. Clicking the interval row opens FloatSelectorWidget under request code 82, and
 * onActivityResult writes the picked value back and refreshes the page.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.FloatSelectorWidget;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class OcrSettingsPage extends SettingListFragment {
    public OcrSettingsPage(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.text_and_image_reco);
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // 两次OCR间隔时间
        String s1 = mActivity.getString(R.string.continuous_screen_guide_ocr_interval);
        // The value text is the stored float, default 0.5, followed by the localized seconds
        // label; a stored 1.2 shows as 1.2 and then that label.
        String s2 = Config.getInstance().GFloat("continuous_screen_guide_ocr_interval", 0.5f) + mActivity.getString(com.elvator.support.R.string.seconds);
        // The label's string resource id doubles as the command id that onCmdItemClicked switches
        // on.
        list.add(new CommandItem(R.string.continuous_screen_guide_ocr_interval, s1, s2));
        // OCR结果显示
        boolean ds = ConfigManager.getInstance().getBoolean("ocrresult_display_key", false);
        s1 = mActivity.getString(R.string.ocr_result_display);
        // The default false means voice only; true means a popup is shown.
        s2 = mActivity.getString(ds ? R.string.popup_identificatio : R.string.voice_only);
        CommandListItem cli = new CommandListItem(R.string.ocr_result_display, s1, s2);
        // Only this row is marked switchable, although the clipboard row is also toggled on click.
        cli.setSwitchable(true);
        list.add(cli);
        // OCR结果放入剪切板
        s1 = mActivity.getString(R.string.ocrresult_to_clipboard);
        // The key and the default false match those that toggleSetting reads and flips.
        s2 = OnOffSwitch.getStateLabel("ocrresult_to_clipboard_key", false);
        list.add(new CommandListItem(R.string.ocrresult_to_clipboard, s1, s2));
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
        // 两次OCR间隔时间
        String s1 = mActivity.getString(R.string.continuous_screen_guide_ocr_interval);
        String s2 = Config.getInstance().GFloat("continuous_screen_guide_ocr_interval", 0.5f) + mActivity.getString(com.elvator.support.R.string.seconds);
        settingListItemMap.put(SettingKey.S5271, new CommandItem(R.string.continuous_screen_guide_ocr_interval, s1, s2));
        // OCR结果显示
        boolean ds = ConfigManager.getInstance().getBoolean("ocrresult_display_key", false);
        s1 = mActivity.getString(R.string.ocr_result_display);
        s2 = mActivity.getString(ds ? R.string.popup_identificatio : R.string.voice_only);
        CommandListItem cli = new CommandListItem(R.string.ocr_result_display, s1, s2);
        cli.setSwitchable(true);
        settingListItemMap.put(SettingKey.S528, cli);
        // OCR结果放入剪切板
        s1 = mActivity.getString(R.string.ocrresult_to_clipboard);
        s2 = OnOffSwitch.getStateLabel("ocrresult_to_clipboard_key", false);
        settingListItemMap.put(SettingKey.S529, new CommandListItem(R.string.ocrresult_to_clipboard, s1, s2));
    }

    private void toggleSetting(String key) {
        // Reads the old value with the same default false as the row text, then stores its
        // negation and saves it before the message is chosen.
        boolean state = ConfigManager.getInstance().getBoolean(key, false);
        ConfigManager.getInstance().putBoolean(key, !state);
        ConfigManager.getInstance().save();
        String msg;
        if (TextUtils.equals(key, "ocrresult_display_key")) {
            // The message depends on the old state: old true, meaning popup, is now voice only, so
            // the voice-only message is spoken, and old false announces the switch to popup.
            msg = mActivity.getString(state ? R.string.switch_to_voice_onl : R.string.switch_to_pop_up_re);
        } else {
            // For any other key, old true means the setting is now off, and old false means it is
            // now on.
            msg = mActivity.getString(state ? com.elvator.support.R.string.value_switch_off : com.elvator.support.R.string.value_switch_on);
        }
        Fusion.syncForceTTS(msg);
        // Refreshes the page only after the new value has been saved and announced.
        refreshFragment();
    }

    @Override
    public void onCmdItemClicked(CommandItem commanditem) {
        switch (commanditem.cmdStrId) {
            case R.string.ocr_result_display:
                toggleSetting("ocrresult_display_key");
                break;
            case R.string.continuous_screen_guide_ocr_interval:
                // The picker shows one selector from 0.1 to 5.0 in steps of 0.1, starting at the
                // current interval.
                Intent intent = new Intent(mActivity, FloatSelectorWidget.class);
                intent.putExtra("NextValueWithLimit", true);
                intent.putExtra("Selectors", 1);
                intent.putExtra("StartValue1", 0.1f);
                intent.putExtra("EndValue1", 5.0f);
                intent.putExtra("scale", 0.1f);
                intent.putExtra("CurrentValue1", Config.getInstance().GFloat("continuous_screen_guide_ocr_interval", 0.5f));
                intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_select_the_d));
                // Request code 82 must match the case in onActivityResult, or the picked value is
                // never stored.
                mActivity.startActivityForResult(intent, 82);
                break;
            case R.string.ocrresult_to_clipboard:
                toggleSetting("ocrresult_to_clipboard_key");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the stored interval unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 82:
                // If the extra is missing, the stored value falls back to 0.5, the same default
                // used when the interval is read.
                float result = data.getFloatExtra("SelectResult1", 0.5f);
                Config.getInstance().PFloat("continuous_screen_guide_ocr_interval", result);
                SpeakServiceForApp.speakNowToEnd(mActivity.getString(R.string.set_successfully_1));
                refreshFragment();
                break;
        }
    }
}
