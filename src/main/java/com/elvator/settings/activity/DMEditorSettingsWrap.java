/*
 * An editor settings screen that either jumps straight to one setting named in the launch Intent
 * or shows a list of four editor options. showSettings first tries showSplitSettings, which builds
 * the fragment class named in the Intent by reflection and enters the given SettingKey; if that
 * fails, it enters EditorSettingsFragment instead. The fragment reads switch state through its own
 * EditorConfig, handles the hide-empty-lines toggle itself, and hands every other item back to the
 * activity's onSettingsItemClicked.
 */
package com.elvator.settings.activity;

import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.editor.DMEditorSettings;
import com.elvator.editor.EditorConfig;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * 编辑器设置Activity的封装类，扩展了DMEditorSettings。
 * 管理编辑器的各项配置（如隐藏空行、提词设置和文字大小），
 * 支持通过Intent参数直接进入指定的设置项。
 */
public class DMEditorSettingsWrap extends DMEditorSettings {


	@Override
	protected void showSettings() {
		if(!showSplitSettings()) {
			enter(new EditorSettingsFragment(this));
		}
	}

	/**
	 * Returns false when "setting_name" is absent, or when valueOf, the class extra, the cast or
	 * the constructor call throws. The exception is printed and swallowed so showSettings can fall
	 * back. The named class needs a public constructor taking CommonListActivity.
	 */
	protected boolean showSplitSettings() {
		Intent intent = getIntent();
		String settingName = intent.getStringExtra("setting_name");
		if(settingName != null) {
			try {
				SettingKey settingKey = SettingKey.valueOf(settingName);
				Class<?> clazz = (Class<?>) intent.getSerializableExtra("fragment_class_name");
				SettingListFragment fragment = (SettingListFragment) clazz.getConstructor(CommonListActivity.class).newInstance(this);
				fragment.enterSetting(settingKey);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 编辑器设置列表的Fragment实现。
	 * 展示分割设置、隐藏空行、提词设置和文字大小选项。
	 */
	public static class EditorSettingsFragment extends SettingListFragment {

		private final EditorConfig editorConfig;

		public EditorSettingsFragment(CommonListActivity activity) {
			super(activity);
			editorConfig =  new EditorConfig(activity, true);
		}

		/**
		 * 获取字体大小的显示标签。
		 * @param fontSize 字体大小
		 * @return 对应字体大小的显示文本（32为大字体，48为特大字体，其余为标准）
		 */
		protected String getFontSizeLabel(int fontSize) {
			// Only 24, 32 and 48 are mapped. 24 and every other size, such as the default 14, get
			// the standard label.
			switch (fontSize) {
				case 24:
					return mActivity.getString(R.string.standard);
				case 32:
					return mActivity.getString(R.string.large_font);
				case 48:
					return mActivity.getString(R.string.extra_large_font);
			}
			return mActivity.getString(R.string.standard);
		}

		@Override
		public void fillListView(List<ListItem> list) {
			String split = mActivity.getString(R.string.split_settings);
			list.add(new CommandItem(R.string.split_settings, split));
			String hideName = mActivity.getString(R.string.hide_empty_lines);
			String hideDesc = editorConfig.isHideEmptyLines() ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close);
			list.add(new CommandItem(R.string.hide_empty_lines, hideName, hideDesc));
			String split2 = mActivity.getString(R.string.teleprompter_settings);
			list.add(new CommandItem(R.string.teleprompter_settings, split2));
			// The list view reads the size from "supperedit_text_size" with a default of 14, while
			// fillSettingListItemMap reads editorConfig.getTextSize(). Both values are labelled by
			// getFontSizeLabel.
			int fontSize = ConfigManager.getInstance().getInt("supperedit_text_size", 14);
			String fontName = mActivity.getString(R.string.text_size_settings);
			String fontSizeLabel = getFontSizeLabel(fontSize);
			list.add(new CommandItem(R.string.text_size_settings, fontName, fontSizeLabel));
		}

		@Override
		public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
			String split = mActivity.getString(R.string.split_settings);
			map.put(SettingKey.S163, new CommandItem(R.string.split_settings, split));
			String hideName = mActivity.getString(R.string.hide_empty_lines);
			String hideDesc = editorConfig.isHideEmptyLines() ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close);
			map.put(SettingKey.S164, new CommandItem(R.string.hide_empty_lines, hideName, hideDesc));
			String split2 = mActivity.getString(R.string.teleprompter_settings);
			map.put(SettingKey.S165, new CommandItem(R.string.teleprompter_settings, split2));
			int fontSize = editorConfig.getTextSize();
			String fontName = mActivity.getString(R.string.text_size_settings);
			String fontSizeLabel = getFontSizeLabel(fontSize);
			map.put(SettingKey.S166, new CommandItem(R.string.text_size_settings, fontName, fontSizeLabel));

		}

		@Override
		public String getPromptText() {
			return mActivity.getString(R.string.super_editor_settin_1);
		}

		@Override
		public void onCmdItemClicked(CommandItem cmdItem) {
			// Clicks are routed by title resource id, so the ids given to CommandItem in the fill
			// methods decide which branch runs.
			if(cmdItem.cmdStrId == R.string.hide_empty_lines) {
				// 切换隐藏空行开关
				editorConfig.toggleHideEmptyLines();
				// The state is read back after the toggle, so the description and the spoken
				// phrase both reflect the new value.
				cmdItem.cmdDes = editorConfig.isHideEmptyLines() ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close);
				Fusion.syncForceTTS(mActivity.getString(editorConfig.isHideEmptyLines() ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
				// At level 0 the activity is closed after the toggle; at deeper levels only the
				// fragment is refreshed.
				if(mActivity.mCurrentLevel == 0) {
					mActivity.finish();
				}else {
					refreshFragment();
				}
			}else {
				// Other items are forwarded only when the host is a DMEditorSettingsWrap, and
				// under any other activity the click does nothing.
				CommonListActivity activity = mActivity;
				if (activity instanceof DMEditorSettingsWrap)
					((DMEditorSettingsWrap) activity).onSettingsItemClicked(this, cmdItem);
			}

		}
	}
}
