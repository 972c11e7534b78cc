/*
 * Builds four command rows and dispatches their clicks by the row's string id. Export, import and
 * clearing go to the TranslationManager singleton, and their results are only reported by speech.
 * PackListPage is entered from the first row. It fetches the remote pack list in a background
 * AsyncTask and fills its list from that result. A clicked pack is downloaded in a second
 * AsyncTask, and the page then refreshes so that each row's loaded flag is worked out again from
 * disk.
 */
package com.elvator.phoneapp.translation;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.translation.bean.AppItem;
import com.elvator.phoneapp.translation.bean.AppItemUI;
import com.elvator.phoneapp.translation.bean.TranslateData;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Graphic translation settings: the list of app translation packs to load, and export, import and
 * clearing of the user's own translations. Import reads the file that export writes.
 */
public class TranslationFragment extends SettingListFragment {

    public TranslationFragment(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        // Each row's command id is its title string id, and onCmdItemClicked switches on that id,
        // so changing a title resource here means changing the matching case as well.
        map.put(SettingKey.S159, new CommandItem(R.string.load_graphics_trans,
                mActivity.getString(R.string.load_graphics_trans)));
        map.put(SettingKey.S160, new CommandItem(R.string.export_graphic_tran,
                mActivity.getString(R.string.export_graphic_tran)));
        map.put(SettingKey.S161, new CommandItem(R.string.import_graphics_tra,
                mActivity.getString(R.string.import_graphics_tra)));
        map.put(SettingKey.S162, new CommandItem(R.string.empty_graphics_tran,
                mActivity.getString(R.string.empty_graphics_tran)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.picture_manager);
    }

    /**
     * The file export writes and import reads.
     */
    private File getExchangeFile() {
        // The directory comes from DeviceUtil and the file name from a string resource; both the
        // spoken export path and import's existence check use this one file.
        return new File(DeviceUtil.getExternalStorageDirectory(mActivity),
                mActivity.getString(R.string.elvator_graphic));
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // An id with no case falls through and does nothing.
        switch (item.cmdStrId) {
            case R.string.load_graphics_trans:
                mActivity.enter(new PackListPage(mActivity));
                break;

            case R.string.export_graphic_tran:
                try {
                    // A count of zero is spoken as "none" instead of a count and path; any
                    // exception thrown by the export is caught and spoken as a plain failure.
                    int count = TranslationManager.getInstance().exportCustomTranslation(mActivity);
                    // The path spoken here comes from getExchangeFile, not from anything the
                    // export call returns.
                    Fusion.syncForceTTS(count == 0 ? mActivity.getString(R.string.graphic_translation_none)
                            : mActivity.getString(R.string.graphic_translation_exported, count,
                            getExchangeFile().getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Fusion.syncForceTTS(mActivity.getString(R.string.failed));
                }
                break;

            case R.string.import_graphics_tra: {
                File file = getExchangeFile();
                // Checked first so that a missing file is reported together with the path it was
                // expected at, instead of as a generic failure.
                if (!file.exists()) {
                    Fusion.syncForceTTS(mActivity.getString(R.string.graphic_translation_no_file,
                            file.getAbsolutePath()));
                    break;
                }
                try {
                    int count = TranslationManager.getInstance().importCustomTranslation(file);
                    Fusion.syncForceTTS(count == 0 ? mActivity.getString(R.string.graphic_translation_none)
                            : mActivity.getString(R.string.graphic_translation_imported, count));
                } catch (Exception e) {
                    e.printStackTrace();
                    Fusion.syncForceTTS(mActivity.getString(R.string.failed));
                }
                break;
            }

            case R.string.empty_graphics_tran:
                // Custom translations are cleared only when the user confirms; cancelling clears
                // nothing and speaks nothing.
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.graphic_translation_clear_confirm), isOk -> {
                    if (isOk) {
                        TranslationManager.getInstance().cleanCustomTranslation();
                        Fusion.syncForceTTS(mActivity.getString(R.string.cleared));
                    }
                });
                break;
        }
    }

    /**
     * The translation packs of the current translation data, fetched when the page opens. Clicking
     * a pack downloads it; a pack on disk is spoken as updated.
     */
    private static class PackListPage extends CommonListFragment {
        /**
         * Stays null until the first fetch succeeds, and fillListView shows an empty list until
         * then.
         */
        private List<AppItem> appItems;

        PackListPage(CommonListActivity activity) {
            super(activity);
            // The fetch starts as soon as the page is constructed, before it is entered.
            loadPacks();
        }

        @SuppressLint("StaticFieldLeak")
        private void loadPacks() {
            Fusion.syncTTS(mActivity.getString(R.string.downloading_please));
            new AsyncTask<Void, Void, TranslateData>() {
                @Override
                protected TranslateData doInBackground(Void... params) {
                    // Runs off the main thread; the result is handed to onPostExecute on the main
                    // thread.
                    return TranslationManager.getInstance().getRemoteTranslateData();
                }

                @Override
                protected void onPostExecute(TranslateData data) {
                    // Both a null result and an empty pack list count as a failed download.
                    if (data == null || Fusion.isEmpty(data.getAppItems())) {
                        Fusion.syncForceTTS(mActivity.getString(R.string.download_failed));
                        // Goes back only if this page is still the current one, so a user who has
                        // already left is not pulled off some other page.
                        if (mActivity.getCurrentFragment() == PackListPage.this) {
                            mActivity.back();
                        }
                        return;
                    }
                    // Assigned on the main thread, so it cannot overlap with fillListView, which
                    // refreshFragment calls to rebuild the rows.
                    appItems = data.getAppItems();
                    refreshFragment();
                }
            }.execute();
        }

        @Override
        public void fillListView(List<ListItem> model) {
            if (appItems == null) {
                return;
            }
            for (AppItem appItem : appItems) {
                // Worked out again on every fill from whether the pack's file exists, so a refresh
                // after a download shows the new state.
                appItem.setLoaded(TranslationManager.getInstance().getAppItemFile(appItem).exists());
                model.add(new AppItemUI(appItem));
            }
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.load_graphics_trans);
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onDataItemClicked(ListItem item) {
            final AppItem appItem = ((AppItemUI) item).getAppItem();
            Fusion.syncTTS(mActivity.getString(R.string.downloading_please));
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    TranslationManager manager = TranslationManager.getInstance();
                    File file = manager.downloadDate(appItem.getUrl());
                    // True only when downloadDate returns a file and moveFile puts it at the
                    // pack's own path; a null download counts as failure without trying the move.
                    return file != null && manager.moveFile(file, manager.getAppItemFile(appItem));
                }

                @Override
                protected void onPostExecute(Boolean ok) {
                    Fusion.syncForceTTS(mActivity.getString(ok ? R.string.download_successful : R.string.download_failed));
                    // Refreshes after both success and failure, so the loaded flags are read from
                    // disk again.
                    refreshFragment();
                }
            }.execute();
        }
    }
}
