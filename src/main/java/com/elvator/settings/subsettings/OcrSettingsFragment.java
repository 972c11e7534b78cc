/*
 * Builds the recognition settings menu and sends each pick to a sub-page, an activity, a dialog or
 * a switch toggle. The same five rows are built twice: once for the visible list and once keyed by
 * SettingKey for the settings map, so their ids and texts must stay in step. Two rows show current
 * values. The voice row shows the engine name from the shared OCR voice preference, and the tips
 * row shows a label chosen from the stored tips-style number.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;

import com.elvator.ai.OcrRecogRecordsActivity;
import com.elvator.common.CommandListItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * 识别参数设置
 */
public class OcrSettingsFragment extends SettingListFragment {
	/**
	 * Read from the shared OCR preference when the fragment is built, so the engine page opened
	 * from row 3 edits that same object.
	 */
	private final InVoicePreference voicePreference = SpeakServiceForApp.ocrVoicePreference;

	public OcrSettingsFragment(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> itemList) {
		itemList.add(new CommandListItem(0, mActivity.getString(R.string.text_image_recognit)));
		itemList.add(new CommandListItem(2, mActivity.getString(R.string.view_identification)));
		itemList.add(new CommandListItem(5, mActivity.getString(R.string.ocrmenu_item_management)));
		// The right-hand value is the current engine's display name.
		itemList.add(new CommandListItem(3, mActivity.getString(R.string.independent_voice_s), voicePreference.getInVoiceEngine().getName(mActivity)));
		itemList.add(new CommandListItem(7, mActivity.getString(R.string.auto_recognize_resu), describeTipsStyle()));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
		// Each key maps to an item with the same id and text as in fillListView, so a pick from
		// the settings map goes through onCmdItemClicked the same way.
		map.put(SettingKey.S519, new CommandListItem(0, mActivity.getString(R.string.text_image_recognit)));
		map.put(SettingKey.S521, new CommandListItem(2, mActivity.getString(R.string.view_identification)));
		map.put(SettingKey.S522, new CommandListItem(5, mActivity.getString(R.string.ocrmenu_item_management)));
		map.put(SettingKey.S523, new CommandListItem(3, mActivity.getString(R.string.independent_voice_s), voicePreference.getInVoiceEngine().getName(mActivity)));
		map.put(SettingKey.S43514, new CommandListItem(7, mActivity.getString(R.string.auto_recognize_resu), describeTipsStyle()));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.identity_settings_i);
	}

	@Override
	public void onCmdItemClicked(CommandListItem item) {
		// Cases are matched by the ids given when the rows were built; an id without a case does
		// nothing.
		switch (item.cmdStrId) {
			case 0: // 文本识别
			{
				mActivity.enter(new OcrSettingsPage(mActivity));
				break;
			}
			case 2: // 识别记录
			{
				// Recognition records open as a separate activity rather than as a fragment inside
				// this list activity.
				Intent intent = new Intent(mActivity, OcrRecogRecordsActivity.class);
				mActivity.startActivity(intent);
				break;
			}
			case 3: // 独立语音设置
			{
				mActivity.enter(new InVoiceEngineSettingsFragment(mActivity, voicePreference));
				break;
			}
			case 4: // 识别引擎
			{
				showRecognitionIntro(mActivity);
				break;
			}
			case 7: // 自动识别并朗读结果的提醒风格
			{
				mActivity.enter(new OcrResultTipsStylePage(mActivity));
				break;
			}
			case 5: // 菜单项管理
			{
				MenuOrderEditor.show(mActivity, true);
				break;
			}
			case 9:
			{
				// Each toggle passes the stored preference key, its default when unset, and this
				// fragment with the clicked item.
				SettingsHelper.toggleSwitchItem("auto_screen_image_off_when_screenoff", true, this, item);
				break;
			}
			case 10:
			{
				SettingsHelper.toggleSwitchItem("auto_ocr_off_when_screenoff", true, this, item);
				break;
			}
			case 11:
			{
				SettingsHelper.toggleSwitchItem("focus_icon_recognition_off_when_screenoff", false, this, item);
				break;
			}
		}
	}

	private void showRecognitionIntro(CommonListActivity activity) {
		String title = "一、识别引擎\n";
		String content = "";
		ContentDetailEditor.startFromContent(activity, content, title);
	}

	private String describeTipsStyle() {
		// Reads the stored style number with default 0. 1 gives sound only, 2 vibration only and 3
		// none; 0 and any other value fall to sound and vibration.
		switch (Config.getInstance().GInt("ocrResultTipsStyleVibrateAndSound", 0)) {
			case 1:
				return mActivity.getString(R.string.sound_only);
			case 2:
				return mActivity.getString(R.string.vibration_only);
			case 3:
				return mActivity.getString(R.string.none);
			default:
				return mActivity.getString(R.string.sound_vibration);
		}
	}
}
