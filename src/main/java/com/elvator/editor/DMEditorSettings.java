/*
 * Editor settings screens, built as nested CommonListFragment pages over one EditorConfig created
 * in onCreate. start() passes a boolean extra that decides whether the activity opens on the
 * teleprompter page or on the main menu. Main-menu clicks go through onSettingsItemClicked to the
 * split, teleprompter and font pages, or toggle hiding empty lines in place. Each change is
 * written to EditorConfig and spoken through Fusion, after which the page refreshes or steps back.
 * The teleprompter delay is picked in SelectorWidget, whose result comes back through
 * onActivityResult.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class DMEditorSettings extends CommonListActivity {
	public static void start(Activity activity, boolean teleprompterSettings) {
		Intent intent = new Intent(activity, DMEditorSettings.class);
		// This key must match the one onCreate reads.
		intent.putExtra("TeleprompterSettings", teleprompterSettings);
		activity.startActivity(intent);
	}

	protected EditorConfig settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new EditorConfig(this, true);
		if (getIntent().getBooleanExtra("TeleprompterSettings", false)) {
			showTeleprompterSettings();
		} else {
			showSettings();
		}
	}

	/**
	 * cmdStrId is the label's string resource id for main-menu items. Hiding empty lines updates
	 * the clicked item's description and refreshes the page, with no rebuild.
	 */
	protected void onSettingsItemClicked(final CommonListFragment fLst, CommandItem aSender) {
		int cmdStrId = aSender.cmdStrId;
		if (cmdStrId == R.string.split_settings) {
			showSplitSettings();
		} else if (cmdStrId == R.string.hide_empty_lines) {
			settings.toggleHideEmptyLines();
			aSender.cmdDes = getString(settings.isHideEmptyLines() ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
			Fusion.syncForceTTS(getString(settings.isHideEmptyLines() ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
			fLst.refreshModel();
		} else if (cmdStrId == R.string.teleprompter_settings) {
			showTeleprompterSettings();
		} else if (cmdStrId == R.string.text_size_settings) {
			showFontSettings();
		}
	}

	protected void showSettings() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				listItems.add(new CommandItem(R.string.split_settings, DMEditorSettings.this.getString(R.string.split_settings)));
				listItems.add(
						new CommandItem(R.string.hide_empty_lines, DMEditorSettings.this.getString(R.string.hide_empty_lines), DMEditorSettings.this.getString(settings.isHideEmptyLines() ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close)));
				listItems.add(new CommandItem(R.string.teleprompter_settings, DMEditorSettings.this.getString(R.string.teleprompter_settings)));
				int fontSize = settings.getTextSize();
				listItems.add(new CommandItem(R.string.text_size_settings, DMEditorSettings.this.getString(R.string.text_size_settings), getFontSizeName(fontSize)));
			}

			@Override
			public String getPromptText() {
				return DMEditorSettings.this.getString(R.string.super_editor_settin);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				onSettingsItemClicked(this, item);
			}
		});
	}

	private void showSplitSettings() {
		enter(new CommonListFragment(this) {
			// Edits a local copy of the scheme's separator characters: rows toggle one character
			// each, and the top row, id -1, selects or clears all. Only onRightFling writes the
			// copy back, so leaving the page any other way changes nothing.
			private void showSplitSchemeEditor(final SplitMode scheme) {
				mActivity.enter(new CommonListFragment(mActivity) {
					// The candidate characters are whatever stripPunctuation returns for this
					// list, and row ids index into this string.
					private final String allChars = EditorUtils.stripPunctuation(DMEditorSettings.this, ",.!?;:\"<>\u00b7`()[]{}~@#$%^&*/\\_=\n+-\u00a9");

					private String selected = scheme.getSeperator();

					// Only the lengths are compared: selected counts as all when it is as long as
					// allChars, e.g. 5 and 5.
					private boolean isAllSelected() {
						return allChars.length() == selected.length();
					}

					@Override
					public void fillListView(List<ListItem> listItems) {
						listItems.add(new CommandItem(-1, isAllSelected() ? DMEditorSettings.this.getString(R.string.uncheck_all) : DMEditorSettings.this.getString(R.string.select_all)));
						for (int i = 0; i < allChars.length(); i++) {
							char ch = allChars.charAt(i);
							listItems.add(
									new CommandItem(i, CommonUtils.describeChar(mActivity, ch), DMEditorSettings.this.getString(selected.contains(String.valueOf(ch)) ? R.string.selected : R.string.not_selected)));
						}
					}

					@Override
					public String getPromptText() {
						return DMEditorSettings.this.getString(R.string.on_the_split_scheme);
					}

					@Override
					public void onCmdItemClicked(CommandItem item) {
						int cmdStrId = item.cmdStrId;
						if (cmdStrId == -1) {
							boolean allSel = isAllSelected();
							Fusion.syncTTS(mActivity.getString(allSel ? R.string.deselected : R.string.all_selected));
							// Selecting all copies allChars in its own order, and clearing gives
							// an empty string; the list is rebuilt so every row's description
							// follows.
							selected = !allSel ? allChars : "";
							List<ListItem> list = getListModel();
							list.clear();
							fillListView(list);
						} else {
							char ch = allChars.charAt(cmdStrId);
							if (selected.contains(String.valueOf(ch))) {
								// replace removes every copy of the character.
								selected = selected.replace(String.valueOf(ch), "");
								item.cmdDes = DMEditorSettings.this.getString(R.string.not_selected);
							} else {
								// New characters go on the end, so the separator string follows
								// the order of clicks.
								selected += ch;
								item.cmdDes = DMEditorSettings.this.getString(R.string.selected);
							}
							Fusion.syncForceTTS(item.cmdDes);
						}
						refreshModel();
					}

					@Override
					public void onRightFling() {
						// An empty set is refused with a spoken prompt, and nothing is saved.
						if (TextUtils.isEmpty(selected)) {
							Fusion.syncTTS(DMEditorSettings.this.getString(R.string.you_need_to_select));
							return;
						}
						scheme.setSeperator(selected);
						settings.saveSplitSettings();
						Fusion.syncForceTTS(DMEditorSettings.this.getString(R.string.set_successfully));
						mActivity.back();
					}
				});
			}

			private void showSplitSchemeOptions(final SplitMode scheme) {
				mActivity.enter(new CommonListFragment(mActivity) {
					@Override
					public void fillListView(List<ListItem> listItems) {
						// The first row names the action a click will take: disable for a valid
						// scheme, enable otherwise.
						listItems.add(new CommandItem(0, DMEditorSettings.this.getString(scheme.isValid() ? R.string.disable : R.string.enable)));
						listItems.add(new CommandItem(1, DMEditorSettings.this.getString(R.string.edit)));
					}

					@Override
					public String getPromptText() {
						return DMEditorSettings.this.getString(R.string.split_scheme_operat);
					}

					@Override
					public void onCmdItemClicked(CommandItem item) {
						switch (item.cmdStrId) {
						case 0:
							// Toggles the scheme, saves, announces the new state, then returns to
							// the scheme list.
							boolean valid = !scheme.isValid();
							scheme.setValid(valid);
							settings.saveSplitSettings();
							Fusion.syncForceTTS(DMEditorSettings.this.getString(valid ? R.string.enabled : R.string.disabled));
							mActivity.back();
							break;
						case 1:
							showSplitSchemeEditor(scheme);
							break;
						}
					}
				});
			}

			@Override
			public void fillListView(List<ListItem> listItems) {
				// SplitMode objects are themselves list items, which lets onDataItemClicked cast
				// them back.
				listItems.addAll(settings.getSplitModes());
			}

			@Override
			public String getPromptText() {
				return DMEditorSettings.this.getString(R.string.split_settings_inte);
			}

			@Override
			public void onDataItemClicked(ListItem item) {
				showSplitSchemeOptions((SplitMode) item);
			}
		});
	}

	/**
	 * Only 32 and 48 have their own names; any other value, including the 14 offered by
	 * showFontSettings, reads as standard.
	 */
	protected String getFontSizeName(int fontSize) {
		int resId;
		switch (fontSize) {
		case 32:
			resId = R.string.large_font;
			break;
		case 48:
			resId = R.string.extra_large_font;
			break;
		default:
			resId = R.string.standard;
		}
		return getString(resId);
	}

	private void showTeleprompterSettings() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				listItems.add(new CommandItem(R.string.independent_voice_s, mActivity.getString(R.string.independent_voice_s),
						EditorConfig.voicePreference.getInVoiceEngine().getName(mActivity)) {
					@Override
					public boolean isSwitchOnOff() {
						return false;
					}
				});
				listItems.add(teleprompterDelayItem);
			}

			@Override
			public String getPromptText() {
				return DMEditorSettings.this.getString(R.string.prompter_settings_i);
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Request code 1 matches the startActivityForResult call below. A missing
				// "SelectResult1" (-1) leaves the delay unchanged but success is still announced.
				if (requestCode == 1) {
					if (resultCode == RESULT_OK) {
						int delay = data.getIntExtra("SelectResult1", -1);
						if (delay != -1) {
							settings.setTeleprompterDelay(delay);
						}
						Fusion.syncForceTTS(DMEditorSettings.this.getString(R.string.set_successfully));
						refreshModel();
					} else {
						Fusion.syncForceTTS(DMEditorSettings.this.getString(R.string.unset));
					}
				}
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				int cmdStrId = item.cmdStrId;
				if (cmdStrId == R.string.independent_voice_s) {
					DMEditorSettings.this.enter(new InVoiceEngineSettingsFragment(mActivity, EditorConfig.voicePreference));
				} else if (cmdStrId == R.string.teleprompter_delay_setting) {
					// Opens SelectorWidget with one selector from 0 to 30, starting at the current
					// delay, and awaits the result under request code 1.
					Intent intent = new Intent(DMEditorSettings.this.getApplication(), SelectorWidget.class);
					intent.putExtra("Selectors", 1);
					intent.putExtra("StartValue1", 0);
					intent.putExtra("EndValue1", 30);
					intent.putExtra("CurrentValue1", settings.getTeleprompterDelay());
					intent.putExtra("CounterPrompt1", DMEditorSettings.this.getString(R.string.please_set_the_foll));
					DMEditorSettings.this.startActivityForResult(intent, 1);
				}
			}

			// The description is worked out from the current delay on each call, so refreshModel
			// shows a new value without rebuilding the item.
			public CommandItem teleprompterDelayItem = new CommandItem(R.string.teleprompter_delay_setting, DMEditorSettings.this.getString(R.string.teleprompter_delay_setting)) {
				@Override
				protected String getDescription() {
					return settings.formatDelay(settings.getTeleprompterDelay());
				}
			};
		});
	}

	private void showFontSettings() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> lst) {
				// Each row's id is the font size itself, e.g. id 32 for large.
				int[] sizes = { 14, 32, 48 };
				for (int i = 0; i < sizes.length; i++) {
					int fontSize = sizes[i];
					lst.add(new CommandItem(fontSize, getFontSizeName(fontSize)));
				}
			}

			@Override
			public String getPromptText() {
				return DMEditorSettings.this.getString(R.string.font_settings_inter);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				int cmdStrId = item.cmdStrId;
				// Here cmdStrId is a font size, not a string resource, and it is stored as the
				// size.
				settings.setFontSize(cmdStrId);
				Fusion.syncForceTTS(DMEditorSettings.this.getString(R.string.set_successfully));
				mActivity.back();
			}
		});
	}
}
