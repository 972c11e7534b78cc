/*
 * Builds the countdown settings list and its sub-menus, and turns clicks and activity results into
 * changes to the stored countdown settings and to the countdown itself. fillListView and
 * fillSettingListItemMap derive each item's description from the same stored settings.
 * onCmdItemClicked dispatches on the item's string id to toggles, sub-lists or external screens.
 * Results for a picked audio file (request 90), a custom duration (91) and a prompt text (92) are
 * saved in onActivityResult. A shared Handler reruns refreshTask every second, which keeps the
 * on/off item's remaining-time text current.
 */
package com.elvator.clock;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsSearchHelper;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RevertCounterSettings extends SettingListFragment {
    /**
     * The order of these ids is the list order. fillSettingListItemMap pairs entry i with
     * settingKeys[i], so both arrays must keep the same length and order.
     */
    private int[] itemStrIds = {
            R.string.revertcounteronoff,
            R.string.revertcounter_time_set,
            R.string.revertcounter_report_set,
            R.string.revertcounter_timespan,
            R.string.revercounter_lastminute_prompt,
            R.string.revertcounter_mode_set,
            R.string.revertcounter_prompt_string_set,
            R.string.revercounter_music_set
    };
    private SettingKey[] settingKeys = new SettingKey[]{
            SettingKey.S741, SettingKey.S742, SettingKey.S743, SettingKey.S744,
            SettingKey.S745, SettingKey.S746, SettingKey.S747, SettingKey.S748
    };
    /**
     * Minutes picked in the duration menu. It is seeded from the stored value and written back
     * only when a preset or a non-zero custom value is accepted.
     */
    private int countdownDuration = 0;

    public RevertCounterSettings(CommonListActivity activity) {
        super(activity);
        countdownDuration = RevertCounterActivity.RevertCounterSettings.getCountdownMinutes();
    }

    private String getReportTypeText(int type) {
        // Type 0 means remaining-time reporting; any other value, such as 1, means passed-time
        // reporting.
        if (type == 0) {
            return mActivity.getString(R.string.remaining_time_report);
        } else {
            return mActivity.getString(R.string.passed_time_report);
        }
    }

    /**
     * Opened only while a countdown is running, as checked in onCmdItemClicked. Command 0 is pause
     * or continue, depending on the running flag, and command 1 is end.
     */
    private void openCountdownMenu() {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> list) {
                RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(mActivity).getRevertCounter(mActivity);
                // A null state means no countdown is stored, so the only choice offered is start.
                if (state != null) {
                    if (state.running) {
                        list.add(new CommandItem(0, mActivity.getString(R.string.pause_countdown)));
                    } else {
                        list.add(new CommandItem(0, mActivity.getString(R.string.continue_countdown)));
                    }
                    list.add(new CommandItem(1, mActivity.getString(R.string.end_countdown)));
                } else if (state == null) {
                    list.add(new CommandItem(0, mActivity.getString(R.string.start_countdown)));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.countdown_operation);
            }

            @Override
            public void onCmdItemClicked(CommandItem commandItem) {
                ConfigManager.getInstance().speak(" ");
                switch (commandItem.cmdStrId) {
                    case 0:
                        // The state is read again at click time, so command 0 acts on the current
                        // state: it starts when none exists, pauses when running and resumes when
                        // paused.
                        RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(mActivity).getRevertCounter(mActivity);
                        if (state == null) {
                            UnkillService.startCountdown(mActivity);
                        } else {
                            if (state.running) {
                                UnkillService.pauseCountdown(mActivity);
                            } else {
                                UnkillService.resumeCountdown(mActivity);
                            }
                        }
                        mActivity.back(false);
                        break;
                    case 1:
                        // Ending needs confirmation; only a positive answer stops the countdown
                        // and closes the menu.
                        ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_stop_countdown), confirmType -> {
                            if (confirmType) {
                                UnkillService.stopCountdownIfRunning(mActivity);
                                mActivity.back(false);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void openCountdownSetting() {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> itemList) {
                // Each item uses its own string id as its command id, and onCmdItemClicked maps
                // that id back to a minute count.
                int[] ids = {R.string.v10mincounter, R.string.v15mincounter, R.string.v30mincounter, R.string.v45mincounter,
                        R.string.onehourcounter, R.string.oneandhalfhourcounter, R.string.twohourcounter, R.string.counterset};
                for (int i = 0; i < ids.length; i++) {
                    itemList.add(new CommandItem(ids[i], mActivity.getString(ids[i])));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.revertcountersel_w);
            }

            @Override
            public void onCmdItemClicked(CommandItem commandItem) {
                if (commandItem.cmdStrId == R.string.v10mincounter) {
                    countdownDuration = 10;
                } else if (commandItem.cmdStrId == R.string.v15mincounter) {
                    countdownDuration = 15;
                } else if (commandItem.cmdStrId == R.string.v30mincounter) {
                    countdownDuration = 30;
                } else if (commandItem.cmdStrId == R.string.v45mincounter) {
                    countdownDuration = 45;
                } else if (commandItem.cmdStrId == R.string.onehourcounter) {
                    countdownDuration = 60;
                } else if (commandItem.cmdStrId == R.string.oneandhalfhourcounter) {
                    countdownDuration = 90;
                } else if (commandItem.cmdStrId == R.string.twohourcounter) {
                    countdownDuration = 120;
                } else if (commandItem.cmdStrId == R.string.counterset) {
                    // The custom entry opens a two-column selector with hours 0 to 23 (starting at
                    // 1) and minutes 0 to 59 (starting at 0). Its result arrives in
                    // onActivityResult under request code 91.
                    Intent selectorIntent = new Intent(mActivity, SelectorWidget.class);
                    selectorIntent.putExtra("Selectors", 2);
                    selectorIntent.putExtra("StartValue1", 0);
                    selectorIntent.putExtra("EndValue1", 23);
                    selectorIntent.putExtra("CurrentValue1", 1);
                    selectorIntent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_the_timi));
                    selectorIntent.putExtra("PromptSuffix1", mActivity.getString(com.elvator.support.R.string.hours));
                    selectorIntent.putExtra("StartValue2", 0);
                    selectorIntent.putExtra("EndValue2", 59);
                    selectorIntent.putExtra("CurrentValue2", 0);
                    selectorIntent.putExtra("CounterPrompt2", mActivity.getString(R.string.please_set_the_numb));
                    selectorIntent.putExtra("PromptSuffix2", mActivity.getString(com.elvator.support.R.string.min));
                    mActivity.startActivityForResult(selectorIntent, 91);
                }
                // Presets apply at once: the countdown is stopped, the minutes are stored, success
                // is announced and the menu closes. The custom entry instead waits for the
                // selector's result.
                if (commandItem.cmdStrId != R.string.counterset) {
                    UnkillService.stopCountdown(mActivity, false);
                    RevertCounterActivity.RevertCounterSettingsEditor.setCountdownMinutes(countdownDuration);
                    ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully));
                    mActivity.back();
                }
            }
        });
    }

    private void openSpanSetting() {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> itemList) {
                // Offers 12 choices whose command ids are the indexes 0 to 11. getStepMinutes
                // turns an index into minutes for the label, and setTimeSpan stores the index
                // itself.
                for (int i = 0; i < 12; i++) {
                    itemList.add(new CommandItem(i, RevertCounterActivity.getStepMinutes(i) + mActivity.getString(com.elvator.support.R.string.minutes)));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.revertcounter_timespan);
            }

            @Override
            public void onCmdItemClicked(CommandItem commandItem) {
                ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully));
                RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(mActivity).getRevertCounter(mActivity);
                // A running countdown is stopped and resumed so the new step applies. The time
                // elapsed since startTime is deducted first, e.g. 600000 ms left with 120000 ms
                // elapsed resumes with 480000 ms.
                if (state != null && state.running) {
                    RevertCounterActivity.stopCountdown(mActivity, state);
                    RevertCounterActivity.RevertCounterSettingsEditor.setTimeSpan(commandItem.cmdStrId);
                    state.remainingMillis = state.remainingMillis - (System.currentTimeMillis() - state.startTime);
                    RevertCounterActivity.resumeCountdown(mActivity, state.remainingMillis, state);
                } else {
                    RevertCounterActivity.RevertCounterSettingsEditor.setTimeSpan(commandItem.cmdStrId);
                }
                mActivity.back();
            }
        });
    }

    /**
     * A static handler shared by every instance. scheduleRefresh removes only this instance's
     * refreshTask before posting it again.
     */
    private static final Handler handler = new Handler();
    /**
     * The search result whose item refreshTask updates; when null, the first list item is updated.
     */
    private SettingsSearchHelper.SearchResultItem selectedItem;

    public void setSelectedItem(SettingsSearchHelper.SearchResultItem selectedItem) {
        this.selectedItem = selectedItem;
        // Choosing a target restarts the one-second refresh cycle for it.
        scheduleRefresh();
    }

    /**
     * Updates one item's description and reschedules itself every second, but only while that item
     * is the on/off item. Any other target ends the cycle after one run. A target missing from the
     * current list ends the cycle at once, with no update.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                ListItem listItem = null;
                if (selectedItem != null) {
                    if (mActivity.mItemList.contains(selectedItem)) {
                        listItem = selectedItem.getListItem();
                    } else {
                        return;
                    }
                } else {
                    // With no target, item 0 is used, which is the on/off item because itemStrIds
                    // lists it first.
                    listItem = mActivity.mItemList.get(0);
                }
                // The cast expects a CommandItem. If it throws, the catch below swallows the error
                // and the task is not posted again.
                CommandItem commandItem = (CommandItem) listItem;
                // 刷新“计时开关”项的计时状态描述
                if (commandItem.cmdStrId == R.string.revertcounteronoff) {
                    RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(mActivity).getRevertCounter(mActivity);
                    if (state != null) {
                        if (state.running) {
                            // Remaining time is the stored millis minus the time elapsed since
                            // startTime. For example, 60000 ms left with 61000 ms elapsed gives
                            // -1000, which is below -1, so null is saved as the counter and the
                            // description is left unchanged.
                            if (state.remainingMillis - (System.currentTimeMillis() - state.startTime) < -1) {
                                ClockServiceManager.getInstance(mActivity).saveRevertCounter(mActivity, null);
                            } else {
                                commandItem.cmdDes = mActivity.getString(R.string.timing_info, CustomBroadcastReceiver.formatDuration(state.remainingMillis - (System.currentTimeMillis() - state.startTime)));
                            }
                        } else {
                            // A paused state shows the stored remaining millis without subtracting
                            // elapsed time.
                            commandItem.cmdDes = mActivity.getString(R.string.pause_timing_info, CustomBroadcastReceiver.formatDuration(state.remainingMillis));
                        }
                    } else if (state == null) {
                        commandItem.cmdDes = mActivity.getString(R.string.not_started);
                    }
                    mActivity.mListAdapter.notifyDataSetChanged();
                    handler.postDelayed(this, 1000);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    private void scheduleRefresh() {
        // Removing any pending post first keeps repeated fills and selections from stacking
        // several one-second loops.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public void fillListView(List<ListItem> itemList) {
        for (int i = 0; i < itemStrIds.length; i++) {
            CommandItem commandItem = new CommandItem(itemStrIds[i], mActivity.getString(itemStrIds[i]));
            if (commandItem.cmdStrId == R.string.revertcounteronoff) {
                RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(mActivity).getRevertCounter(mActivity);
                if (state != null) {
                    if (state.running) {
                        // This uses the same expiry rule as refreshTask: a running countdown more
                        // than 1 ms overdue is saved as null and gets no description.
                        if (state.remainingMillis - (System.currentTimeMillis() - state.startTime) < -1) {
                            ClockServiceManager.getInstance(mActivity).saveRevertCounter(mActivity, null);
                        } else {
                            commandItem.cmdDes = mActivity.getString(R.string.timing_info, CustomBroadcastReceiver.formatDuration(state.remainingMillis - (System.currentTimeMillis() - state.startTime)));
                        }
                    } else {
                        commandItem.cmdDes = mActivity.getString(R.string.pause_timing_info, CustomBroadcastReceiver.formatDuration(state.remainingMillis));
                    }
                } else if (state == null) {
                    commandItem.cmdDes = mActivity.getString(R.string.not_started);
                }
            } else if (commandItem.cmdStrId == R.string.revertcounter_time_set) {
                commandItem.cmdDes = RevertCounterActivity.RevertCounterSettings.getCountdownMinutes() + mActivity.getString(com.elvator.support.R.string.minutes);
            } else if (commandItem.cmdStrId == R.string.revertcounter_report_set) {
                // Marked switchable because a click flips the report type between 0 and 1.
                commandItem.setSwitchable(true);
                commandItem.cmdDes = getReportTypeText(RevertCounterActivity.RevertCounterSettings.getReportType());
            } else if (commandItem.cmdStrId == R.string.revertcounter_timespan) {
                // The stored time span is a step index, so it is converted to minutes for display.
                commandItem.cmdDes = "" + RevertCounterActivity.getStepMinutes(RevertCounterActivity.RevertCounterSettings.getTimeSpan()) + mActivity.getString(com.elvator.support.R.string.minutes);
            } else if (commandItem.cmdStrId == R.string.revercounter_music_set) {
                String url = RevertCounterActivity.RevertCounterSettings.getRevertMusic();
                // Any stored value other than default_audio is parsed as a URI and its TITLE
                // column names the sound. The default-audio text is shown when the query returns
                // no cursor or no row.
                if (!url.equals("default_audio")) {
                    String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION};
                    Cursor musicCursor = mActivity.getContentResolver().query(Uri.parse(url), projection, null, null, null);
                    if (musicCursor != null) {
                        commandItem.cmdDes = musicCursor.moveToFirst() && musicCursor.getCount() > 0 ?
                                musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) : mActivity.getString(R.string.default_audio);
                        musicCursor.close();
                    } else {
                        commandItem.cmdDes = mActivity.getString(R.string.default_audio);
                    }
                } else {
                    commandItem.cmdDes = mActivity.getString(R.string.default_audio);
                }
            } else if (commandItem.cmdStrId == R.string.revertcounter_mode_set) {
                // Argument 2 matches the showPromptSettings(mActivity, 2) call made when this item
                // is clicked.
                commandItem.cmdDes = PromptSettings.getPromptSummary(2);
            } else if (commandItem.cmdStrId == R.string.revercounter_lastminute_prompt) {
                commandItem.cmdDes = mActivity.getString(RevertCounterActivity.RevertCounterSettings.isLastMinutePrompt() ?
                        com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
                // Shows the last-minute prompt flag as an on or off switch.
                commandItem.setSwitchOnOff(true);
            }
            itemList.add(commandItem);
        }
        // 定期刷新计时状态描述
        scheduleRefresh();
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        for (int i = 0; i < itemStrIds.length; i++) {
            CommandItem commandItem = new CommandItem(itemStrIds[i], mActivity.getString(itemStrIds[i]));
            if (commandItem.cmdStrId == R.string.revertcounteronoff) {
                RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(mActivity).getRevertCounter(mActivity);
                if (state != null) {
                    if (state.running) {
                        if (state.remainingMillis - (System.currentTimeMillis() - state.startTime) < -1) {
                            com.elvator.clock.ClockServiceManager.getInstance(mActivity).saveRevertCounter(mActivity, null);
                        } else {
                            commandItem.cmdDes = mActivity.getString(R.string.timing_info, CustomBroadcastReceiver.formatDuration(state.remainingMillis - (System.currentTimeMillis() - state.startTime)));
                        }
                    } else {
                        commandItem.cmdDes = mActivity.getString(R.string.pause_timing_info, CustomBroadcastReceiver.formatDuration(state.remainingMillis));
                    }
                } else if (state == null) {
                    commandItem.cmdDes = mActivity.getString(R.string.not_started);
                }
            } else if (commandItem.cmdStrId == R.string.revertcounter_time_set) {
                commandItem.cmdDes = RevertCounterActivity.RevertCounterSettings.getCountdownMinutes() + mActivity.getString(com.elvator.support.R.string.minutes);
            } else if (commandItem.cmdStrId == R.string.revertcounter_report_set) {
                commandItem.setSwitchable(true);
                commandItem.cmdDes = getReportTypeText(RevertCounterActivity.RevertCounterSettings.getReportType());
            } else if (commandItem.cmdStrId == R.string.revertcounter_timespan) {
                commandItem.cmdDes = "" + RevertCounterActivity.getStepMinutes(RevertCounterActivity.RevertCounterSettings.getTimeSpan()) + mActivity.getString(com.elvator.support.R.string.minutes);
            } else if (commandItem.cmdStrId == R.string.revercounter_music_set) {
                String url = RevertCounterActivity.RevertCounterSettings.getRevertMusic();
                if (!url.equals("default_audio")) {
                    String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION};
                    Cursor musicCursor = mActivity.getContentResolver().query(Uri.parse(url), projection, null, null, null);
                    if (musicCursor != null) {
                        commandItem.cmdDes = musicCursor.moveToFirst() && musicCursor.getCount() > 0 ?
                                musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) : mActivity.getString(R.string.default_audio);
                        musicCursor.close();
                    } else {
                        commandItem.cmdDes = mActivity.getString(R.string.default_audio);
                    }
                } else {
                    commandItem.cmdDes = mActivity.getString(R.string.default_audio);
                }
            } else if (commandItem.cmdStrId == R.string.revertcounter_mode_set) {
                commandItem.cmdDes = PromptSettings.getPromptSummary(2);
            } else if (commandItem.cmdStrId == R.string.revercounter_lastminute_prompt) {
                commandItem.cmdDes = mActivity.getString(RevertCounterActivity.RevertCounterSettings.isLastMinutePrompt() ?
                        com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
                commandItem.setSwitchOnOff(true);
            }
            // settingKeys[i] must describe the same setting as itemStrIds[i], since the two are
            // paired only by position.
            itemMap.put(settingKeys[i], commandItem);
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.revertcounterset_w);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 90:
                if (resultCode == Activity.RESULT_OK) {
                    String mediaPath = data.getStringExtra("FilePathName");
                    if (mediaPath != null) {
                        Uri uri = null;
                        ContentValues values = new ContentValues();
                        // Queries the media store for a row whose DATA column equals the exact
                        // file path.
                        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(mediaPath);
                        Cursor cursor = mActivity.getContentResolver().query(audioUri, null,
                                MediaStore.Audio.Media.DATA + "=?", new String[]{mediaPath}, null);
                        if (cursor != null) {
                            // When the file is already indexed, its row is flagged IS_ALARM, and
                            // the row id appended to the collection URI is stored as the countdown
                            // sound.
                            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                                long id = cursor.getLong(idIndex);
                                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                                mActivity.getContentResolver().update(audioUri, values, MediaStore.Audio.Media.DATA + "=?",
                                        new String[]{mediaPath});
                                uri = ContentUris.withAppendedId(audioUri, id);
                                RevertCounterActivity.RevertCounterSettingsEditor.setRevertMusic(uri.toString());
                                ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully));
                            }
                            cursor.close();
                        }

                        // With no indexed row, a new one is inserted with the path, the file name
                        // as title, a wildcard audio MIME type and IS_ALARM, and the returned URI
                        // is stored. If insert returns null, nothing is saved or announced.
                        if (uri == null) {
                            File file = new File(mediaPath);
                            values.put(android.provider.MediaStore.Audio.Media.DATA, mediaPath);
                            values.put(android.provider.MediaStore.Audio.Media.TITLE, file.getName());
                            values.put(android.provider.MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                            values.put(android.provider.MediaStore.Audio.Media.IS_ALARM, true);
                            Uri newUri = mActivity.getContentResolver().insert(audioUri, values);
                            if (newUri != null) {
                                RevertCounterActivity.RevertCounterSettingsEditor.setRevertMusic(newUri.toString());
                                ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully));
                            }
                        }
                    }
                    // The screen closes 100 ms later whether or not a sound was saved.
                    handler.postDelayed(() -> mActivity.back(), 100);
                }
                break;
            case 91:
                if (resultCode == Activity.RESULT_OK) {
                    UnkillService.stopCountdown(mActivity, false);
                    // Both values default to 0. For example, 1 h 30 min gives 1 * 60 + 30 = 90
                    // minutes. When both are zero nothing is stored, though the countdown has
                    // already been stopped above.
                    int hour = data.getIntExtra("SelectResult1", 0);
                    int minute = data.getIntExtra("SelectResult2", 0);
                    if (hour > 0 || minute > 0) {
                        countdownDuration = hour * 60 + minute;
                        RevertCounterActivity.RevertCounterSettingsEditor.setCountdownMinutes(countdownDuration);
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully));
                    }
                    handler.postDelayed(() -> mActivity.back(), 100);
                }
                break;
            case 92:
                if (resultCode == Activity.RESULT_OK) {
                    String s = data.getStringExtra("PromptString");
                    if (s != null) {
                        RevertCounterActivity.RevertCounterSettingsEditor.setRevertCountPrompt(s);
                        // The empty text was already stored above. It is then replaced by
                        // timeoutText (the default), and return skips the confirmation announcement.
                        if (s.length() == 0) {
                            ConfigManager.getInstance().announce(mActivity.getString(R.string.the_countdown_promp));
                            RevertCounterActivity.RevertCounterSettingsEditor.setRevertCountPrompt(RevertCounterActivity.timeoutText);
                            return;
                        }
                        // Non-empty text is read back to the user after the countdown-prompt
                        // label.
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.countdown_prompt) + s);
                    }
                }
                break;
        }
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        if (commandItem.cmdStrId == R.string.revertcounteronoff) {
            // With no countdown running, it starts one at once. If timing is running, the user
            // must first confirm stopping it, and declining leaves both unchanged. With a
            // countdown running, the operations menu opens instead.
            if (!UnkillService.isCountdownRunning(mActivity)) {
                if (UnkillService.isTimingRunning(mActivity)) {
                    ConfirmDialog.open(mActivity, mActivity.getString(R.string.current_timing_is_d), confirmType -> {
                        if (confirmType) {
                            UnkillService.stopTiming(mActivity);
                            UnkillService.startCountdown(mActivity);
                        }
                    });
                } else {
                    UnkillService.startCountdown(mActivity);
                }
            } else {
                openCountdownMenu();
            }
        } else if (commandItem.cmdStrId == R.string.revertcounter_time_set) {
            openCountdownSetting();
        } else if (commandItem.cmdStrId == R.string.revertcounter_mode_set) {
            PromptSettings.showPromptSettings(mActivity, 2);
        } else if (commandItem.cmdStrId == R.string.revertcounter_prompt_string_set) {
            ConfigManager.getInstance().announce(mActivity.getString(com.elvator.support.R.string.enter));
            // The current prompt is passed in as PromptString with the intent type
            // RevertCountPrompt, and the edited text comes back under request code 92.
            Intent stringIntent = new Intent(mActivity, NormalEditCompose.class);
            stringIntent.putExtra("PromptString", RevertCounterActivity.RevertCounterSettings.getRevertCountPrompt());
            stringIntent.setType("RevertCountPrompt");
            mActivity.startActivityForResult(stringIntent, 92);
        } else if (commandItem.cmdStrId == R.string.revertcounter_report_set) {
            // Only a stored 1 switches to 0; any other value switches to 1. The new mode is spoken
            // and the list is refreshed to show it.
            if (RevertCounterActivity.RevertCounterSettings.getReportType() == 1) {
                RevertCounterActivity.RevertCounterSettingsEditor.setReportType(0);
                ConfigManager.getInstance().speak(mActivity.getString(R.string.broadcast_time_rema));
            } else {
                RevertCounterActivity.RevertCounterSettingsEditor.setReportType(1);
                ConfigManager.getInstance().speak(mActivity.getString(R.string.broadcast_past_time));
            }
            refreshFragment();
        } else if (commandItem.cmdStrId == R.string.revertcounter_timespan) {
            openSpanSetting();
        } else if (commandItem.cmdStrId == R.string.revercounter_music_set) {
            mActivity.enter(new ReportMusicFragment(mActivity, 1, false, true, mActivity.getString(R.string.revertcounter_musicspan)));
        } else if (commandItem.cmdStrId == R.string.revercounter_lastminute_prompt) {
            // Flips the last-minute prompt flag, refreshes the list so the switch shows the new
            // state, then speaks on or off.
            boolean isOn = RevertCounterActivity.RevertCounterSettings.isLastMinutePrompt();
            RevertCounterActivity.RevertCounterSettingsEditor.setLastMinutePrompt(!isOn);
            refreshFragment();
            ConfigManager.getInstance().speak(mActivity.getString(!isOn ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
        }
    }
}
