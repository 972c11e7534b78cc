/*
 * Provides the screen-recording settings page. It offers a row that opens a list of recorded
 * videos, a sound-source picker, two on/off switches kept in Settings.System, and optionally a row
 * that starts recording through a system UI service. The video list is a nested anonymous fragment
 * that loads MP4 files from a fixed folder inside a background dialog and sorts them by name. It
 * passes that same item list to a per-video operations menu, so a deletion there also shrinks the
 * list. Switch text is recomputed from Settings.System on every fill, while a click writes the
 * toggled value and updates the clicked row's description directly.
 */
package com.elvator.settings.account;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.elvator.clock.DownloadTask;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.settings.options.ScreenRecordAudioSource;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.text.Collator;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScreenRecordFragment extends SettingListFragment {
    /**
     * Shared comparator that sorts recorded files by name using Chinese-locale collation rules
     * instead of raw character codes.
     */
    private static final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);

    /**
     * Settings.System key names. Values are read through the application content resolver and
     * written through PermissionHelper.putSystemSetting as 0 or 1.
     */
    private String stopWhenScreenOffKey = "ScreenRecordingStopWhenScreenOff";
    private String enterSettingsWhenStartKey = "ScreenRecordingEnterSettingsWhenStart";
    private String showTouchPerformKey = "ScreenRecordingShowTouchPerform";

    /**
     * Set only by the two-argument constructor; when true it adds the start-recording row (id 5)
     * to the displayed list.
     */
    private boolean showStartRecordingItem = false;

    public ScreenRecordFragment(CommonListActivity activity) {
        super(activity);
    }
    public ScreenRecordFragment(CommonListActivity activity, boolean showStart) {
        this(activity);
        showStartRecordingItem = showStart;
    }

    /**
     * Returns the duration in milliseconds from the media metadata, or 0 when anything fails, for
     * example an unreadable file, or a missing duration key that makes parseInt throw. Callers
     * treat 0 as unknown and leave the duration out.
     */
    private int getVideoDuration(String filePath) {
        int duration = 0;
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(filePath);
            duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

    private String formatDuration(int duration) {
        // Splits milliseconds into whole hours, minutes and seconds by successive division and
        // subtraction. For example, 3,725,000 ms gives 1 h and leaves 125,000, then 2 min and
        // leaves 5,000, then 5 s.
        int hr = duration / (60*60*1000);           duration -= hr*(60*60*1000);
        int min = duration / (60*1000);             duration -= min*(60*1000);
        int sec = duration / (1000);

        StringBuilder t = new StringBuilder();
        // Zero-valued units are skipped, so 65,000 ms reads as one minute five seconds with no
        // hours part, and anything under one second yields an empty string.
        if(hr>0)  t.append(hr).append(mActivity.getString(com.elvator.support.R.string.hours));
        if (min>0) t.append(min).append(mActivity.getString(com.elvator.support.R.string.minutes));
        if (sec>0) t.append(sec).append(mActivity.getString(com.elvator.support.R.string.seconds));

        return t.toString();
    }

    private String formatFileSize(long size) {
        // Three tiers that use decimal thresholds but binary divisors. Under 1000 bytes the raw
        // count is printed, e.g. 999B. Under 1,000,000 the size is divided by 1024 and shown with
        // one optional decimal, e.g. 1536 gives 1.5K. Larger sizes are divided by 1,024,000 and
        // formatted with the pattern from resources.
        if (size<1000) return size + "B";
        if (size<1000000) return MessageFormat.format("{0,number,#.#K}", size/1024.0);

        return MessageFormat.format(mActivity.getString(R.string.format_number_sign), size/1024000.0);
    }

    /**
     * A data row for one recording. Building one reads the file's metadata and video duration, so
     * instances are created inside the background task of the video list.
     */
    private class RecordingFileItem extends ListItem
    {
        private File file;
        private String name;
        private String description;

        RecordingFileItem(File f)
        {
            file = f;
            name = f.getName();

            long modifyTime = f.lastModified();
            long duration = getVideoDuration(f.getAbsolutePath());
            long size = f.length();

            // Parts are joined with a full-width comma. Duration and size appear only when
            // positive, but the separator before the date is always added, so with no duration the
            // text begins with that separator.
            StringBuffer sb = new StringBuffer();
            if (duration>0) {
                sb.append(mActivity.getString(R.string.duration)+formatDuration((int)duration));
            }
            sb.append("，");
            sb.append(dateFormat.format(new Date(modifyTime)));
            if (size>0) {
                sb.append("，");
                sb.append(mActivity.getString(R.string.size_1)+formatFileSize(size));
            }

            description = sb.toString();
        }

        @Override
        public int compareTo(Object another) {
            // Orders rows by file name through the shared collator. Comparing against any other
            // item type fails the cast, so the sorted list must hold only RecordingFileItem
            // instances.
            RecordingFileItem item = (RecordingFileItem)another;
            return collator.compare(getItem(),item.getItem());
        }

        @Override
        protected String getDescription() {
            return description;
        }

        @Override
        protected String getItem() {
            return name;
        }

        @Override
        protected String getSpeakString() {
            // Speech reads the file name followed by the description, joined by the same
            // full-width comma.
            if (description==null) return getItem();
            return getItem()+"，"+description;
        }
    }

    /**
     * Formats each file's last-modified time with a pattern taken from resources; one instance is
     * shared by every RecordingFileItem this fragment builds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(mActivity.getString(R.string.mm_dd_dd_yyyy));

    /**
     * Opens a recording in one specific player package. The MIME type comes from the file
     * extension, and the file is exposed as a FileProvider content Uri whose authority is the
     * package name plus ".fileprovider". The path, title and a local flag are passed as extras.
     * Any exception, such as no matching activity or a file outside the provider's paths, is
     * printed and the click has no further effect.
     */
    private void openVideo(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = Uri.fromFile(file).toString();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName()+".fileprovider", file);
            intent.setDataAndType(uri, mime);
            intent.setPackage("com.elvator.rmbread.kc");
            intent.putExtra("url",file.getAbsolutePath());
            intent.putExtra("title", file.getName());
            intent.putExtra("isLocal", true);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a menu for one recording. videoItems is the same list the video list fragment
     * displays, so removing fileItem here also removes it from that list.
     */
    private void showVideoOperations(final List<RecordingFileItem> videoItems, final RecordingFileItem fileItem) {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> list) {
                // Rows are added in the order play, share, path, delete, while their ids are 0, 1,
                // 3, 2; clicks switch on the id, not the position.
                list.add(new CommandItem(0, mActivity.getString(R.string.play)));
                list.add(new CommandItem(1, mActivity.getString(R.string.share_video)));
                // The path row shows the file's absolute path as its description.
                list.add(new CommandItem(3, mActivity.getString(R.string.path), fileItem.file.getAbsolutePath()));
                list.add(new CommandItem(2, mActivity.getString(R.string.delete)));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.video_operation_men);
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                final File file = fileItem.file;
                switch (item.cmdStrId) {
                    case 0:
                        openVideo(file);
                        break;
                    case 1:
                        // Sharing sends a content Uri with a read-grant flag so the receiving app
                        // can open the file, and always goes through a chooser titled with the
                        // share text.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        String url = Uri.fromFile(file).toString();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        shareIntent.setType(mime);
                        Uri imageUri;
                        imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName()+".fileprovider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.share)));
                        break;
                    case 2:
                        ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_del_video), new ConfirmDialog.OnConfirmHandler() {
                            @Override
                            public void onConfirm(boolean confirmOrNot) {
                                if (confirmOrNot) {
                                    // After the file is deleted, the media scanner is asked to
                                    // rescan the path so media indexes drop it; the callback only
                                    // logs the outcome.
                                    file.delete();
                                    MediaScannerConnection.scanFile(mActivity,
                                            new String[] { file.getAbsolutePath() }, null,
                                            (path, uri) -> {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            });
                                    videoItems.remove(fileItem);
                                    // If that was the last recording, back is called twice to
                                    // leave both this menu and the now empty video list; otherwise
                                    // back is called once, returning to the list.
                                    if (videoItems.isEmpty()) mActivity.back();
                                    mActivity.back();
                                    Fusion.syncForceTTS(mActivity.getString(R.string.deleted_successfull));
                                }
                            }
                        });
                        break;
                    case 3:
                        // Opening the folder first tries one file-manager package and then a
                        // second package with the same action. If neither can be started, the user
                        // is offered a download of the second package.
                        try {
                            Intent intent = new Intent("com.elvator.filemanager.action.opendir");
                            intent.setPackage("com.elvator.filemanager");
                            intent.putExtra("path", file.getAbsolutePath());
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Intent intent = new Intent("com.elvator.filemanager.action.opendir");
                                intent.setPackage("com.elvator.toolbox.kc");
                                intent.putExtra("path", file.getAbsolutePath());
                                mActivity.startActivity(intent);
                            } catch (Exception ee) {
                                ConfirmDialog.open(mActivity, mActivity.getString(R.string.to_open_the_file_pa),
                                        mActivity.getString(R.string.install), confirmOrNot -> {
                                    if (confirmOrNot) {
                                        DownloadTask.startDownload(mActivity, "com.elvator.toolbox.kc", mActivity.getString(R.string.point_toolbox));
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Enters a lazily loaded list of recordings. The first fillListView creates an empty list and
     * starts a background dialog, so the first draw shows no rows. On success refreshFragment
     * refills the list; because videoItems is now non-null, no second load starts and the loaded
     * items are shown.
     */
    private void showVideoList() {
        mActivity.enter(new CommonListFragment(mActivity) {
            private List<RecordingFileItem> videoItems;

            @Override
            public void fillListView(List<ListItem> list) {
                if (videoItems==null) {
                    videoItems = new ArrayList<>();
                    AsyncTaskDialog.open(mActivity, null, mActivity.getString(R.string.get_video), new IAsyncTask(){

                        @Override
                        public Integer doInBackground(AsyncTaskDialog dialog) {
                            // Only a fixed Movies folder is searched, and only for names ending in
                            // lowercase ".mp4". listFiles returns null when the folder is missing
                            // or unreadable, which leaves the list empty.
                            File videoPath = new File("/sdcard/Movies/");
                            File[] mp4Files = videoPath.listFiles((dir, name) -> name.endsWith(".mp4"));
                            if (mp4Files!=null) {
                                for (int i=0; i<mp4Files.length; i++) {
                                    RecordingFileItem item = new RecordingFileItem(mp4Files[i]);
                                    videoItems.add(item);
                                }
                            }
                            // Items are sorted by name through compareTo. The result is -1 when no
                            // file was found and 200 otherwise.
                            Collections.sort(videoItems);
                            return videoItems.isEmpty()?-1:200;
                        }

                        @Override
                        public void onCanceled() {
                        }

                        @Override
                        public boolean onFail(int arg0) {
                            // On failure the empty list is left and the user is told there are no
                            // videos.
                            mActivity.back();
                            Fusion.syncForceTTS(mActivity.getString(R.string.no_video));
                            return true;
                        }

                        @Override
                        public boolean onSuccess() {
                            refreshFragment();
                            return true;
                        }
                    });
                }
                // On the first call this adds the still-empty list; later calls add whatever the
                // background load or a deletion has left.
                list.addAll(videoItems);
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.video_list_interfac);
            }

            @Override
            public void onDataItemClicked(ListItem listItem) {
                RecordingFileItem item = (RecordingFileItem)listItem;
                openVideo(item.file);
            }

            @Override
            public void onRightFling() {
                // The selected position indexes videoItems directly. This works because the list
                // is filled from videoItems alone and in the same order. A position of -1 means
                // nothing is selected, so the user is prompted instead.
                int idx = mActivity.mListView.getSelectedPosition();
                if (idx==-1) {
                    Fusion.syncTTS(mActivity.getString(R.string.please_select_an_it));
                } else {
                    RecordingFileItem item = videoItems.get(idx);
                    showVideoOperations(videoItems, item);
                }
            }
        });
    }

    @Override
    public void fillListView(List<ListItem> list) {
        list.add(new CommandItem(0, mActivity.getString(R.string.view_screen_recordi)));
        list.add(new CommandItem(1, mActivity.getString(R.string.sound_source), soundSource.getName()));

        {
            // A stored 1, or an absent key through the default of 1, shows as on; any other value
            // shows as off.
            boolean stopWhenScreenOffValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                    stopWhenScreenOffKey, 1) == 1;
            String switchValue = stopWhenScreenOffValue?
                    (mActivity.getString(com.elvator.support.R.string.switch_on)) :
                    (mActivity.getString(com.elvator.support.R.string.close));

            CommandItem item = new CommandItem(2, mActivity.getString(R.string.stop_recording_when),
                    switchValue);

            list.add(item);
        }

        {
            // This switch is inverted: a stored 0, which is also the default, shows as on, and any
            // other value shows as off.
            boolean enterSettingsWhenStartValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                    enterSettingsWhenStartKey, 0) == 0;
            String switchValue = enterSettingsWhenStartValue?
                    (mActivity.getString(com.elvator.support.R.string.switch_on)) :
                    (mActivity.getString(com.elvator.support.R.string.close));

            CommandItem item = new CommandItem(3, mActivity.getString(R.string.start_recording_dir),
                    switchValue);

            list.add(item);
        }

        if (this.showStartRecordingItem) {
            list.add(new CommandItem(5, mActivity.getString(R.string.start_recording)));
        }
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        // Keys map to the same ids as the displayed rows, so enterSetting on S5542 to S5545
        // behaves like clicking rows 0 to 3. These rows are built separately from fillListView's,
        // so the two must stay in step.
        map.put(SettingKey.S5542, new CommandItem(0, mActivity.getString(R.string.view_screen_recordi)));

        map.put(SettingKey.S5543, new CommandItem(1, mActivity.getString(R.string.sound_source), soundSource.getName()));

        {
            boolean stopWhenScreenOffValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                    stopWhenScreenOffKey, 1) == 1;
            String switchValue = stopWhenScreenOffValue?
                    (mActivity.getString(com.elvator.support.R.string.switch_on)) :
                    (mActivity.getString(com.elvator.support.R.string.close));

            map.put(SettingKey.S5544, new CommandItem(2, mActivity.getString(R.string.stop_recording_when),
                    switchValue));
        }

        {
            boolean enterSettingsWhenStartValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                    enterSettingsWhenStartKey, 0) == 0;
            String switchValue = enterSettingsWhenStartValue?
                    (mActivity.getString(com.elvator.support.R.string.switch_on)) :
                    (mActivity.getString(com.elvator.support.R.string.close));

            map.put(SettingKey.S5545, new CommandItem(3, mActivity.getString(R.string.start_recording_dir),
                    switchValue));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.screen_recording_se);
    }

    /**
     * Initialized from saved settings when the fragment is built and replaced by the sound-source
     * picker; row fills read it to show the current source name.
     */
    private ScreenRecordAudioSource soundSource = ScreenRecordAudioSource.fromSettings();

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                showVideoList();
                break;
            case 1:
                // Passing a handler makes OptionListFragment hand back the chosen option instead
                // of saving it itself. The handler casts the option back to
                // ScreenRecordAudioSource, keeps it for the row description and saves it.
                mActivity.enter(new OptionListFragment(mActivity, ScreenRecordAudioSource.values(),
                        mActivity.getString(R.string.sound_source_interf), (source) -> {
                    soundSource = (ScreenRecordAudioSource) source;
                    soundSource.save();
                }));
                break;
            case 2: {
                // Toggles by writing 1 minus the current value, so a current 1 (on) writes 0. The
                // row text and the spoken confirmation are based on the old value, so an old value
                // of 0 means the switch is now on.
                int stopWhenScreenOffValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                        stopWhenScreenOffKey, 1);
                PermissionHelper.putSystemSetting(mActivity, stopWhenScreenOffKey, 1 - stopWhenScreenOffValue);

                item.cmdDes = stopWhenScreenOffValue==0?
                        (mActivity.getString(com.elvator.support.R.string.switch_on))
                        :(mActivity.getString(com.elvator.support.R.string.close));
                Fusion.syncForceTTS(mActivity.getString(stopWhenScreenOffValue==0?com.elvator.support.R.string.value_switch_on:com.elvator.support.R.string.value_switch_off));
                refreshModel();
                break;
            }
            case 3: {
                // Same toggle, but with the inverted meaning used when filling: an old 1 writes 0,
                // which reads as on, so the row text and speech say on when the old value was 1.
                int enterSettingsWhenStartValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                        enterSettingsWhenStartKey, 0);
                PermissionHelper.putSystemSetting(mActivity, enterSettingsWhenStartKey, 1 - enterSettingsWhenStartValue);

                item.cmdDes = enterSettingsWhenStartValue==1?
                        (mActivity.getString(com.elvator.support.R.string.switch_on))
                        :(mActivity.getString(com.elvator.support.R.string.close));
                Fusion.syncForceTTS(mActivity.getString(enterSettingsWhenStartValue==1?com.elvator.support.R.string.value_switch_on:com.elvator.support.R.string.value_switch_off));
                refreshModel();
                break;
            }
            case 4: {
                // Toggles a third setting with a default of 1 and the same meaning as the
                // screen-off switch: an old 0 means it is now on.
                int showTouchPerformValue = Settings.System.getInt(PhoneApp.instance.getContentResolver(),
                        showTouchPerformKey, 1);
                PermissionHelper.putSystemSetting(mActivity, showTouchPerformKey, 1 - showTouchPerformValue);

                item.cmdDes = showTouchPerformValue==0?
                        (mActivity.getString(com.elvator.support.R.string.switch_on))
                        :(mActivity.getString(com.elvator.support.R.string.close));
                Fusion.syncForceTTS(mActivity.getString(showTouchPerformValue==0?com.elvator.support.R.string.value_switch_on:com.elvator.support.R.string.value_switch_off));
                refreshModel();
                break;
            }
            case 5: {
                // Starts the system UI recording service by explicit component, then finishes this
                // activity.
                Intent intent = new Intent("com.android.systemui.screenrecord.switch");
                intent.setClassName("com.android.systemui","com.android.systemui.screenrecord.RecordingService");
                mActivity.startService(intent);
                mActivity.finish();
                break;
            }
        }
    }
}
