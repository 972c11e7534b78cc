/*
 * Builds the sound-feedback settings screen and the theme management flows behind it. Each theme
 * is a directory under the app's external "effect_themes" folder, holding one sound file per
 * feedback event, named after that event's id. The bundled themes use the directory names 0, 1 and
 * 2, and each also keeps a .dmet archive copy beside its directory for restoring. show() unpacks
 * the bundled themes before the list is entered; each row then enters a nested fragment or starts
 * a child activity, whose result returns through onActivityResult by request code (42 volume, 44
 * import, 43 sound file inside the picker). The enable flag, volume and current theme live in
 * Config, and one static MediaPlayer serves every preview.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.screenshott.SignatureXorCipher;
import com.elvator.settings.SelectorWidget;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.google.android.marvin.talkback.MappedFeedbackController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Top-level settings list with four rows keyed by command id: 0 toggles feedback, 1 opens the
 * theme list, 2 opens the volume selector and 3 opens the theme store; nested fragments reach back
 * into it for previews, exports and saving.
 */
public class AudioFeedbackSettings extends SettingListFragment {
    /**
     * Display names for the bundled themes, indexed by their numeric directory names 0, 1 and 2,
     * so the resource array must hold at least three entries.
     */
    private final String[] themeNames;
    /**
     * Spoken labels of the feedback events, in the same order as
     * MappedFeedbackController.FEEDBACK_NAMES. Theme creation and editing pair the two lists by
     * index, so entry i labels the event whose file id is FEEDBACK_NAMES.get(i). Reordering or
     * inserting in one list without the other mislabels every later row.
     */
    final ArrayList<String> eventNames = new ArrayList<String>() {{
        add(mActivity.getString(R.string.click));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.press_and_hold));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.tap_focus));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.list_focus));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.focusable_focus));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.cannot_focus));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.keyboard_focus));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.list_scroll));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.list_end));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.list_to_the_end));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.blank_space));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.window_change));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.gesture));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.error));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.popup_menu));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.start_recognition));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.identify_complete));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.recognition_error));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.unidentify));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.start_charging));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.charging_complete));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.desktop_switch));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.folder_open));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.folder_closed));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.screen_lock));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.screen_unlock));

        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.character_upper_scr));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.keyboard_eject));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.keyboard_down));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.voice_input_start));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.voice_input_ended));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.speech_recognition));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.end_of_speech_recog));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.back));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.character_delete));
        add(mActivity.getString(com.elvator.phoneapp.kc.R.string.message_send));

    }};

    /**
     * themeNames is read once here, so a language change shows new bundled theme names only after
     * a new instance is created.
     */
    public AudioFeedbackSettings(CommonListActivity context) {
        super(context);
        themeNames = context.getResources().getStringArray(com.elvator.phoneapp.kc.R.array.inner_effect_theme);
    }

    /**
     * Directory that holds one theme's sound files; for example, theme "0" maps to effect_themes/0
     * in the app's external files area. The directory is not created here, so callers create it
     * when needed or test it with exists().
     */
    public static File getThemeDir(Context context, String theme) {
        return new File(context.getExternalFilesDir("effect_themes"), theme);
    }

    /**
     * Strips only the last extension: "click.ogg" gives "click", "a.b.wav" gives "a.b", and a name
     * with no dot comes back unchanged. The same helper yields theme names from .dmet files and
     * event ids from sound files.
     */
    public static String getThemeName(File file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        return index == -1 ? name : name.substring(0, index);
    }

    /**
     * Unpacks each bundled theme from the asset archive effect/<id>.dmet into its theme directory,
     * then writes the archive itself as <id>.dmet beside the directory. That copy doubles as the
     * done marker: a theme whose copy exists is skipped, and the copy is written only after every
     * entry has been unpacked.
     */
    private void extractBundledThemes() {
        Context context = PhoneApp.instance;
        // Ids of the bundled themes; they must match the asset archive names and the numeric ids
        // that the list screens translate through themeNames.
        String[] themes = new String[]{"0", "1", "2"};
        for (String theme : themes) {
            File file = getThemeFile(context, theme);
            if (!file.exists()) {
                File dir = getThemeDir(context, theme);
                // mkdir creates only the last level; the effect_themes parent comes from
                // getExternalFilesDir, which creates it.
                dir.mkdir();
                InputStream inputStream = null;
                OutputStream outputStream = null;
                ZipInputStream stream = null;
                try {
                    // 从apk打开一个ZipInputStream，读取的东西就是zip文件
                    stream = new ZipInputStream(context.getAssets().open("effect/" + theme + ".dmet"));
                    // 得到一个文件入口
                    ZipEntry entry;
                    // 开始读取zip展开文件
                    while ((entry = stream.getNextEntry()) != null) {
                        // Directory entries are skipped, so files are written flat by entry name
                        // into the theme directory.
                        if (entry.isDirectory()) {
                            continue;
                        }
                        String filename = entry.getName();
                        File tagFile = new File(dir, filename);
                        // Each entry gets its own stream, which is closed and cleared before the
                        // next entry, so the finally block only closes a stream that is still open
                        // after an error.
                        outputStream = new FileOutputStream(tagFile);
                        byte[] bytes = new byte[8 * 1024];
                        int read;
                        // ZipInputStream.read returns -1 at the end of the current entry, which
                        // ends this loop; getNextEntry then moves on to the next entry.
                        while ((read = stream.read(bytes)) > 0) {
                            outputStream.write(bytes, 0, read);
                        }
                        outputStream.close();
                        outputStream = null;
                    }
                    // 另存一份原始主题包，供恢复默认使用
                    inputStream = context.getAssets().open("effect/" + theme + ".dmet");
                    // Besides serving restore-default, the existence of this file is what makes
                    // the restore row appear in ThemeActionFragment and what makes later calls
                    // skip this theme.
                    outputStream = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    int read;
                    while ((read = inputStream.read(bytes)) > 0) {
                        outputStream.write(bytes, 0, read);
                    }
                    outputStream.flush();
                    inputStream.close();
                    inputStream = null;
                    outputStream.close();
                    outputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes whichever output or zip stream an exception left open, printing any
                    // error from the close itself.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the volume as a float; the screen shows it multiplied by ten, so 0.5 appears as 5.
     */
    public static void setEffectVolume(float value) {
        Config.getInstance().PFloat("sound_feedback_volume", value);
    }

    /**
     * Stops and releases the shared player if one exists, then clears both static fields; with
     * nothing playing, it only clears them.
     */
    public static void stopPreview() {
        previewPath = null;
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume captured just before the volume selector opens, so that a cancel can put it back.
     */
    private float savedVolume;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 42 comes from the volume selector started in onCmdItemClicked.
        if (requestCode == 42) {
            // Selector
            if (resultCode != Activity.RESULT_OK) {
                // Any result other than OK writes back the saved value, so the stored volume ends
                // up as it was before the selector opened.
                setEffectVolume(savedVolume);
            } else {
                // On OK only a confirmation is spoken and the list refreshed; fillListView reads
                // the new value back from Config.
                Fusion.syncTTS(mActivity.getString(com.elvator.phoneapp.kc.R.string.set_successfully));
                refreshFragment();
            }
        } else if (requestCode == 44) {
            // Import theme
            if (resultCode == Activity.RESULT_OK) {
                // FileExplorer returns the chosen path in the FilePathName extra.
                String filePathName = data.getStringExtra("FilePathName");
                File file = new File(filePathName);

                // Keeps only the entries whose base name is a known feedback id: an entry named
                // <id>.ogg counts when <id> is in FEEDBACK_NAMES, while folders, dotless names and
                // other files are ignored. Only the count is used later, as proof that the archive
                // holds at least one usable sound.
                List<ZipEntry> entries = new ArrayList<>();
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(file);
                    Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                    while (enumeration.hasMoreElements()) {
                        ZipEntry entry = enumeration.nextElement();
                        if (entry.isDirectory()) {
                            continue;
                        }
                        String name = entry.getName();
                        int dotIndex = name.lastIndexOf('.');
                        if (dotIndex == -1) {
                            continue;
                        }
                        name = name.substring(0, dotIndex);
                        if (MappedFeedbackController.FEEDBACK_NAMES.contains(name)) {
                            entries.add(entry);
                        }
                    }
                } catch (IOException e) {
                    // An unreadable or non-zip file is only printed; entries stays empty, and the
                    // invalid-file message below is spoken instead.
                    e.printStackTrace();
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (entries.size() > 0) {
                    // The theme takes the archive's file name without its extension; for example,
                    // Rain.dmet becomes Rain.
                    String name = getThemeName(file);
                    // An existing directory with that name is overwritten only after the user
                    // confirms the dialog; declining leaves the existing theme untouched.
                    if (!themeExists(mActivity, name)) {
                        importTheme(mActivity, file, name);
                    } else {
                        ConfirmDialog.open(mActivity,
                                mActivity.getString(com.elvator.phoneapp.kc.R.string.a_topic_with_the_sa),
                                mActivity.getString(com.elvator.phoneapp.kc.R.string.overwrite),
                                b -> {
                                    if (b) {
                                        importTheme(mActivity, file, name);
                                    }
                                });
                    }
                } else {
                    Fusion.syncForceTTS(mActivity.getString(com.elvator.phoneapp.kc.R.string.invalid_file));
                }
            }
        }
    }

    /**
     * Runs loadThemeFile on the feedback controller under a progress dialog and reports 200 or -1
     * as the result code. None of the callbacks refreshes this list.
     */
    private void importTheme(Activity activity,
            File file,
            String name) {
        AsyncTaskDialog.open(activity,
                null,
                mActivity.getString(com.elvator.phoneapp.kc.R.string.importing),
                new IAsyncTask() {
                    @Override
                    public Integer doInBackground(AsyncTaskDialog self) {
                        return PhoneApp.getFeedbackController().loadThemeFile(file, name) ? 200 : -1;
                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public boolean onSuccess() {
                        return false;
                    }

                    @Override
                    public boolean onFail(int result) {
                        return false;
                    }
                });
    }

    /**
     * Opens a sound picker whose result goes to callback.onRefreshRequest: a File for a chosen
     * sound, or null for none. Rows use command id 2 for none, 0 for browsing files and 1 for each
     * theme directory.
     */
    void chooseSoundFile(final CommonListActivity activity, CommonListFragment.RefreshRequestHandler callback) {
        activity.enter(new CommonListFragment(activity, callback) {
            @Override
            public void fillListView(List<ListItem> list) {
                list.add(new CommandItem(2, mActivity.getString(com.elvator.phoneapp.kc.R.string.none)));// none
                CommandItem item = new CommandItem(0, mActivity.getString(com.elvator.phoneapp.kc.R.string.select_from_file));
                list.add(item);
                // Only directories count as themes, so the .dmet copies and the preview temp file
                // are not listed; listFiles returns null when the folder cannot be read, hence the
                // check.
                File[] listFiles = mActivity.getExternalFilesDir("effect_themes").listFiles(file -> file.isDirectory());
                if (listFiles != null) {
                    for (File listFile : listFiles) {
                        list.add(new CommandItem(1, getThemeName(listFile)));
                    }
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(com.elvator.phoneapp.kc.R.string.sound_selection_int);
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                switch (cmdItem.cmdStrId) {
                    case 0:
                        ConfigManager.getInstance().speak(mActivity.getString(R.string.enter));
                        Intent intent = new Intent(mActivity, com.elvator.common.FileExplorer.class);
                        intent.putExtra("InvokeType", 1);
                        // The file browser reports to this picker's own onActivityResult under
                        // request 43, not to the settings fragment.
                        mActivity.startActivityForResult(intent, 43);
                        break;
                    case 1:
                        String theme = cmdItem.cmdStr;
                        // Lists every file of the chosen theme in whatever order listFiles returns
                        // them; each row previews its sound when it is spoken.
                        File[] files = getThemeDir(mActivity, theme).listFiles();

                        mActivity.enter(new CommonListFragment(mActivity, callback) {
                            @Override
                            public void fillListView(List<ListItem> list) {
                                for (int i = 0; i < files.length; i++) {
                                    File file = files[i];
                                    list.add(new EffectFileItem(file));
                                }
                            }

                            @Override
                            public String getPromptText() {
                                return mActivity.getString(com.elvator.phoneapp.kc.R.string.sound_selection_int);
                            }

                            @Override
                            public void onDataItemClicked(ListItem item) {
                                // The looping preview is stopped before the file is reported,
                                // because nothing else ends it once this list closes.
                                stopPreview();
                                EffectFileItem fileItem = (EffectFileItem) item;
                                callback.onRefreshRequest(fileItem.file);
                                // A level count of 2 matches the two lists entered on the way
                                // here, the picker and this file list, so control returns to the
                                // caller's list.
                                mActivity.notifyBackToPreviousLevel(mActivity, 2);
                            }
                        });
                        break;
                    case 2:
                        // Null tells the caller the event should have no sound.
                        callback.onRefreshRequest(null);
                        mActivity.back();
                        break;
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only an OK result passes a file back and leaves the picker; after a cancelled
                // browse, the picker stays open.
                if (requestCode == 43) {
                    // file selection
                    if (resultCode == Activity.RESULT_OK) {
                        String filePathName = data.getStringExtra("FilePathName");
                        callback.onRefreshRequest(new File(filePathName));
                        mActivity.back();
                    }
                }
            }
        });
    }

    /**
     * Path of a theme's archive copy, effect_themes/<theme>.dmet, beside its directory. Bundled
     * themes get one from extractBundledThemes, and its existence enables restore-default.
     */
    public static File getThemeFile(Context context, String theme) {
        return new File(context.getExternalFilesDir("effect_themes"), theme + ".dmet");
    }

    /**
     * Reads the theme id from Config and falls back to bundled theme "0" when its directory no
     * longer exists, for example after the stored theme was deleted. The stored value itself is
     * left unchanged.
     */
    public static String getCurrentTheme() {
        Config config = Config.getInstance();
        String id = config.GString("sound_feedback_theme", "0");
        if (!themeExists(PhoneApp.instance, id)) {
            id = "0";
        }
        return id;
    }

    /**
     * Maps every file of the theme directory by base name, so click.ogg is stored under "click",
     * the same ids ThemeEditFragment looks up; then it enters the editor.
     */
    void openThemeEditor(CommonListActivity activity,
            String themeName) {
        Map<String, File> themeFiles = new HashMap<>();
        File themeDir = getThemeDir(activity, themeName);
        // The filter serves only to visit each entry: returning false keeps the result empty, and
        // the result is discarded. When two files share a base name, the one visited last wins.
        themeDir.listFiles(file -> {
            themeFiles.put(getThemeName(file), file);
            return false;
        });
        activity.enter(new ThemeEditFragment(this, activity, themeFiles, themeName));
    }

    /**
     * Opens the content viewer with built-in help text taken from a literal rather than a string
     * resource, so it does not follow the app language.
     */
    private void showHelp(CommonListActivity activity) {
        ContentDetailEditor.startFromContent(activity,
                "1、音效主题，通过星语设置/读屏设置/提示设置/音效主题进入。此处用于设置星语安卓操作时的事件音效；\n" +
                        "\n" +
                        "2、音效主题界面，包括：\n" +
                        "音效反馈开关，用于打开或关闭音效反馈；\n" +
                        "主题模式，用于选择要使用的音效主题，以及对主题进行编辑、分享、导出、删除等管理；\n" +
                        "音效音量，用于设置音效的播放音量大小，最小为1，最大为10；\n" +
                        "主题商店，用于下载官方发布的音效主题包；\n" +
                        "主题导入，用于导入自己制作或其他人分享的音效主题包；\n" +
                        "\n" +
                        "3、主题模式，您可以通过主题模式，选择一个音效主题。具体操作方法为，从星语设置/读屏设置/提示设置/音效主题下，选择主题模式进入，此处列出了读屏默认以及您自己从主题商店下载的音效主题，或您自己创建的主题，选择一个主题点击，即可将该主题设为当前音效主题。目前，读屏默认总共有三套主题，分别为经典版、现代版和柔和版。您还可以从主题商店下载更多的主题；\n" +
                        "\n" +
                        "4、在主题模式列表中，触摸一个主题右滑，可弹出主题操作菜单。包括：\n" +
                        "启用，将该主题设为当前主题；\n" +
                        "编辑，重新选择所选主题的事件音效；\n" +
                        "恢复默认，将该主题恢复至初始状态；\n" +
                        "导出，将该主题打包存储至手机根目录下的星语音效目录；\n" +
                        "删除，删除所选主题（软件自带主题不可见）；\n" +
                        "分享，将该主题分享给好友（软件自带主题不可见）；\n" +
                        "\n" +
                        "5、主题编辑，选择一个主题，右滑弹出菜单，点击编辑，即可进入编辑界面。该界面为一个列表界面，在这里首先列出了可以设置音效的事件。目前，可选择的事件总共有21个，包括：\n" +
                        "点击，长按，可点击焦点，列表焦点，可聚焦焦点，不可聚焦焦点，键盘焦点，列表滚动，列表到头，列表到尾，空白区域，窗口改变，手势，出错，弹出菜单，开始识别，识别完成，识别出错，取消识别，开始充电，充电完成。\n" +
                        "选择一个事件点击，进入音效选择界面，可从已有主题中选择，直接点击对应主题名称，进入音效列表界面，选择一个具体的音效，点击即可生效。例如，您可以点击现代版，然后选择一个现代版的音效，作为所选事件的对应音效。\n" +
                        "也可从文件选择，点击屏幕上方的从文件选择，进入文件浏览界面，选择一个音效文件即可。\n" +
                        "选择为无，则表示对应事件不再播放音效；\n" +
                        "\n" +
                        "6、音效导出，选择一个主题，在右滑弹出的菜单中选择导出，即可将音效主题打包导出到手机。存储位置为，手机存储根目录下的星语音效目录。也可直接从文件管理器选择一个已经导出，或好友分享的音效主题，双击执行导入；\n" +
                        "\n" +
                        "7、音效导入，在音效主题界面，选择主题导入，进入文件浏览，可从存储卡中选择已经导出，或来自其他人分享的音效主题。导入之前，如果该名称已经存在你的主题列表中，会收到对话框询问是否覆盖；\n" +
                        "\n" +
                        "8、主题分享，选择一个主题，在右滑弹出的菜单中选择分享，即可将音效通过qq、微信等分享给您的好友。您的好友将收到一个后缀名为dmet的音效文件，按前文主题导入的方法，即可将收到的主题导入到自己的主题列表，并自动设置为当前主题；\n" +
                        "\n" +
                        "9、创建主题，从主题模式界面选择创建主题，进入主题选择界面。首先该界面列出了所有可选事件，选择一个事件，点击后进入音效选择，您可以从现有的主题中选择，也可以从文件选择，操作和编辑主题一致。选择完毕后右滑，为主题命名后即可被成功保存至主题模式中；\n" +
                        "\n" +
                        "10、主题商店，从音效主题设置主界面，选择主题商店，可在此查看所有已经发布到商店的主题。选择一个主题，点击即可下载该主题，并设置为手机的当前主题。",
                "");
    }

    /**
     * Bundled themes are unpacked first, synchronously on the calling thread, so the theme list
     * and getCurrentTheme find their directories once the screen is shown.
     */
    public void show(CommonListActivity activity) {
        extractBundledThemes();
        activity.enter(this);
    }

    @Override
    public void fillListView(List<ListItem> list) {
        String verboseString = mActivity.getString(com.elvator.phoneapp.kc.R.string.audio_feedback);
        // With no stored value the switch reads as on, matching the default in isFeedbackEnabled.
        String verboseSub = isFeedbackEnabled() ? mActivity.getString(R.string.switch_on) : mActivity.getString(R.string.close);
        list.add(new CommandItem(0, verboseString, verboseSub));
        String currentTheme = getCurrentTheme();
        // Pattern.matches requires the whole string to match, so only "0", "1" or "2" pass; these
        // bundled ids show their localized name, so "1" shows themeNames[1], and every other theme
        // shows its directory name.
        if (Pattern.matches("^0|1|2$", currentTheme)) {
            currentTheme = themeNames[Integer.valueOf(currentTheme)];
        }

        String keyString = mActivity.getString(com.elvator.phoneapp.kc.R.string.theme_mode);
        list.add(new CommandItem(1, keyString, currentTheme));

        String volumeString = mActivity.getString(com.elvator.phoneapp.kc.R.string.sound_volume);
        // The float volume is shown as an integer step: 0.5 becomes 5 and the default 1 becomes
        // 10, and the cast truncates rather than rounds.
        String volumeSub = String.valueOf((int) (getEffectVolume() * 10));
        list.add(new CommandItem(2, volumeString, volumeSub));

        String hMBString = mActivity.getString(com.elvator.phoneapp.kc.R.string.theme_store);
        list.add(new CommandItem(3, hMBString));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(com.elvator.phoneapp.kc.R.string.audio_theme_interfa);
    }

    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        switch (cmdItem.cmdStrId) {
            case 0:
                // Key and default here match isFeedbackEnabled, so the toggle and the displayed
                // state refer to the same setting.
                SettingsHelper.toggleSwitchItem("sound_feedback_enable", true, this, cmdItem);
                break;
            case 1:
                showThemeList(mActivity);
                break;
            case 2:
                // Saved before the selector opens, so onActivityResult can restore it on cancel.
                savedVolume = getEffectVolume();
                Intent intent = new Intent(mActivity, SelectorWidget.class);
                intent.putExtra("NextValueWithLimit", true);
                intent.putExtra("specialForEffectVolume", true);
                intent.putExtra("Selectors", 1);
                // The selector offers steps 1 to 10 and starts at the current volume times ten, so
                // 0.3 starts at 3; the result comes back as request 42.
                intent.putExtra("StartValue1", 1);
                intent.putExtra("EndValue1", 10);
                intent.putExtra("CurrentValue1", (int) (getEffectVolume() * 10));
                intent.putExtra("CounterPrompt1", mActivity.getString(com.elvator.phoneapp.kc.R.string.please_set_the_soun));
                mActivity.startActivityForResult(intent, 42);
                break;
            case 3:
                showThemeStore(mActivity);
                break;
            case 4:
                ConfigManager.getInstance().speak(mActivity.getString(R.string.enter));
                Intent intent2 = new Intent(mActivity, FileExplorer.class);
                intent2.putExtra("InvokeType", 3);
                intent2.putExtra("Suffix", ".dmet");
                mActivity.startActivityForResult(intent2, 44);
                break;
            case 5:
                showHelp(mActivity);
                break;
        }
    }

    private void showThemeStore(final CommonListActivity activity) {
        activity.enter(new ThemeStoreFragment(this, activity));
    }

    /**
     * Fills the same four rows as fillListView, keyed by SettingKey S110 to S113; change the two
     * methods together so labels and command ids stay in step.
     */
    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> list) {
        SettingKey verboseEntry = SettingKey.S110;
        String verboseString = mActivity.getString(com.elvator.phoneapp.kc.R.string.audio_feedback);
        String verboseSub = isFeedbackEnabled() ? mActivity.getString(R.string.switch_on) : mActivity.getString(R.string.close);
        list.put(verboseEntry, new CommandItem(0, verboseString, verboseSub));
        String currentTheme = getCurrentTheme();
        if (Pattern.matches("^0|1|2$", currentTheme)) {
            currentTheme = themeNames[Integer.valueOf(currentTheme)];
        }

        SettingKey keyEntry = SettingKey.S111;
        String keyString = mActivity.getString(com.elvator.phoneapp.kc.R.string.theme_mode);
        list.put(keyEntry, new CommandItem(1, keyString, currentTheme));

        SettingKey volumeEntry = SettingKey.S112;
        String volumeString = mActivity.getString(com.elvator.phoneapp.kc.R.string.sound_volume);
        String volumeSub = String.valueOf((int) (getEffectVolume() * 10));
        list.put(volumeEntry, new CommandItem(2, volumeString, volumeSub));

        SettingKey hMBEntry = SettingKey.S113;
        String hMBString = mActivity.getString(com.elvator.phoneapp.kc.R.string.theme_store);
        list.put(hMBEntry, new CommandItem(3, hMBString));
    }

    /**
     * The default of 1 is the top of the 1-to-10 scale shown on screen.
     */
    public static float getEffectVolume() {
        Config config = Config.getInstance();
        float volume = config.GFloat("sound_feedback_volume", 1);
        return volume;
    }

    private static String previewPath;
    /**
     * One player shared by every preview; being static, it lets EffectFileItem and the editor rows
     * start and stop it without a fragment reference.
     */
    private static MediaPlayer player;

    /**
     * Entry point for list rows; the preview loops until stopPreview is called.
     */
    static void playPreview(String previewPath) {
        startPreview(previewPath);
    }

    /**
     * Stops any earlier preview, then plays the file in a loop if it exists. Files inside
     * effect_themes are stored in converted form, so they are first run through
     * SignatureXorCipher.xorCopyFile into a temp file, while files elsewhere play as they are. Any
     * failure is printed and leaves nothing playing.
     */
    private static void startPreview(String path) {
        if (TextUtils.equals(path, previewPath)) {
            return;
        }
        try {
            stopPreview();
            File file = new File(path);
            if (file.exists()) {
                // 主题目录中的音效需先转换到临时文件再播放
                Context context = PhoneApp.instance;
                if (path.startsWith(context.getExternalFilesDir("effect_themes").getAbsolutePath())) {
                    // Every preview reuses the same temp name, which works because stopPreview
                    // above releases the previous player before the file is rewritten.
                    File tempFile = new File(context.getExternalFilesDir("effect_themes"), "effect.aud");
                    SignatureXorCipher.xorCopyFile(file, tempFile);
                    file = tempFile;
                }
                player = MediaPlayer.create(PhoneApp.instance, Uri.fromFile(file));
                // Looping keeps the sound repeating while its row has focus, until another row or
                // a pick calls stopPreview.
                player.setLooping(true);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every theme directory followed by a create-theme row. Bundled themes carry their
     * numeric id as command id with a localized label, user themes carry -1 and their directory
     * name, and -2 marks the create row. Click and right fling map rows back to directory names by
     * the same rule.
     */
    private void showThemeList(CommonListActivity activity) {
        activity.enter(new CommonListFragment(activity) {

            @Override
            public void fillListView(List<ListItem> list) {
                // Only directories are themes, so the .dmet copies and the preview temp file are
                // skipped.
                File[] dirs = activity.getExternalFilesDir("effect_themes").listFiles(file -> file.isDirectory());
                if (dirs != null) {
                    for (File dir : dirs) {
                        CommandItem commandItem;
                        String id = dir.getName();
                        if (Pattern.matches("^0|1|2$", id)) {
                            int i = Integer.valueOf(id);
                            commandItem = new CommandItem(i,
                                    themeNames[i],
                                    isCurrentTheme(id) ? mActivity.getString(com.elvator.phoneapp.kc.R.string.current_topic) : null);
                        } else {
                            commandItem = new CommandItem(-1,
                                    dir.getName(),
                                    isCurrentTheme(id) ? mActivity.getString(com.elvator.phoneapp.kc.R.string.current_topic) : null);
                        }
                        list.add(commandItem);
                    }
                }
                // The create row is always appended last, even when no theme directory could be
                // read.
                list.add(new CommandItem(-2, mActivity.getString(com.elvator.phoneapp.kc.R.string.create_theme)));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(com.elvator.phoneapp.kc.R.string.topic_mode_list_int);
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                if (item.cmdStrId == -2) {
                    createTheme(mActivity);
                } else {
                    String themeName;
                    // Command ids 0 to 2 are bundled themes whose directory name is the number
                    // itself; for other rows, the label is the directory name.
                    if (item.cmdStrId >= 0 && item.cmdStrId <= 2) {
                        themeName = String.valueOf(item.cmdStrId);
                    } else {
                        themeName = item.cmdStr;
                    }
                    // Clicking the current theme does nothing; any other theme is loaded by the
                    // controller in the background.
                    if (!isCurrentTheme(themeName)) {
                        AsyncTaskDialog.open(mActivity,
                                mActivity.getString(com.elvator.phoneapp.kc.R.string.sound_theme),
                                mActivity.getString(com.elvator.phoneapp.kc.R.string.switch_onoff),
                                new IAsyncTask() {
                                    @Override
                                    public Integer doInBackground(AsyncTaskDialog self) {
                                        // The controller's boolean becomes 200 or -1, and only 200
                                        // leads to onSuccess, which redraws the current-theme
                                        // marks.
                                        return PhoneApp.getFeedbackController().loadAuditories(themeName) ? 200 : -1;
                                    }

                                    @Override
                                    public void onCanceled() {

                                    }

                                    @Override
                                    public boolean onSuccess() {
                                        refreshFragment();
                                        return false;
                                    }

                                    @Override
                                    public boolean onFail(int result) {
                                        return false;
                                    }
                                });
                    }
                }
            }

            // A right fling opens the action menu for the selected theme row; the create row is
            // ignored, and with no selection a prompt is spoken.
            @Override
            public void onRightFling() {
                ListItem listItem = activity.mListView.getSelectedListItem();
                if (listItem == null) {
                    Fusion.syncTTS(mActivity.getString(com.elvator.phoneapp.kc.R.string.please_select_an_op));
                    return;
                }
                CommandItem item = (CommandItem) listItem;
                if (item.cmdStrId == -2) {
                    return;
                }
                // 内置主题的条目显示的是主题名称，目录名为其编号
                String name;
                if (item.cmdStrId >= 0 && item.cmdStrId <= 2) {
                    name = String.valueOf(item.cmdStrId);
                } else {
                    name = item.cmdStr;
                }
                openThemeActionMenu(mActivity, name);
            }
        });
    }

    /**
     * Zips every file of a theme directory flat into an archive ending in <fileName>.dmet under
     * the external storage root, then either shares it or announces success. Any exception in the
     * background step yields -1.
     */
    final void exportTheme(CommonListActivity activity, String themeName, String fileName, boolean share) {
        AsyncTaskDialog.open(activity, null, mActivity.getString(com.elvator.phoneapp.kc.R.string.export), new IAsyncTask() {
            private File exportFile;

            {
                // The path is built once when the task is created, so onSuccess shares exactly the
                // file that doInBackground wrote.
                exportFile = new File(Environment.getExternalStorageDirectory(),
                        mActivity.getString(com.elvator.phoneapp.kc.R.string.pointing_sound) + fileName + ".dmet");
            }

            @Override
            public Integer doInBackground(AsyncTaskDialog self) {
                try {
                    // mkdir creates only one missing level above the file; an existing export of
                    // the same name is kept by createNewFile and then truncated by the stream
                    // below.
                    exportFile.getParentFile().mkdir();
                    exportFile.createNewFile();
                    File themeDir = getThemeDir(activity, themeName);
                    File[] fileList = themeDir.listFiles();

                    ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(exportFile));

                    for (File f : fileList) {
                        // Entries carry bare file names, giving the flat layout that import and
                        // extractBundledThemes read back.
                        ZipEntry entry = new ZipEntry(f.getName());
                        FileInputStream fis = new FileInputStream(f);
                        zipOut.putNextEntry(entry);

                        int count;
                        byte[] buffer = new byte[4096];
                        while ((count = fis.read(buffer)) > 0) {
                            zipOut.write(buffer, 0, count);
                        }
                        zipOut.closeEntry();
                        fis.close();
                    }
                    zipOut.flush();
                    zipOut.close();
                    return 200;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public boolean onSuccess() {
                // Sharing hands the archive to other apps through a FileProvider URI whose
                // authority is the package name plus ".fileprovider", which must match the
                // provider declared for the app.
                if (share) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*"); //此处可发送多种文件
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider",
                            exportFile));
                    try {
                        // For one specific device name the send intent is started directly; every
                        // other device goes through the system chooser.
                        if (CommonUtils.getDeviceName().equals("GiONEE_W900_GiONEE")) {
                            activity.startActivity(intent);
                        } else {
                            intent = Intent.createChooser(intent, "Share");
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A plain export announces success and leaves the action menu.
                    Fusion.syncForceTTS(mActivity.getString(com.elvator.phoneapp.kc.R.string.effect_exported_successful));
                    activity.back();
                }

                return true;
            }

            @Override
            public boolean onFail(int result) {
                return false;
            }
        });
    }

    /**
     * Builds a new theme from scratch. editedFiles maps each event id to its chosen file, or to
     * null for an event explicitly set to none, and nothing is written to disk until the user
     * names and saves the theme.
     */
    private void createTheme(CommonListActivity activity) {
        activity.enter(new CommonListFragment(activity) {
            // Held by the fragment, so the choices survive the trips into the sound picker and
            // back.
            final Map<String, File> editedFiles = new HashMap<>();

            @Override
            public void fillListView(List<ListItem> list) {
                stopPreview();
                // Row i uses eventNames.get(i) as its label and FEEDBACK_NAMES.get(i) as its id,
                // so both lists must share one order.
                for (int i = 0; i < eventNames.size(); i++) {
                    String soundName = eventNames.get(i);
                    String soundId = MappedFeedbackController.FEEDBACK_NAMES.get(i);
                    File file = editedFiles.get(soundId);
                    // The subtitle is the chosen file's name, or "none" both when nothing was
                    // picked yet and when none was picked.
                    CommandItem item = new CommandItem(i, soundName,
                            file != null ? editedFiles.get(soundId).getName() :
                                    mActivity.getString(com.elvator.phoneapp.kc.R.string.none)) {
                        // Speaking a row previews its chosen sound or stops the running preview,
                        // so focus alone plays the sound.
                        protected String getSpeakString() {
                            if (file != null) {
                                playPreview(file.getAbsolutePath());
                            } else {
                                stopPreview();
                            }
                            return super.getSpeakString();
                        }
                    };
                    list.add(item);
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(com.elvator.phoneapp.kc.R.string.topic_editing_inter);
            }

            // With unsaved choices, the back press opens a dialog: yes runs the save flow through
            // onRightFling, and no drops the choices and leaves. The method returns true exactly
            // when that dialog was opened.
            @Override
            public boolean isBackConfirm() {
                if (!editedFiles.isEmpty()) {
                    ConfirmDialog.open(mActivity,
                            mActivity.getString(com.elvator.phoneapp.kc.R.string.you_have_not_saved),
                            b -> {
                                if (b) {
                                    onRightFling();
                                } else {
                                    editedFiles.clear();
                                    mActivity.back();
                                }
                            });
                }
                return !editedFiles.isEmpty();
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                stopPreview();
                String soundId = MappedFeedbackController.FEEDBACK_NAMES.get(cmdItem.cmdStrId);
                // The picker reports a file or null and both are stored, so choosing none still
                // counts as an unsaved change; any running preview is stopped first.
                chooseSoundFile(mActivity, o -> {
                    File soundFile = (File) o;
                    editedFiles.put(soundId, soundFile);
                });
            }

            @Override
            public void onRightFling() {
                stopPreview();
                // Saving needs at least one entry, and an entry set to none counts.
                if (editedFiles.isEmpty()) {
                    Fusion.syncTTS(mActivity.getString(com.elvator.phoneapp.kc.R.string.you_have_not_set_an));
                    return;
                }
                // The name must be a single line of at most 32 characters, not empty and not the
                // name of an existing theme directory; an accepted name goes to saveTheme with the
                // current choices.
                InputDialog.openInput(this, mActivity.getString(com.elvator.phoneapp.kc.R.string.please_enter_a_soun),
                        null, 1,
                        new Validator() {
                            @Override
                            public int getMaxLength() {
                                return 32;
                            }

                            @Override
                            public boolean isMultiLine() {
                                return false;
                            }

                            @Override
                            public String isValid(String content) {
                                if (Fusion.isEmpty(content)) {
                                    return mActivity.getString(com.elvator.phoneapp.kc.R.string.input_cannot_be_emp_1);
                                }
                                // A name is accepted only when no directory of that name exists;
                                // an existing name gets the already-exists message instead of an
                                // overwrite prompt.
                                if (!themeExists(mActivity, content)) {
                                    return null;
                                }
                                return mActivity.getString(com.elvator.phoneapp.kc.R.string.sound_theme_name_al);
                            }

                            public String getLimitString() {
                                return mActivity.getString(com.elvator.phoneapp.kc.R.string.input_cannot_be_emp_1);
                            }
                        }, result -> {
                            saveTheme(mActivity, editedFiles, result);
                    }
                );
            }
        });
    }

    /**
     * Writes a theme directory from event-id to file pairs. The directory is deleted and
     * recreated, each non-null source is stored as <event id><source extension>, and the
     * controller then loads the theme by name. Events mapped to null get no file.
     */
    private void saveTheme(CommonListActivity activity,
            Map<String, File> files,
            String themeName) {
        AsyncTaskDialog.open(activity,
                null,
                mActivity.getString(com.elvator.phoneapp.kc.R.string.save),
                new IAsyncTask() {
                    @Override
                    public Integer doInBackground(AsyncTaskDialog self) {
                        File themeDir = getThemeDir(activity, themeName);
                        AppUtils.deleteRecursively(themeDir);
                        themeDir.mkdir();
                        Iterator<Map.Entry<String, File>> it = files.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, File> entry = it.next();
                            String name = entry.getKey();
                            File source = entry.getValue();
                            if (source != null) {
                                String fileName = source.getName();
                                // For example, source beep.wav for event id x gives x.wav; the
                                // extension keeps its dot.
                                String extName = fileName.substring(fileName.lastIndexOf("."));
                                File dest = new File(themeDir, name + extName);
                                String builtInDir = PhoneApp.instance.getExternalFilesDir("effect_themes").getAbsolutePath();
                                // Files already inside effect_themes are stored in converted form,
                                // so they are copied byte for byte; any other source is converted
                                // with xorCopyFile, the same form that startPreview converts
                                // before playing.
                                if (source.getAbsolutePath().startsWith(builtInDir)) {
                                    AppUtils.copyFile(source, dest);
                                } else {
                                    SignatureXorCipher.xorCopyFile(source, dest);
                                }
                            }
                        }
                        // The load result is ignored, so the task always reports 200.
                        PhoneApp.getFeedbackController().loadAuditories(themeName);
                        return 200;
                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public boolean onSuccess() {
                        activity.back();
                        return false;
                    }

                    @Override
                    public boolean onFail(int result) {
                        return false;
                    }
                });
    }

    /**
     * Opens the action menu for a theme by its directory name; the activity is passed twice, as
     * list host and as host for the delete dialog.
     */
    private void openThemeActionMenu(CommonListActivity activity,
            String themeName) {
        activity.enter(new ThemeActionFragment(this, activity, themeName, activity));
    }

    /**
     * Compares against getCurrentTheme, so when the stored theme's directory is gone, "0" is
     * treated as current.
     */
    boolean isCurrentTheme(String id) {
        return TextUtils.equals(id, getCurrentTheme());
    }

    /**
     * Only stores the id; callers reload the controller themselves, as ThemeActionFragment does
     * right after calling it.
     */
    public static void setCurrentTheme(String name) {
        Config config = Config.getInstance();
        config.PString("sound_feedback_theme", name);
    }

    public static boolean isFeedbackEnabled() {
        return Config.getInstance().GBool("sound_feedback_enable", true);
    }

    /**
     * A theme exists when its directory does; a .dmet archive copy on its own does not count.
     */
    public static boolean themeExists(Context context, String theme) {
        return getThemeDir(context, theme).exists();
    }
}
