/*
 * Shows the timekeeping settings list and keeps its on/off row's summary live while a timing
 * session exists. fillListView and fillSettingListItemMap build the same rows from itemIds, one
 * into a list and one into a map keyed by the parallel settingKeys array, and both start
 * refreshTask, which rewrites the on/off summary every second through a static Handler. Clicks
 * open sub-menus that start, pause, resume or stop timing through UnkillService, pick a chime span
 * that reschedules the next chime, set prompt mode, or pick a sound through ReportMusicFragment. A
 * file chosen from that sound list's browser returns here and is saved as a media store URI.
 */
package com.elvator.clock;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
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

public class TimeKeepingSettingFragment extends SettingListFragment {
    /**
     * Static, so every instance posts to one handler; removeCallbacks in scheduleRefresh clears
     * only this instance's refreshTask.
     */
    private static final Handler handler = new Handler();
    /**
     * Row order and count; settingKeys must keep the same length and order, since
     * fillSettingListItemMap pairs the two arrays by index.
     */
    int[] itemIds = {
            R.string.timekeepingonoff,
            R.string.timekeeping_timespan,
            R.string.timekeeping_mode_set,
    };

    SettingKey[] settingKeys = {
            SettingKey.S749, SettingKey.S750, SettingKey.S751,
    };

    /**
     * Set from a settings search result; when non-null, refreshTask updates that result's row
     * instead of the first row of the list.
     */
    private SettingsSearchHelper.SearchResultItem watchedItem;

    // Refreshes the timing summary once a second while the on/off item is shown.
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                ListItem listItem;
                if (watchedItem != null) {
                    // Ends the loop without reposting once the watched row is no longer displayed.
                    if (!mActivity.mItemList.contains(watchedItem)) return;
                    listItem = watchedItem.getListItem();
                } else {
                    // Without a watched row the on/off item is assumed to be first, which matches
                    // the order of itemIds.
                    listItem = mActivity.mItemList.get(0);
                }

                CommandItem cmdItem = (CommandItem) listItem;
                if (cmdItem.cmdStrId == R.string.timekeepingonoff) {
                    TimeKeepingActivity.TimeKeepingState tks = ClockServiceManager.getInstance(mActivity).getTimeKeeper(mActivity);
                    if (tks != null) {
                        long elapsed = tks.getElapsedMillis();
                        // A negative elapsed time clears the stored session; the old summary text
                        // stays until the next pass.
                        if (elapsed < 0) {
                            ClockServiceManager.getInstance(mActivity).saveTimeKeeper((Context) mActivity, (TimeKeepingActivity.TimeKeepingState) null);
                        } else {
                            String desc = mActivity.getString(tks.running ? R.string.timing_info : R.string.pause_timing_info,
                                    CustomBroadcastReceiver.formatDuration(elapsed));
                            cmdItem.cmdDes = desc;
                        }
                    } else if (tks == null) {
                        cmdItem.cmdDes = mActivity.getString(R.string.not_started);
                    }
                    mActivity.mListAdapter.notifyDataSetChanged();

                    // Reposts only while the checked row is the on/off item, so any other row ends
                    // the loop after one pass.
                    handler.postDelayed(this, 1000L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a sub-list whose rows reflect the current session: with a stored state, row 0 pauses
     * or continues and row 1 ends; without one, row 0 starts timing.
     */
    private void showTimingControl() {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> itemList) {
                TimeKeepingActivity.TimeKeepingState tks = ClockServiceManager.getInstance(mActivity).getTimeKeeper(mActivity);
                if (tks != null) {
                    itemList.add(tks.running
                            ? new CommandItem(0, mActivity.getString(R.string.pause_positive_timi))
                            : new CommandItem(0, mActivity.getString(R.string.continue_timing)));

                    itemList.add(new CommandItem(1, mActivity.getString(R.string.end_positive_timing)));
                } else if (tks == null) {
                    itemList.add(new CommandItem(0, mActivity.getString(R.string.start_positive_timi)));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.positive_timing_ope);
            }

            @Override
            public void onCmdItemClicked(CommandItem aItem) {
                ConfigManager.getInstance().speak(" ");
                // 0 and 1 are local row ids set in fillListView above, not string resources.
                switch (aItem.cmdStrId) {
                    case 0: {
                        // The state is read again at click time, so the action matches the session
                        // even if it changed after the list was filled.
                        TimeKeepingActivity.TimeKeepingState tks = ClockServiceManager.getInstance(mActivity).getTimeKeeper(mActivity);
                        if (tks == null) {
                            UnkillService.startTiming(mActivity);
                        } else if (tks.running) {
                            UnkillService.pauseTiming(mActivity);
                        } else {
                            UnkillService.resumeTiming(mActivity);
                        }
                        mActivity.back(false);
                        break;
                    }
                    case 1: {
                        // Stopping needs confirmation; declining leaves the sub-list open and
                        // timing untouched.
                        ConfirmDialog.open(mActivity,
                                mActivity.getString(R.string.are_you_sure_stop_timekeeping), result -> {
                                    if (result) {
                                        UnkillService.stopTiming(mActivity);
                                        mActivity.back(false);
                                    }
                                });
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void showTimespanMenu() {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> itemList) {
                // Offers twelve spans; each row's id is its index 0 to 11, and getStepMinutes
                // turns that index into the minute count shown.
                for (int i = 0; i < 12; i++) {
                    itemList.add(new CommandItem(i, TimeKeepingActivity.getStepMinutes(i) + mActivity.getString(com.elvator.support.R.string.minutes)));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.timekeeping_timespan);
            }

            @Override
            public void onCmdItemClicked(CommandItem aItem) {
                // The stored value is the index, not the minutes, matching how the summary reads
                // it back through getStepMinutes.
                TimeKeepingActivity.TimeKeepingSettingsEditor.setTimeKeepingSpan(aItem.cmdStrId);
                ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                TimeKeepingActivity.TimeKeepingState tks = ClockServiceManager.getInstance(mActivity).getTimeKeeper(mActivity);
                // A running session gets its next chime rescheduled so the new span takes effect
                // at once; paused or absent sessions are left alone.
                if (tks != null && tks.running) {
                    TimeKeepingActivity.scheduleNextChime(mActivity, tks);
                }
                mActivity.back();
            }
        });
    }

    private void scheduleRefresh() {
        // Clearing first keeps repeated fills or search hits from starting a second one-second
        // loop for this instance.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000L);
    }

    public TimeKeepingSettingFragment(CommonListActivity act) {
        super(act);
    }

    /**
     * Takes a search result to follow and restarts the refresh loop so it tracks that row.
     */
    public void setWatchedItem(SettingsSearchHelper.SearchResultItem item) {
        watchedItem = item;
        scheduleRefresh();
    }

    @Override
    public void fillListView(List<ListItem> aItemList) {
        for (int i = 0; i < itemIds.length; i++) {
            CommandItem item = new CommandItem(itemIds[i], mActivity.getString(itemIds[i]));

            // The on/off summary shows elapsed time with a running or paused wording, or the
            // not-started text when no session is stored.
            if (item.cmdStrId == R.string.timekeepingonoff) {
                TimeKeepingActivity.TimeKeepingState tks = ClockServiceManager.getInstance(mActivity).getTimeKeeper(mActivity);
                if (tks != null) {
                    long elapsed = tks.getElapsedMillis();
                    if (elapsed < 0) {
                        ClockServiceManager.getInstance(mActivity).saveTimeKeeper((Context) mActivity, (TimeKeepingActivity.TimeKeepingState) null);
                    } else {
                        String desc = mActivity.getString(tks.running ? R.string.timing_info : R.string.pause_timing_info,
                                CustomBroadcastReceiver.formatDuration(elapsed));
                        item.cmdDes = desc;
                    }
                } else if (tks == null) {
                    item.cmdDes = mActivity.getString(R.string.not_started);
                }
            } else if (item.cmdStrId == R.string.timekeeping_timespan) {
                // Converts the stored span index into minutes before adding the unit label.
                int min = TimeKeepingActivity.TimeKeepingSettings.getTimeKeepingSpan();
                item.cmdDes = TimeKeepingActivity.getStepMinutes(min) + mActivity.getString(com.elvator.support.R.string.minutes);
            } else if (item.cmdStrId == R.string.timekeeping_music_set) {
                String str = TimeKeepingActivity.TimeKeepingSettings.getTimeKeepingMusic();
                // Any stored value other than "default_audio" is treated as a content URI whose
                // TITLE becomes the summary; a null cursor or no row falls back to the default
                // audio label.
                if (!str.equals("default_audio")) {
                    String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
                    Cursor cursor = mActivity.getContentResolver().query(Uri.parse(str), columns, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            item.cmdDes = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        } else {
                            item.cmdDes = mActivity.getString(R.string.default_audio);
                        }
                        cursor.close();
                    } else {
                        item.cmdDes = mActivity.getString(R.string.default_audio);
                    }
                } else {
                    item.cmdDes = mActivity.getString(R.string.default_audio);
                }
            } else if (item.cmdStrId == R.string.timekeeping_mode_set) {
                // 3 is the same prompt settings slot that onCmdItemClicked opens for this screen.
                item.cmdDes = PromptSettings.getPromptSummary(3);
            }
            aItemList.add(item);
        }
        // Starts the one-second summary refresh after the rows are built, since refreshTask reads
        // rows from the activity's item list.
        scheduleRefresh();
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> mapItemList) {
        for (int i = 0; i < itemIds.length; i++) {
            CommandItem item = new CommandItem(itemIds[i], mActivity.getString(itemIds[i]));

            if (item.cmdStrId == R.string.timekeepingonoff) {
                TimeKeepingActivity.TimeKeepingState tks = ClockServiceManager.getInstance(mActivity).getTimeKeeper(mActivity);
                if (tks != null) {
                    long elapsed = tks.getElapsedMillis();
                    if (elapsed < 0) {
                        ClockServiceManager.getInstance(mActivity).saveTimeKeeper((Context) mActivity, (TimeKeepingActivity.TimeKeepingState) null);
                    } else {
                        String desc = mActivity.getString(tks.running ? R.string.timing_info : R.string.pause_timing_info,
                                CustomBroadcastReceiver.formatDuration(elapsed));
                        item.cmdDes = desc;
                    }
                } else if (tks == null) {
                    item.cmdDes = mActivity.getString(R.string.not_started);
                }
            } else if (item.cmdStrId == R.string.timekeeping_timespan) {
                int min = TimeKeepingActivity.TimeKeepingSettings.getTimeKeepingSpan();
                item.cmdDes = TimeKeepingActivity.getStepMinutes(min) + mActivity.getString(com.elvator.support.R.string.minutes);
            } else if (item.cmdStrId == R.string.timekeeping_music_set) {
                String str = TimeKeepingActivity.TimeKeepingSettings.getTimeKeepingMusic();
                if (!str.equals("default_audio")) {
                    String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
                    Cursor cursor = mActivity.getContentResolver().query(Uri.parse(str), columns, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            item.cmdDes = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        } else {
                            item.cmdDes = mActivity.getString(R.string.default_audio);
                        }
                        cursor.close();
                    } else {
                        item.cmdDes = mActivity.getString(R.string.default_audio);
                    }
                } else {
                    item.cmdDes = mActivity.getString(R.string.default_audio);
                }
            } else if (item.cmdStrId == R.string.timekeeping_mode_set) {
                item.cmdDes = PromptSettings.getPromptSummary(3);
            }
            mapItemList.put(settingKeys[i], item);
        }
        // Also starts the refresh loop, which ends after one pass unless the row it checks is the
        // on/off item.
        scheduleRefresh();
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.timekeepingset_w);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 90 is the request code ReportMusicFragment uses in mode 1, the mode this screen opens
        // for its sound choice.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("FilePathName");
            if (filePath != null) {
                boolean exist = false;
                Uri uri = null;
                // Looks the picked path up in the media store by its DATA column so an existing
                // row is reused rather than duplicated.
                Uri base = MediaStore.Audio.Media.getContentUriForPath(filePath);
                String where = MediaStore.Audio.Media.DATA + "=?";

                Cursor cursor = mActivity.getContentResolver().query(base, null, where, new String[]{filePath}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {
                        // The first column of the matching row is taken as its id and appended to
                        // the base URI to form the URI that gets stored.
                        String _id = cursor.getString(0);
                        exist = true;

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        // The existing row is marked as an alarm sound before its URI is saved.
                        mActivity.getContentResolver().update(base, values, where, new String[]{filePath});
                        uri = ContentUris.withAppendedId(base, Long.valueOf(_id));
                        TimeKeepingActivity.TimeKeepingSettingsEditor.setTimeKeepingMusic(uri.toString());
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                    }
                    cursor.close();
                }
                // Not yet in the media store: register the file as an alarm sound.
                if (!exist) {
                    File cur = new File(filePath);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    values.put(MediaStore.Audio.Media.TITLE, cur.getName());
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    // Insert returns the new row's URI, or null, in which case nothing is saved or
                    // announced.
                    uri = mActivity.getContentResolver().insert(base, values);
                    if (uri != null) {
                        TimeKeepingActivity.TimeKeepingSettingsEditor.setTimeKeepingMusic(uri.toString());
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                    }
                }
            }
            // Returns from the sound list after a 100 ms delay whether or not a file path came
            // back.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.back();
                }
            }, 100L);
        }
    }

    @Override
    public void onCmdItemClicked(CommandItem aItem) {
        switch (aItem.cmdStrId) {
            case R.string.timekeepingonoff: {
                // With no timing session running, a running countdown must be stopped first after
                // the user confirms; declining starts nothing.
                if (!UnkillService.isTimingRunning(mActivity)) {
                    if (UnkillService.isCountdownRunning(mActivity)) {
                        ConfirmDialog.open(mActivity,
                                mActivity.getString(R.string.the_countdown_is_cu),
                                result -> {
                                    if (result) {
                                        UnkillService.stopCountdownIfRunning(mActivity);
                                        UnkillService.startTiming(mActivity);
                                    }
                                });
                    } else {
                        UnkillService.startTiming(mActivity);
                    }
                } else {
                    // A running session opens the control sub-list instead of starting a new one.
                    showTimingControl();
                }
                break;
            }
            case R.string.timekeeping_timespan: {
                showTimespanMenu();
                break;
            }
            case R.string.timekeeping_mode_set: {
                PromptSettings.showPromptSettings(mActivity, 3);
                break;
            }
            case R.string.timekeeping_music_set: {
                // Mode 1 stores under "revertmusic" and uses request code 90, which
                // onActivityResult handles; the list shows the single bundled revertend sound,
                // alarm ringtones and the file browser entry.
                mActivity.enter(new ReportMusicFragment(mActivity, 1, false, true, mActivity.getString(R.string.timekeeping_musicspan)));
                break;
            }
            default:
                break;
        }
    }
}
