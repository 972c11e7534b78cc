/*
 * Builds the spoken, list-driven alarm settings screen and every editing page reached from it. The
 * root list shows each ClockAlarm followed by fixed clock commands. Picking an alarm opens an
 * operations page, which leads to an editor whose rows open nested pages for time, repeat style,
 * custom weekdays, prompt text, prompt modes and ringtone. Child activities return through request
 * codes (61 new alarm time, 63 edited time, 64 prompt text, 43 ringtone file, 66 plugin
 * rebroadcast), and each page's onActivityResult handles only the codes it knows. After each
 * change the whole alarm list is saved with ClockSettingsWriter.saveAlarms, and scheduling goes
 * through ClockActivity.setAlarm and AlarmHelper.cancelAlarm, keyed by the alarm's clockIndex.
 */
package com.elvator.clock.reminder;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.elvator.clock.AlarmStore;
import com.elvator.clock.AlarmHelper;
import com.elvator.clock.AudioChoiceItem;
import com.elvator.clock.BackupRestoreSettings;
import com.elvator.clock.ClockActivity;
import com.elvator.clock.ClockActivity.ClockSettingsWriter;
import com.elvator.clock.ClockPrefs;
import com.elvator.clock.DMClockHelps;
import com.elvator.clock.NormalEditCompose;
import com.elvator.clock.PromptSettings;
import com.elvator.clock.RevertCounterActivity;
import com.elvator.clock.TimeKeepingActivity;
import com.elvator.clock.TimeKeepingRecordsActivity;
import com.elvator.clock.TimeSchedulesActivity;
import com.elvator.clock.bean.ClockAlarm;
import com.elvator.common.CommonUtils;
import com.elvator.common.CommandItem;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity.ListLevel;
import com.elvator.common.MessageHelper;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.AppsChangedReceiver;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.tools.tasks.Conditions;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Besides the on-screen list, it supplies a SettingKey map of the same fixed commands, without the
 * alarm rows, through fillSettingListItemMap.
 */
public class AlarmSettingsFragment extends SettingListFragment {
	/**
	 * Captured once at construction from ClockActivity.getAlarmList(). Every page below edits the
	 * ClockAlarm objects in it, removes entries from it and passes it whole to saveAlarms. It may
	 * be null, which fillListView checks.
	 */
	private final List<ClockAlarm> alarms = ClockActivity.getAlarmList();

	public AlarmSettingsFragment(CommonListActivity activity) {
		super(activity);
	}

	/**
	 * 根据 URI 查询铃声标题.
	 */
	private String getRingtoneTitle(String uriStr) {
		// This default label is returned when the URI is null, the query gives no cursor, or the
		// cursor has no row.
		String title = mActivity.getString(R.string.system_default_soun);
		if (uriStr != null) {
			final String[] projection = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION };
			Cursor cursor = mActivity.getContentResolver().query(
					Uri.parse(uriStr), projection, null, null, null);
			if (null != cursor) {
				// Only the first row's TITLE is read; the ID and DURATION columns in the
				// projection are not used.
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					title = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
				}
				cursor.close();
			}
		}
		return title;
	}

	/**
	 * Asks SelectorWidget for two values, hour 0–23 and minute 0–59, both starting at the current
	 * clock time. Extras ending in 1 describe the first selector and those ending in 2 the second.
	 * The chosen pair comes back under request code 61, where the new alarm is created.
	 */
	private void pickAlarmTime() {
		Calendar calendar = Calendar.getInstance();

		Intent counterIntent = new Intent(this.mActivity,
				SelectorWidget.class);
		counterIntent.putExtra("Selectors", 2);

		counterIntent.putExtra("StartValue1", 0);
		counterIntent.putExtra("EndValue1", 23);
		counterIntent.putExtra("CurrentValue1",
				calendar.get(Calendar.HOUR_OF_DAY));
		counterIntent.putExtra("CounterPrompt1",
				mActivity.getString(R.string.please_set_alarm_ho));
		counterIntent.putExtra("PromptSuffix1",
				mActivity.getString(com.elvator.support.R.string.hour_point));

		counterIntent.putExtra("StartValue2", 0);
		counterIntent.putExtra("EndValue2", 59);
		counterIntent.putExtra("CurrentValue2", calendar.get(Calendar.MINUTE));
		counterIntent.putExtra("CounterPrompt2",
				mActivity.getString(R.string.please_set_the_alarm_min));
		counterIntent.putExtra("PromptSuffix2",
				mActivity.getString(com.elvator.support.R.string.min));

		mActivity.startActivityForResult(counterIntent, 61);
	}

	/**
	 * On Android O and later this asks ShortcutManager to pin a shortcut whose id is the target
	 * class name, with AppsChangedReceiver as the broadcast sent when pinning succeeds. Before O
	 * it broadcasts the legacy launcher install intent.
	 */
	private void createShortcut(Context context, String title, Class clsCls, Bitmap mapIcon) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
			if (shortcutManager.isRequestPinShortcutSupported()) {
				Intent shortcutInfoIntent = new Intent(Intent.ACTION_MAIN);
				shortcutInfoIntent.setClass(context, clsCls);

				ShortcutInfo info = new ShortcutInfo.Builder(context, clsCls.getName())
						.setShortLabel(title)
						.setIcon(Icon.createWithBitmap(mapIcon))
						.setIntent(shortcutInfoIntent)
						.build();

				Intent pinnedShortcutCallbackIntent = new Intent("com.elvator.action.INSTALL_SHORTCUT");
				pinnedShortcutCallbackIntent.setClass(context, AppsChangedReceiver.class);

				// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
				// PendingIntent and refresh its contents.
				PendingIntent successCallback = PendingIntent.getBroadcast(mActivity, /* request code */ 0,
						pinnedShortcutCallbackIntent, /* flags */ PendingIntent.FLAG_UPDATE_CURRENT);

				// A true result only means the request reached the launcher; the user can still
				// decline, and then the callback is not sent.
				if (shortcutManager.requestPinShortcut(info, successCallback.getIntentSender())) {
					return;
				}
			}

			// Reached when pinning is unsupported or requestPinShortcut returns false.
			SpeakServiceForApp.speakNowToEnd(mActivity.getString(R.string.failed_to_send_icon));
			return;
		}


		Intent addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 设置桌面图标名称
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 设置桌面图标显示图标
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, mapIcon);
		// 设置桌面图标是否重复创建
		addShortcutIntent.putExtra("duplicate", false);

		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(context, clsCls);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// This broadcast reports nothing back, so the success message below is spoken
		// unconditionally.
		context.sendBroadcast(addShortcutIntent);

		int res = R.string.icon_sent_successfu;

		SpeakServiceForApp.speakNowToEnd(mActivity.getString(res));
	}

	/**
	 * Opens an editor page for one alarm with five rows: time, repeat, prompt text, prompt modes
	 * and ringtone. Summaries are computed from the alarm each time the list is filled, so
	 * refreshFragment after an edit shows the new values.
	 */
	private void showAlarmEditor(final ClockAlarm clockAlarm) {
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				listItems.add(new CommandItem(R.string.cngclocktime, mActivity
						.getString(R.string.cngclocktime), CommonUtils
						.formatTime(mActivity, clockAlarm.hourPart,
								clockAlarm.minutePart, 0, false, false)));

				listItems.add(new CommandItem(
						R.string.cngclockinterval,
						mActivity.getString(R.string.cngclockinterval),
						ClockActivity.getRepeatDescription(clockAlarm.repeatStyle,clockAlarm.alarmDays)));

				listItems.add(new CommandItem(R.string.cngclockpromptstring,
						mActivity.getString(R.string.cngclockpromptstring)));
				listItems.add(new CommandItem(
						R.string.changeclockprompt,
						mActivity.getString(R.string.changeclockprompt),PromptSettings.getAlarmPromptSummary(clockAlarm)));

				listItems.add(new CommandItem(R.string.cngringtone, mActivity.getString(R.string.cngringtone), getRingtoneTitle(clockAlarm.alarmUri)));

				// Stops any ringtone ClockActivity is playing every time this list is filled, so
				// nothing keeps sounding while the editor is shown.
				ClockActivity.stopRingtone();
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.setclock_w);
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// Cancelled results, and codes other than 63 and 64, are ignored on this page.
				if (resultCode == Activity.RESULT_OK) {
					switch (requestCode) {
					case 63: {
						// The keys match the selector intent built in the cngclocktime branch; 0
						// is used if a key is absent.
						int set1 = data.getIntExtra("SelectResult1", 0);
						int set2 = data.getIntExtra("SelectResult2", 0);

						// When the time is unchanged nothing is rescheduled or saved, but the
						// confirmation below is still spoken. A disabled alarm only has its stored
						// fields changed; setAlarmEnabled schedules it from them when it is next
						// enabled.
						if (clockAlarm.hourPart != set1
								|| clockAlarm.minutePart != set2) {
							// 这里只需要修改alarm.hourPart,alarm.minutePart,忽略alarmDays
							if (clockAlarm.enabled) {
								// 取消原来的
								AlarmHelper.cancelAlarm(mActivity,
										String.valueOf(clockAlarm.clockIndex));
								// 再设置新的
								ClockActivity.setAlarm(mActivity, set1, set2,
										clockAlarm.remindString,
										clockAlarm.clockIndex);
							}

							// Scheduling above passes set1 and set2 directly, and the fields are
							// updated before saving so the saved list holds the new time.
							clockAlarm.hourPart = set1;
							clockAlarm.minutePart = set2;
							ClockSettingsWriter.saveAlarms(alarms);
						}

						// The time is read back from the alarm, so this reports the new time when
						// it changed and the existing time otherwise.
						MessageHelper.getInstance().speak(
								"[n2]"
										+ mActivity.getString(
												R.string.change_alarm_time_t,
												CommonUtils.formatTime(mActivity,
														clockAlarm.hourPart,
														clockAlarm.minutePart,
														0, false, true)));

						refreshFragment();
						break;
					}
					case 64: {
						String remindString = data
								.getStringExtra("PromptString");
						// A null extra leaves the prompt as it was; any non-null string, even an
						// empty one, replaces it and is saved.
						if (remindString != null) {
							clockAlarm.remindString = remindString;
							ClockSettingsWriter.saveAlarms(alarms);

							MessageHelper.getInstance().speak(
									mActivity.getString(R.string.alarm_message)
											+ remindString);
						}
						break;
					}
					}
				}
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				// Only the prompt-text and time branches set this; the other branches open pages
				// themselves.
				Intent counterIntent = null;

				switch (item.cmdStrId) {
				case R.string.cngclockpromptstring: {
					counterIntent = new Intent(mActivity, NormalEditCompose.class);

					if (clockAlarm.remindString != null) {
						counterIntent.putExtra("PromptString",
								clockAlarm.remindString);
					}

					// The intent type is set to "ClockPrompt" before the editor starts; the edited
					// text comes back as the PromptString extra under code 64.
					counterIntent.setType("ClockPrompt");

					mActivity.startActivityForResult(counterIntent, 64);
					break;
				}
				case R.string.changeclockprompt: {
					// 设置闹钟各种状态时的提示.
					mActivity.enter(new CommonListFragment(mActivity) {
						@Override
						public void fillListView(List<ListItem> listItems) {
							listItems.add(new CommandItem(R.string.prompt_mode_set1,mActivity.getString(R.string.prompt_mode_set1
									),  clockAlarm.vibrate?mActivity
													.getString(R.string.selected)
													:mActivity
													.getString(R.string.not_selected)));
							listItems.add(new CommandItem(R.string.prompt_mode_set2,mActivity.getString(R.string.prompt_mode_set2
									), clockAlarm.effect?mActivity
													.getString(R.string.selected)
													:mActivity
													.getString(R.string.not_selected)));
							listItems.add(new CommandItem(R.string.prompt_mode_set3,mActivity.getString(R.string.prompt_mode_set3
									), clockAlarm.speak?mActivity
													.getString(R.string.selected)
													:mActivity
													.getString(R.string.not_selected)));
						}

						@Override
						public String getPromptText() {
							return mActivity.getString(R.string.prompt_mode_set);
						}

						@Override
						public void onCmdItemClicked(CommandItem item) {
							// Stays false if the clicked id matches none of the three cases; the
							// list is then still saved and "not selected" is spoken.
							boolean value = false;
							switch (item.cmdStrId) {
							case R.string.prompt_mode_set1: {
								value = !clockAlarm.vibrate;
								clockAlarm.vibrate = value;
								break;
							}
							case R.string.prompt_mode_set2: {
								value = !clockAlarm.effect;
								clockAlarm.effect = value;
								break;
							}
							case R.string.prompt_mode_set3: {
								value = !clockAlarm.speak;
								clockAlarm.speak = value;
								break;
							}
							}
							// Speaks the new state of the flag just toggled, then saves and
							// refreshes so the row summary matches it.
							Fusion.syncTTS(value ? mActivity.getString(R.string.selected)
									: mActivity.getString(R.string.not_selected));
							ClockSettingsWriter.saveAlarms(alarms);
							refreshFragment();
						}
					});
					break;
				}
				case R.string.cngclockinterval: {
					// Builds a temporary list level with five repeat choices instead of a
					// fragment. Its click callback gets a position, which is mapped back to the
					// CommandItem through mActivity.mItemList.
					ListLevel level = new ListLevel(new int[] {
							 R.string.oneshot,
							 R.string.everyday,
							 R.string.workday,
							 R.string.weekend,
							 R.string.customday}, (parent, view, position, menuID) -> {
                        switch (((CommandItem) mActivity.mItemList.get(position)).cmdStrId) {
                            case R.string.oneshot:
                                // repeatStyle codes stored here: 0 one shot, 1 every day, 2
                                // workdays, 3 weekend. Code 4, custom days, is set only by
                                // editRepeatDays.
                                clockAlarm.repeatStyle = 0;
                                break;
                            case R.string.everyday:
                                clockAlarm.repeatStyle = 1;
                                break;
                            case R.string.workday:
                                clockAlarm.repeatStyle = 2;
                                break;
                            case R.string.weekend:
                                clockAlarm.repeatStyle = 3;
                                break;
                            case R.string.customday:
                                // Returns without saving or going back: the style and days change
                                // only when the day page is confirmed with a right fling.
                                AlarmSettingsFragment.this.editRepeatDays(clockAlarm);
                                return;
                        }
                        // Only repeatStyle changes in these four cases; alarmDays keeps its
                        // previous value.
                        ClockSettingsWriter.saveAlarms(alarms);
                        MessageHelper.getInstance().speak(mActivity.getString(R.string.set_successfully));
                        mActivity.back();
                    }, null, null);

					level.setStrings(
							mActivity.getString(R.string.clockrepeatsel_w),
							mActivity.getString(R.string.clockrepeatsel_w));
					mActivity.notifyNewLevelEnter(mActivity, level);
					break;
				}
				case R.string.cngclocktime:
					// Same two-selector request as pickAlarmTime, but it starts from the alarm's
					// own hour and minute, and its result is handled above as code 63.
					counterIntent = new Intent(mActivity, SelectorWidget.class);
					counterIntent.putExtra("Selectors", 2);

					counterIntent.putExtra("StartValue1", 0);
					counterIntent.putExtra("EndValue1", 23);
					counterIntent.putExtra("CurrentValue1", clockAlarm.hourPart);
					counterIntent.putExtra("CounterPrompt1",
							mActivity.getString(R.string.please_set_alarm_ho));
					counterIntent.putExtra("PromptSuffix1",
							mActivity.getString(com.elvator.support.R.string.hour_point));

					counterIntent.putExtra("StartValue2", 0);
					counterIntent.putExtra("EndValue2", 59);
					counterIntent
							.putExtra("CurrentValue2", clockAlarm.minutePart);
					counterIntent.putExtra("CounterPrompt2",
							mActivity.getString(R.string.please_set_the_alarm_min));
					counterIntent.putExtra("PromptSuffix2",
							mActivity.getString(com.elvator.support.R.string.min));

					mActivity.startActivityForResult(counterIntent, 63);
					break;
				case R.string.cngringtone:
					pickRingtone(clockAlarm);
					break;
				}

			}

		});
	}

	/**
	 * Schedules or cancels by clockIndex first, then records the flag and saves. Enabling always
	 * uses the alarm's stored hour, minute and prompt text.
	 */
	private void setAlarmEnabled(ClockAlarm clockAlarm, boolean enable) {
		if (enable) {
			ClockActivity.setAlarm(mActivity, clockAlarm.hourPart,
					clockAlarm.minutePart, clockAlarm.remindString,clockAlarm.clockIndex);
		} else {
			AlarmHelper.cancelAlarm(mActivity,
					String.valueOf(clockAlarm.clockIndex));
		}

		clockAlarm.enabled = enable;

		ClockSettingsWriter.saveAlarms(alarms);
	}

	/**
	 * Resolves an explicit broadcast component by package and class name; a non-empty result means
	 * a receiver with that name is installed.
	 */
	private boolean isPluginInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		intent.setClassName("com.elvator.dmclockplugin",
				"com.elvator.dmclockplugin.ClockBroadcastReceiver");
		List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent,
				0);

		return !list.isEmpty();
	}

	/**
	 * Operations page for one alarm: enable or disable, edit, or delete.
	 */
	private void showAlarmOperations(final ClockAlarm clockAlarm) {
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				// Exactly one of stop or start is shown, chosen by the current enabled flag, so
				// the page always has three rows.
				listItems.add(clockAlarm.enabled ? new CommandItem(
						R.string.stopclock, mActivity.getString(R.string.stopclock))
						: new CommandItem(R.string.startclock,
						mActivity.getString(R.string.startclock)));
				listItems.add(new CommandItem(R.string.changeclock, mActivity
						.getString(R.string.changeclock)));
				listItems.add(new CommandItem(R.string.deleteclock, mActivity
						.getString(R.string.deleteclock)));
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.operateclock_w);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				switch (item.cmdStrId) {
					case R.string.stopclock:
						// Speaks first, then cancels and saves, then returns to the alarm list.
						MessageHelper.getInstance().speakNow(
								mActivity.getString(R.string.this_alarm_is_disab));
						setAlarmEnabled(clockAlarm, false);
						mActivity.back();
						break;
					case R.string.startclock:
						MessageHelper.getInstance().speakNow(
								mActivity.getString(R.string.this_alarm_is_enabl));
						setAlarmEnabled(clockAlarm, true);
						mActivity.back();
						break;
					case R.string.changeclock:
						showAlarmEditor(clockAlarm);
						break;
					case R.string.deleteclock:
						// Deletion happens only after confirmation. The scheduled alarm is
						// cancelled, the object is removed from the list, the list is saved and
						// the page closes. The remaining alarms are renumbered by position the
						// next time the root list is filled.
						ConfirmDialog.open(mActivity,
								mActivity.getString(R.string.are_you_sure_del_alarm),
								ret -> {
									if (ret) {
										AlarmHelper.cancelAlarm(mActivity, String.valueOf(clockAlarm.clockIndex));
										alarms.remove(clockAlarm);
										ClockSettingsWriter.saveAlarms(alarms);
										mActivity.back();
										Fusion.syncForceTTS(mActivity.getString(R.string.deleted_successfull));
									}
								});
						break;
				}
			}
		});
	}

	/**
	 * Ringtone page: system alarm tones as data rows, plus one command that picks any audio file
	 * through the file explorer.
	 */
	private void pickRingtone(final ClockAlarm clockAlarm) {
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				// A new RingtoneManager is made on each fill and kept in the static
				// ClockActivity.ringtoneManager. This lets onDataItemClicked resolve positions
				// against the same cursor that produced these rows.
				ClockActivity.ringtoneManager = new RingtoneManager(mActivity);
				ClockActivity.ringtoneManager
						.setType(RingtoneManager.TYPE_ALARM);
				Cursor alarmsCursor = ClockActivity.ringtoneManager.getCursor();
				if (alarmsCursor.moveToFirst()) {
					do {
						// The item value is the cursor position, and the label is column 1,
						// RingtoneManager's title column. The position is later passed to
						// getRingtoneUri.
						listItems.add(new AudioChoiceItem(mActivity, alarmsCursor.getPosition(),
								alarmsCursor.getString(1), 2));
					} while (alarmsCursor.moveToNext());
				}
				// This is the page's only command item, so every command click here opens the file
				// explorer.
				listItems.add(new CommandItem(R.string.more_ringtone, mActivity.getString(R.string.more_ringtone)));
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// Code 43 comes from the file explorer started in onCmdItemClicked; the chosen
				// path arrives as FilePathName.
				if (requestCode == 43 && resultCode == Activity.RESULT_OK) {
					String filePathName = data.getStringExtra("FilePathName");
					if (filePathName != null) {
						Uri uri = null;
						ContentValues values = new ContentValues();
						// First picks the media table for the path, then looks for a row whose
						// DATA column equals the full path.
						Uri baseUri = MediaStore.Audio.Media
								.getContentUriForPath(filePathName);
						Cursor cursor = mActivity.getContentResolver().query(
								baseUri,
								new String[] { MediaStore.Audio.Media._ID },
								MediaStore.Audio.Media.DATA + "=?",
								new String[] { filePathName }, null);
						if (null != cursor) {
							// For an existing row, marks it IS_ALARM and builds its content URI
							// from the row id (id 57 gives baseUri/57). It then stores that URI on
							// the alarm and leaves the page.
							if (cursor.moveToFirst() && cursor.getCount() > 0) {
								String _id = cursor.getString(0);
								values.put(MediaStore.Audio.Media.IS_ALARM,
										true);

								mActivity.getContentResolver().update(baseUri,
										values,
										MediaStore.Audio.Media.DATA + "=?",
										new String[] { filePathName });

								uri = ContentUris.withAppendedId(baseUri,
										Long.valueOf(_id));
								MessageHelper.getInstance()
										.speak(mActivity
												.getString(R.string.set_successfully_r));
								clockAlarm.setAlarmUri(uri.toString());
								ClockSettingsWriter.saveAlarms(alarms);
								mActivity.back();
							}
							cursor.close();
						}

						// Reached when the file had no media row or no cursor came back. If insert
						// returns null, the alarm keeps its old ringtone and nothing is spoken.
						if (uri == null) {
							// 里面没有，创建并添加到里面去
							File source = new File(filePathName);
							// 设置铃声的元数据
							values.put(MediaStore.MediaColumns.DATA,
									filePathName);
							values.put(MediaStore.MediaColumns.TITLE,
									source.getName());
							values.put("mime_type", "audio/*");
							values.put(MediaStore.Audio.Media.IS_ALARM, true);
							Uri newUri = mActivity.getContentResolver().insert(
									baseUri, values);
							if (newUri != null) {
								clockAlarm.setAlarmUri(newUri.toString());

								ClockSettingsWriter.saveAlarms(alarms);

								MessageHelper.getInstance().speak(
										mActivity
												.getString(R.string.set_successfully_r));
								mActivity.back();
							}
						}
					}
				}
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.clockringtonesel_w);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				// Opens the file explorer at the saved MusicFolder preference when one exists.
				// InvokeType 1 is passed as is, and the chosen file returns under code 43.
				MessageHelper.getInstance().speak(mActivity.getString(com.elvator.support.R.string.enter));

				Intent intent = new Intent(mActivity.getApplication(),
						FileExplorer.class);
				String musicFolder = ClockPrefs.getInstance().getString(
						"MusicFolder", null);
				if (musicFolder != null) {
					intent.putExtra("TargetPath", musicFolder);
				}
				intent.putExtra("InvokeType", 1);
				mActivity.startActivityForResult(intent, 43);
			}

			@Override
			public void onDataItemClicked(ListItem listItem) {
				// 选择系统铃声
				AudioChoiceItem audioItem = (AudioChoiceItem) listItem;
				Uri audioUri = ClockActivity.ringtoneManager
						.getRingtoneUri(audioItem.value);

				clockAlarm.setAlarmUri(audioUri.toString());
				ClockSettingsWriter.saveAlarms(alarms);

				// Stops any playing tone before speaking the confirmation and returning to the
				// editor.
				ClockActivity.stopRingtone();

				MessageHelper.getInstance().speak(
						mActivity.getString(R.string.set_successfully_r));

				mActivity.notifyBackToPreviousLevel(mActivity);
			}
		});
	}

	/**
	 * Shows the seven weekdays as multi-select rows, Monday first and Sunday last. The choice is
	 * saved as a bit mask with repeatStyle 4 only when the user flings right.
	 */
	private void editRepeatDays(final ClockAlarm clockAlarm) {
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				// 重复方式 4 表示按自定义的星期几重复
				int activeDays = clockAlarm.repeatStyle == 4 ? clockAlarm.alarmDays : 0;

				final String[] weekDays = new String[] { mActivity.getString(R.string.sunday),
						mActivity.getString(R.string.monday), mActivity.getString(R.string.tuesday), mActivity.getString(R.string.wednesday),
						mActivity.getString(R.string.thursday), mActivity.getString(R.string.friday), mActivity.getString(R.string.saturday) };

				String seldes = mActivity.getString(R.string.selected);

				for (int i = 2; i <= 8; i++) {
					// Loop index 2..7 gives item ids 2..7 for Monday to Saturday, and i == 8 gives
					// id 1 for Sunday, the same numbering as Calendar.DAY_OF_WEEK. weekDays starts
					// at Sunday, so the label index is i - 1, or 0 for Sunday.
					CommandItem item = new CommandItem(i == 8?1:i, weekDays[i == 8?0:i - 1], seldes);
					item.setMultiSelectable(true);
					if(activeDays == 0) {
						item.setMultiSelected(true);
					} else {
						// Day id d uses bit d - 1: Sunday is 1, Monday 2, Saturday 64. With a mask
						// of 34, only Monday (2) and Friday (32) start selected.
						boolean active = (activeDays & (1 << (item.cmdStrId - 1))) != 0;
						item.setMultiSelected(active);
						if(!active) {
							item.cmdDes = mActivity.getString(R.string.not_selected);
						}
					}

					listItems.add(item);
				}
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.customize_the_time);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				// Toggles only the row in memory; nothing is saved until onRightFling.
				boolean selected = item.isMultiSelected();
				item.setMultiSelected(!selected);
				item.cmdDes = selected ? mActivity.getString(R.string.not_selected) : mActivity.getString(R.string.selected);
				Fusion.syncTTS(item.cmdDes + "," + item.cmdStr);
				this.refreshModel();
			}

			@Override
			public void onRightFling() {
				// Rebuilds the mask from the rows now shown. Monday, Wednesday and Friday selected
				// give 2 | 8 | 32 = 42.
				List<ListItem> listItems = mActivity.getListItems();
				int n = 0;
				for (int i = 0; i < listItems.size(); i++) {
					CommandItem item = (CommandItem)listItems.get(i);
					if(item.isMultiSelected()) {
						n = n | 1<<(item.cmdStrId - 1);
					}
				}

				// An empty mask is refused with a spoken hint, and the page stays open.
				if(n > 0) {
					clockAlarm.repeatStyle = 4;
					clockAlarm.alarmDays = n;

					ClockSettingsWriter.saveAlarms(alarms);
					MessageHelper.getInstance().speak(mActivity.getString(R.string.set_successfully));
					// Backs out twice, past this page and the repeat-choice level that opened it.
					mActivity.back();
					mActivity.back();
				} else {
					Fusion.syncTTS(mActivity.getString(R.string.you_need_to_select));
				}
			}
		});
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		if (alarms != null) {
			for (int i = 0; i < alarms.size(); i++) {
				ClockAlarm clockAlarm = alarms.get(i);
				clockAlarm.name = mActivity.getString(R.string.alarm) + (i + 1);
				listItems.add(clockAlarm);
			}
		}
		listItems.add(new CommandItem(R.string.addclock, mActivity
				.getString(R.string.addclock)));
		listItems.add(new CommandItem(R.string.revertcounter, mActivity
				.getString(R.string.revertcounter)));
		listItems.add(new CommandItem(R.string.timekeeper, mActivity
				.getString(R.string.timekeeper)));
		listItems.add(new CommandItem(R.string.time_schedules,mActivity.getString(R.string.time_schedules)));
		listItems.add(new CommandItem(R.string.clockreportset, mActivity
				.getString(R.string.clockreportset)));
		listItems.add(new CommandItem(R.string.speaksetting, mActivity
				.getString(R.string.speaksetting)));
		listItems.add(new CommandItem(R.string.time_keeping_records,mActivity.getString(R.string.time_keeping_records)));
		listItems.add(new CommandItem(R.string.backup_restore,mActivity.getString(R.string.backup_restore)));
		// The shortcut command appears only when Conditions.isDmDesktopDefault returns false; the
		// same test gates it in fillSettingListItemMap.
		if (!Conditions.isDmDesktopDefault(mActivity)) {
			listItems.add(new CommandItem(R.string.add_clock_shortcut,
					mActivity.getString(R.string.add_clock_shortcut)));
		}
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
		itemMap.put(SettingKey.S575, new CommandItem(R.string.addclock,mActivity.getString(R.string.addclock)));
		itemMap.put(SettingKey.S576, new CommandItem(R.string.revertcounter,
				mActivity.getString(R.string.revertcounter)));
		itemMap.put(SettingKey.S577, new CommandItem(R.string.timekeeper,
				mActivity.getString(R.string.timekeeper)));
		itemMap.put(SettingKey.S578, new CommandItem(
				R.string.time_schedules,mActivity.getString(R.string.time_schedules)));
		itemMap.put(SettingKey.S579, new CommandItem(
				R.string.clockreportset, mActivity
						.getString(R.string.clockreportset)));
		itemMap.put(SettingKey.S580, new CommandItem(
				R.string.speaksetting, mActivity
						.getString(R.string.speaksetting)));
		itemMap.put(SettingKey.S581, new CommandItem(R.string.time_keeping_records,mActivity.getString(R.string.time_keeping_records)));
		itemMap.put(SettingKey.S582, new CommandItem(
				R.string.backup_restore, mActivity
				.getString(R.string.backup_restore)));

		if (!Conditions.isDmDesktopDefault(mActivity)) {
			itemMap.put(SettingKey.S734, new CommandItem(
					R.string.add_clock_shortcut, mActivity
					.getString(R.string.add_clock_shortcut)));
		}
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.clock_w);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 66 is handled whatever the result code. When the receiver is found, every alarm is
		// broadcast through AlarmStore and the list is redrawn.
		if (requestCode == 66) {
			if (isPluginInstalled(mActivity)) {
				AlarmStore store = AlarmStore
						.getInstance(mActivity);
				store.broadcastAllAlarms(mActivity);

				refreshFragment();
			}
		}
		 else if(requestCode == 61) {
			if (resultCode == Activity.RESULT_OK) {
				int set1 = data.getIntExtra("SelectResult1", 0);
				int set2 = data.getIntExtra("SelectResult2", 0);
				// Creates the alarm with an empty prompt, then opens the editor on the list's last
				// entry. This relies on addClockAlarm appending the new alarm to the list held in
				// alarms.
				ClockActivity.addClockAlarm(mActivity, set1, set2,"");
				refreshFragment();
				showAlarmEditor(alarms.get(alarms.size() - 1));

			}

		}
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		// Pages shown inside this activity are entered directly. Separate activities only set
		// intent, which is started once after the switch.
		Intent intent = null;
		switch (item.cmdStrId) {
			case R.string.addclock:
				pickAlarmTime();
				break;
			case R.string.clockreportset:
				mActivity.enter(new TimeReportSettings(mActivity));
				break;
			case R.string.dmclock_helps:
				intent = new Intent(mActivity, DMClockHelps.class);
				break;
			case R.string.revertcounter:
				intent = new Intent(mActivity, RevertCounterActivity.class);
				break;
			case R.string.speaksetting:
				mActivity.enter(new VoiceSettingsPage(mActivity));
				break;
			case R.string.timekeeper:
				intent = new Intent(mActivity, TimeKeepingActivity.class);
				break;
			case R.string.time_schedules:
				intent = new Intent(mActivity, TimeSchedulesActivity.class);
				break;
			case R.string.add_clock_shortcut:
				// The shortcut opens ClockActivity and uses the clock_icon drawable decoded to a
				// bitmap as its icon.
				createShortcut(mActivity,
						mActivity.getString(R.string.dm_clock),
						ClockActivity.class, BitmapFactory.decodeResource(
								mActivity.getResources(),
								R.drawable.clock_icon));
				break;
			case R.string.time_keeping_records:
				intent = new Intent(mActivity, TimeKeepingRecordsActivity.class);
				break;
			case R.string.backup_restore:
				mActivity.enter(new BackupRestoreSettings(mActivity));
				break;

		}
		if (intent != null) {
			mActivity.startActivity(intent);
		}
	}

	@Override
	public void onDataItemClicked(ListItem listItem) {
		// Alarm rows are the only data items fillListView adds to the root list, so this cast
		// holds for each of them.
		ClockAlarm clockAlarm = (ClockAlarm) listItem;

		showAlarmOperations(clockAlarm);
	}
}
