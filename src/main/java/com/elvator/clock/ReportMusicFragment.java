/*
 * Builds a pick list of sounds for one stored audio setting and saves the user's choice.
 * fillListView lays out optional bundled sounds, then every alarm ringtone the system
 * RingtoneManager lists, then a "more ringtone" entry that opens a file browser. Each row's kind
 * decides how it previews and how onDataItemClicked stores it: bundled sounds as "default_audio"
 * keys, ringtones as their content URI string, under the key chosen by mode. The RingtoneManager
 * lives in a static ClockActivity field, so ringtone clicks depend on fillListView having run
 * first.
 */
package com.elvator.clock;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.elvator.common.ConfigManager;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class ReportMusicFragment extends CommonListFragment {
    /**
     * Selects both the preference key and the file picker request code; only 1 and 2 have a key.
     */
    private final int mode;
    /**
     * True lists the eleven bundled report sounds, false lists the single revertend sound; either
     * is added only when showDefaults is set.
     */
    private final boolean isReportType;
    private final boolean showDefaults;
    private String prompt;

    public ReportMusicFragment(CommonListActivity act, int mode, boolean isReportType, boolean showDefaults, String promptMsg) {
        super(act);
        this.mode = mode;
        this.isReportType = isReportType;
        this.showDefaults = showDefaults;
        prompt = promptMsg;
    }

    // Request code for the music file picker started from "more ringtone".
    private int getRequestCode() {
        switch (mode) {
            case 1:
                return 90;
            case 2:
                return 65;
            default:
                return -1;
        }
    }

    /**
     * Static so other screens can read a choice under the same key a given mode writes: mode 1
     * gives "revertmusic", mode 2 gives "mReportMusic", anything else gives null.
     */
    public static String getPreferenceKey(int mode) {
        switch (mode) {
            case 1:
                return "revertmusic";
            case 2:
                return "mReportMusic";
            default:
                return null;
        }
    }

    @Override
    public void fillListView(List<ListItem> aItemList) {
        if (isReportType) {
            if (showDefaults) {
                // Bundled rows carry kind 3 and their raw resource id as value, which
                // onDataItemClicked switches on.
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport, mActivity.getString(R.string.default_audio), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport1, mActivity.getString(R.string.default_audio_1), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport2, mActivity.getString(R.string.default_audio_2), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport3, mActivity.getString(R.string.default_audio_3), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport4, mActivity.getString(R.string.default_audio_4), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport5, mActivity.getString(R.string.default_audio_5), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport6, mActivity.getString(R.string.default_audio_6), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport7, mActivity.getString(R.string.default_audio_7), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport8, mActivity.getString(R.string.default_audio_8), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport9, mActivity.getString(R.string.default_audio_9), 3));
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.clockreport10, mActivity.getString(R.string.default_audio_10), 3));
            }
        } else {
            if (showDefaults) {
                aItemList.add(new AudioChoiceItem(mActivity, R.raw.revertend, mActivity.getString(R.string.default_audio), 3));
            }
        }
        // A new manager is created on each fill and shared through ClockActivity, where
        // AudioChoiceItem previews and the ringtone click branch both use it.
        ClockActivity.ringtoneManager = new RingtoneManager(mActivity);
        ClockActivity.ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor mCursor = ClockActivity.ringtoneManager.getCursor();
        if (mCursor.moveToFirst()) {
            do {
                // Ringtone rows keep the cursor position, not an id, as value; getRingtoneUri
                // later turns that position back into a URI, and column 1 supplies the title
                // shown.
                aItemList.add(new AudioChoiceItem(mActivity, mCursor.getPosition(), mCursor.getString(1), 2));
            } while (mCursor.moveToNext());
        }
        // The last row uses kind 1 and the more_ringtone string id as its value, so it previews
        // nothing and its click opens the file browser.
        aItemList.add(new AudioChoiceItem(mActivity, R.string.more_ringtone, mActivity.getString(R.string.more_ringtone), 1));
    }

    @Override
    public String getPromptText() {
        return prompt;
    }

    @Override
    public boolean isBackConfirm() {
        // Stops any preview still playing before leaving the list.
        ClockActivity.stopMedia();
        ClockActivity.stopRingtone();
        return super.isBackConfirm();
    }

    @Override
    public void onDataItemClicked(ListItem aItem) {
        AudioChoiceItem acitem = (AudioChoiceItem) aItem;
        // Kinds 1 and 3 are told apart by value alone, since their values are resource ids; any
        // other kind is a ringtone position.
        switch (acitem.kind) {
            case 1:
            case 3: {
                switch (acitem.value) {
                    // Stores the literal "close_reportaudio" marker, announces success and returns
                    // to the previous level without touching playback.
                    case R.string.close_reportaudio: {
                        ClockPrefs.getInstance().putString(getPreferenceKey(mode), "close_reportaudio");
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                        mActivity.notifyBackToPreviousLevel(mActivity);
                        break;
                    }
                    // The first bundled sound and the revertend sound both save the plain
                    // "default_audio" key, then stop the preview after leaving the list.
                    case R.raw.clockreport: {
                        ClockPrefs.getInstance().putString(getPreferenceKey(mode), "default_audio");
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                        mActivity.notifyBackToPreviousLevel(mActivity);
                        ClockActivity.stopMedia();
                        break;
                    }
                    case R.raw.revertend: {
                        ClockPrefs.getInstance().putString(getPreferenceKey(mode), "default_audio");
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                        mActivity.notifyBackToPreviousLevel(mActivity);
                        ClockActivity.stopMedia();
                        break;
                    }
                    case R.raw.clockreport1:
                    case R.raw.clockreport2:
                    case R.raw.clockreport3:
                    case R.raw.clockreport4:
                    case R.raw.clockreport5:
                    case R.raw.clockreport6:
                    case R.raw.clockreport7:
                    case R.raw.clockreport8:
                    case R.raw.clockreport9:
                    case R.raw.clockreport10: {
                        // The stored key carries the item's position in the list.
                        int index = mActivity.mItemList.indexOf(aItem);
                        // Example: when the bundled rows head the list, clockreport3 sits at index
                        // 3 and is saved as "default_audio3"; inserting or reordering rows above
                        // them changes the saved key.
                        ClockPrefs.getInstance().putString(getPreferenceKey(mode), "default_audio" + index);
                        ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                        mActivity.notifyBackToPreviousLevel(mActivity);
                        ClockActivity.stopMedia();
                        break;
                    }
                    case R.string.more_ringtone: {
                        ConfigManager.getInstance().announce(mActivity.getString(com.elvator.support.R.string.enter));
                        final Intent intent = new Intent(mActivity.getApplication(), FileExplorer.class);
                        // The folder last stored as MusicFolder, if any, is passed as the
                        // browser's starting path.
                        String mHistoryPath = ClockPrefs.getInstance().getString("MusicFolder", null);
                        if (mHistoryPath != null) {
                            intent.putExtra("TargetPath", mHistoryPath);
                        }
                        intent.putExtra("InvokeType", 1);
                        // The picked file comes back through onActivityResult with the mode's
                        // request code, 90 for mode 1 and 65 for mode 2.
                        mActivity.startActivityForResult(intent, getRequestCode());
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default: {
                // value is the cursor position recorded in fillListView, resolved through the same
                // shared RingtoneManager; its URI string is what gets stored.
                ClockPrefs.getInstance().putString(getPreferenceKey(mode), ClockActivity.ringtoneManager.getRingtoneUri(acitem.value).toString());
                ClockActivity.stopRingtone();
                ConfigManager.getInstance().announce(mActivity.getString(R.string.set_successfully_r));
                mActivity.notifyBackToPreviousLevel(mActivity);
                break;
            }
        }
    }
}
