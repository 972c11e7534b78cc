/*
 * Settings for a third-party text-to-speech voice: which installed engine to use, and its speed,
 * volume and pitch, all read from and written to an InVoicePreference. The top list shows the
 * current values. Clicking an entry either enters a sub-list of engines or opens a
 * NumberPickDialog for one number. While an engine is browsed or a value is picked, speakSample
 * speaks a test phrase with the candidate setting; a chosen value is saved, announced, and the
 * list is refreshed.
 */
package com.elvator.settings.account;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class VoiceEngineSettingList extends SettingListFragment {

	private final List<TextToSpeech.EngineInfo> engines;
	private final InVoicePreference preference;
	
	/**
	 * Indexed 0 to 3 in fillSettingListItemMap, so it needs at least four keys whenever engines is
	 * not empty.
	 */
	private final SettingKey[] settingKeys;

	public VoiceEngineSettingList(CommonListActivity activity, InVoicePreference preference, List<TextToSpeech.EngineInfo> engines, SettingKey[] settingKeys) {
		super(activity);
		this.preference = preference;
		this.engines = engines;
		this.settingKeys = settingKeys;
	}
	
	/**
	 * Null or empty arguments fall back to the saved preference, or to the test phrase for text,
	 * so each caller passes only the value it is changing.
	 */
	private void speakSample(String voiceEngineName, String thirdTtsSpeed, String thirdTtsVolume, String thirdTtsPitch, String text) {
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(voiceEngineName)) {
			voiceEngineName = preference.getThirdTtsName();
		}
		// the value being adjusted is spoken before the sample text
		String spokenValue;
		if (TextUtils.isEmpty(thirdTtsSpeed)) {
			thirdTtsSpeed = String.valueOf(preference.getThirdTtsSpeed());
			spokenValue = null;
		} else {
			spokenValue = thirdTtsSpeed;
		}
		// If more than one value were given, the last of speed, volume and pitch would win as
		// spokenValue; the callers here pass at most one.
		if (TextUtils.isEmpty(thirdTtsVolume)) {
			thirdTtsVolume = String.valueOf(preference.getThirdTtsVolume());
		} else {
			spokenValue = thirdTtsVolume;
		}
		if (TextUtils.isEmpty(thirdTtsPitch)) {
			thirdTtsPitch = String.valueOf(preference.getThirdTtsPitch());
		} else {
			spokenValue = thirdTtsPitch;
		}
		if (TextUtils.isEmpty(text)) {
			text = mActivity.getString(R.string.speek_test_text);
		}
		// A speed of "7" with saved volume 5 and pitch 5 gives "[s7][v5][t5]7，" followed by the
		// test phrase.
		sb.append("[s");
		sb.append(thirdTtsSpeed);
		sb.append("]");
		sb.append("[v");
		sb.append(thirdTtsVolume);
		sb.append("]");
		sb.append("[t");
		sb.append(thirdTtsPitch);
		sb.append("]");
		if (spokenValue != null) {
			sb.append(spokenValue);
			sb.append("，");
		}		
		sb.append(text);
		// Spoken by the named engine, which is the saved one unless an engine sample supplied its
		// own name.
		ConfigManager.getInstance().speak(voiceEngineName, sb.toString(), 2, null);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		
		String prefix = mActivity.getString(R.string.pronunciation_role);
		String label = preference.getThirdTtsName();
		// Shows the engine's display label when its name matches the saved one; otherwise the
		// saved name itself stays as the label.
		for (int i = 0; i < engines.size(); i++) {
			TextToSpeech.EngineInfo info = engines.get(i);
			if (TextUtils.equals(info.name, label)) {
				label = info.label;
				break;
			}
		}
		// Command ids 0 to 3 select the branch in onCmdItemClicked; the descriptions of the number
		// items hold the current values that the dialogs later parse.
		listItems.add(new CommandItem(0, prefix, label));
		prefix = mActivity.getString(R.string.pronunciation_speed);
		label = String.valueOf(preference.getThirdTtsSpeed());
		listItems.add(new CommandItem(1, prefix, label));
		prefix = mActivity.getString(R.string.read_screen_volume_2);
		label = String.valueOf(preference.getThirdTtsVolume());
		listItems.add(new CommandItem(2, prefix, label));
		prefix = mActivity.getString(R.string.read_screen_tone);
		label = String.valueOf(preference.getThirdTtsPitch());
		listItems.add(new CommandItem(3, prefix, label));		
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> listItems) {
		// With no engines nothing is registered, so settingKeys is not read.
		if (Fusion.isEmpty(engines)) {
			return;
		}
		String prefix = mActivity.getString(R.string.pronunciation_role);
		String label = preference.getThirdTtsName();
		for (int i = 0; i < engines.size(); i++) {
			TextToSpeech.EngineInfo info = engines.get(i);
			if (TextUtils.equals(info.name, label)) {
				label = info.label;
				break;
			}
		}
		listItems.put(settingKeys[0], new CommandItem(0, prefix, label));
		prefix = mActivity.getString(R.string.pronunciation_speed);
		label = String.valueOf(preference.getThirdTtsSpeed());
		listItems.put(settingKeys[1], new CommandItem(1, prefix, label));
		prefix = mActivity.getString(R.string.read_screen_volume_2);
		label = String.valueOf(preference.getThirdTtsVolume());
		listItems.put(settingKeys[2], new CommandItem(2, prefix, label));
		prefix = mActivity.getString(R.string.read_screen_tone);
		label = String.valueOf(preference.getThirdTtsPitch());
		listItems.put(settingKeys[3], new CommandItem(3, prefix, label));		
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.voice_settings_inte);
	}

	@Override
	public void onCmdItemClicked(CommandItem commandItem) {
		Dialog dialog = null;
		switch (commandItem.cmdStrId) {
		case 0:
			mActivity.enter(new CommonListFragment(mActivity) {

				@Override
				public void fillListView(List<ListItem> listItems) {
					for (int i = 0; i < engines.size(); i++) {
						final TextToSpeech.EngineInfo engineInfo = engines.get(i);
						// The engine's index becomes the command id, which onCmdItemClicked uses
						// to look the engine up again.
						listItems.add(new CommandItem(i, engineInfo.label) {
							// Speaking this item plays a sample in that engine, with its label as
							// the text, and returns an empty string in place of spoken text.
							@JSONField(serialize = false)
							@Override
							protected String getSpeakString() {
								speakSample(engineInfo.name, null, null, null, engineInfo.label);
								return "";
							}

							@Override
							public boolean isClickable() {
								return false;
							}
						});
					}
				}

				@Override
				public String getPromptText() {
					return mActivity.getString(R.string.voice_library_selec_1);
				}

				@Override
				public void onCmdItemClicked(CommandItem commandItem) {
					TextToSpeech.EngineInfo info = engines.get(commandItem.cmdStrId);
					// Switches the voice engine to ThirdVoice and stores this engine's name in one
					// call.
					preference.setInVoiceEngine(InVoiceEngine.ThirdVoice, info.name);
					Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
					mActivity.back();
				}
				
			});
			break;
		case 1:
			// The range is 0 to the preference's maximum speed, and the dialog starts at the value
			// parsed from cmdDes, which fillListView set from the saved speed, so cmdDes must stay
			// numeric.
			dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_pron) + commandItem.cmdDes,
					0, preference.getMaxThirdTtsSpeed(), Integer.valueOf(commandItem.cmdDes), new NumberPickDialog.onNumberPickListener() {
						@Override
						public void onResult(int result) {
							preference.setThirdTtsSpeed(result);
							Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
							refreshFragment();
						}
					}) {
				// Each candidate value the dialog prompts is spoken at that speed before anything
				// is saved.
				@Override
				protected void promptValue(String currentValue) {
					speakSample(null, currentValue, null, null, null);
				}
			};
			break;
		case 2:
			// Volume runs from 1 to 10, while pitch below runs from 0 to 10.
			dialog =	new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_read) + commandItem.cmdDes,
						1, 10, Integer.valueOf(commandItem.cmdDes), new NumberPickDialog.onNumberPickListener() {
							@Override
							public void onResult(int result) {
								preference.setThirdTtsVolume(result);
								Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
								refreshFragment();
							}
						}) {
							
						@Override
						protected void promptValue(String currentValue) {
							speakSample(null, null, currentValue, null, null);							
						}
			};
			break;
		case 3:
			dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_scre) + commandItem.cmdDes,
					0, 10, Integer.valueOf(commandItem.cmdDes),
					new NumberPickDialog.onNumberPickListener() {
						@Override
						public void onResult(int result) {
							preference.setThirdTtsPitch(result);
							Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
							refreshFragment();
						}
					}) {
				@Override
				protected void promptValue(String currentValue) {
					speakSample(null, null, null, currentValue, null);
				}
			};
			break;
		}
		// Case 0 navigates instead of building a dialog, so dialog stays null and nothing is
		// shown.
		if (dialog != null) {
			dialog.show();
		}
	}
}
