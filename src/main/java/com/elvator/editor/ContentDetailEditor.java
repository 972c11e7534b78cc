/*
 * Shows text in a DMEditText and lets the user move through it by sentence, by character or
 * through word ranges, with spoken feedback throughout. The text can come from a passed string, a
 * clipboard entry or a file. Around that view it offers selection, find and replace, splitting
 * into segments, pattern extraction, and saving to a file, a note or a clipboard store. Text
 * longer than 50000 characters is kept whole in fullContent, and the view holds only the slice
 * [windowStart, windowEnd). Every edit must therefore update both copies, and offsets read from
 * the view are relative to the window. Key taps and touch gestures lead into findText, moveWord,
 * extendSelection and showSuperEditMenu, and menu pages are pushed onto one ListMenuDialog as
 * MenuCallback objects. The fields modified, sourceType, savedText, currentFile and noteId decide
 * which save options appear and what onBackPressed asks before the screen closes.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.elvator.common.FileExplorer;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.AppUtil;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ModeManager;
import com.elvator.common.OnFinishedListener;
import com.elvator.common.PackageFinder;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.common2.KeyEventDispatcher;
import com.elvator.editor.ListMenuDialog.MenuCallback;
import com.elvator.phoneapp.PhoneServiceInterface;
import app.remote.operation.FileOperation;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.AsyncPostDialog.IAsyncPostTask;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.FullScreenDialog.onResultListener;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputDialog.IInputHandler;
import com.elvator.support.app.Validator;
import com.elvator.support.auth.ApiResponse;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.NoteTable;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListFragment.RefreshRequestHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DMEditText reports selection changes, text changes and the end of free typing through
 * EditActionListener. Dialogs that are given this activity as their dismiss listener re-announce
 * the screen title through onDismiss when they close.
 */
public class ContentDetailEditor extends TouchFormActivity implements DMEditText.EditActionListener, DialogInterface.OnDismissListener {
    /**
     * Id and text of the hint that speakSearchHint is currently speaking. While the same text is
     * still playing, a repeat request is dropped; -1 means no hint task is active.
     */
    private int speechTaskId;
    private String speechTaskText;

    DMEditText editText;

    EditorConfig config;

    /**
     * Data URI from the launching intent. If the file at currentFile cannot be read, loadFileAsync
     * first copies the content from this URI into a readable file.
     */
    private Uri fileUri;

    private File currentFile;
    private String fileCharset;
    /**
     * Name used for the new file when the folder picker returns a directory under request code 3
     * or 5.
     */
    String saveFileName;
    /**
     * Whole document in large mode; it stays null for short text. windowStart and windowEnd are
     * absolute bounds of the slice shown in the view. Only large-mode code paths call loadWindow,
     * so windowStart stays 0 for short text. That is why expressions such as windowStart + offset
     * are correct in both modes.
     */
    private StringBuilder fullContent;
    private int windowStart, windowEnd;
    /**
     * Created lazily by getFileHistory. onPause saves the reading position only after this has
     * been created, which happens once a file has loaded.
     */
    private DocumentHistory fileHistory;
    /**
     * Last sentence spoken by an interactive findText step; moveWord clears it. While it holds
     * text, the main menu offers to copy it.
     */
    private String lastReadText;

    /**
     * Both come from startFromClipboard extras. clipboardType 0 means the row is updated in the
     * local clip provider. Types 1 and 2 go to the server with length limits of 300 and 5000
     * characters, under the type names SENTENCE and CLIP.
     */
    private int clipId, clipboardType;
    /**
     * Row id of the note this text was saved to; -1 while the text is not a note. It decides
     * whether the menu offers "save as note" or "save note" plus the cloud upload.
     */
    private int noteId;

    /**
     * Shared static intent. onCreate sets its package on every creation before binding.
     */
    private static final Intent optionServiceIntent = new Intent("com.elvator.SystemOptionService.fordownload");

    /**
     * On connect it hands the service to ConfigManager and rebuilds config so the editor settings
     * are read again now that the service is present. On disconnect ConfigManager is handed null.
     */
    private ServiceConnection speechConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ConfigManager.getInstance().setPhoneService(PhoneServiceInterface.ToolboxServiceStub.asInterface(service), ContentDetailEditor.this, speechConnection);
            config = new EditorConfig(ContentDetailEditor.this, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigManager.getInstance().setPhoneService(null, CommonUtils.appContext, speechConnection);
        }
    };

    /**
     * Set from the RequestResult extra. When true, back returns the current text as the activity
     * result and closes at once, with no save prompts.
     */
    private boolean returnResult;

    /**
     * Turned on only in loadFileAsync, when a file has more than 50000 characters; nothing in this
     * class turns it off.
     */
    private boolean largeContentMode;

    /**
     * selectionAnchor is the view offset where the selection started, or SELECTION_NONE when
     * nothing is selected. moveCursorInWindow shifts it whenever the window reloads, so it stays
     * on the same character.
     */
    private static final int SELECTION_NONE = -1;
    private int selectionAnchor = SELECTION_NONE;

    /**
     * Set by any edit, including onEditTextChanged. Cleared only by a successful file or note
     * save. Together with currentFile or noteId it triggers the unsaved-changes prompts.
     */
    private boolean modified;
    /**
     * Set before opening settings or the teleprompter, so that onResume rebuilds config and
     * reapplies the text size once that screen returns.
     */
    private boolean refreshOnResume;
    /**
     * Starts true because onCreate already announces content, so the first onResume stays silent.
     * The save-folder result sets it again because saveToFile announces the title itself. onResume
     * clears it every time.
     */
    private boolean skipSaveOnResume = true;
    /**
     * True after sentence navigation and false after character navigation. extendSelection uses it
     * to decide whether a delete removes a whole sentence or one character.
     */
    private boolean searchForward;
    /**
     * -1 for file text or after a save, 0 for a new empty document, 1 for local clipboard text, 2
     * for a cloud clip. It picks the back-press dialog and the update items in the main menu.
     */
    private int sourceType = -1;
    /**
     * Text last known to be stored in the clipboard source. The editor counts as changed only
     * while the current text differs from this.
     */
    private String savedText;

    /**
     * Turns raw down and up events from onKeyDown and onKeyUp into the tap and long-press
     * callbacks set in setupKeyHandler.
     */
    private KeyEventDispatcher keyHandler = new KeyEventDispatcher();

    /**
     * Non-null while the option service is bound. saveToFile then writes through it instead of
     * using a FileWriter.
     */
    private FileOperation remoteService;
    private final ServiceConnection optionConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = FileOperation.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    /**
     * Guards onEditSelectionChanged against itself: the loadWindow and setSelection calls made
     * inside it raise further selection callbacks.
     */
    private boolean updatingWindow;

    /**
     * Id of the speech task that belongs to continuous reading. searchListener continues only when
     * the finished task is this one.
     */
    private int searchTaskId = -1;

    /**
     * Drives continuous reading. When the current sentence finishes cleanly (code 0), findText(1,
     * true) speaks the next sentence with this listener and a new id. Any other error code, or a
     * finished id that no longer matches, ends the chain.
     */
    private OnFinishedListener searchListener = new OnFinishedListener() {

        @Override
        public void onFinished(int taskID, int Errcode) {
            if (searchTaskId == taskID && Errcode == 0) {
                findText(1, true);
            }
        }
    };

    /**
     * Time of the back press that left text input mode. onBackPressed ignores back presses within
     * one second of it.
     */
    private long lastBackTime = -1;

    private List<CommandItem> buildSearchResults(final boolean inSearch, String oldText, final String newText) {
            List<CommandItem> results = new ArrayList<CommandItem>();
            List<Integer> positions = new ArrayList<Integer>();
            Editable editable = editText.getText();
            // For short text the view content is copied, so offsets are already absolute because
            // windowStart is 0.
            StringBuilder fullText = largeContentMode ? fullContent : new StringBuilder(editable);
            int index = 0;
            // The search resumes after the end of each match, so matches never overlap: "aa" in
            // "aaa" is found only at 0. oldText must not be empty, or the index never advances;
            // the validator in promptSearchText rejects empty input.
            while ((index = fullText.indexOf(oldText, index)) != -1) {
                positions.add(index);
                index += oldText.length();
            }
            if (!positions.isEmpty()) {
                int start = 0;
                int end = 0;
                int lines = 1;
                int maxLength = fullText.length();
                Pattern pattern = Pattern.compile("\n");
                Matcher matcher = pattern.matcher(fullText);
                // Each pass covers one line as [start, end), where end is just past its '\n'.
                // Every collected position is tested against every line, so the cost grows with
                // lines times matches.
                while (matcher.find()) {
                    end = matcher.end();
                    for (Integer i : positions) {
                        if (i >= start && i < end) {
                            int column = i - start + 1;
                            // The context reaches back at most 20 characters and stops just after
                            // the nearest punctuation or newline. The tail below reaches forward
                            // the same way and ends just after that boundary.
                            int minStart = Math.max(0, i - 20);
                            int s = minStart;
                            for (int k = i - 1; k >= minStart; k--) {
                                if (fullText.substring(k, k + 1).matches("[\\p{P}\\n]")) {
                                    s = k + 1;
                                    break;
                                }
                            }
                            int maxEnd = Math.min(maxLength, i + oldText.length() + 20);
                            int e = maxEnd;
                            for (int k = i + oldText.length(); k < maxEnd; k++) {
                                if (fullText.substring(k, k + 1).matches("[\\p{P}\\n]")) {
                                    e = k + 1;
                                    break;
                                }
                            }
                            // Math.min(s, i - 1) keeps at least one character before the match
                            // even when punctuation directly precedes it. In "x,ab" with the match
                            // at 2, s is 2 but the head starts at 1, so it reads ",".
                            CharSequence head = i == 0 ? "" : fullText.subSequence(Math.max(0, Math.min(s, i - 1)), i);
                            // Likewise the tail always shows at least one character after the
                            // match, unless the match ends the text, in which case the tail is
                            // empty.
                            CharSequence tail = i + oldText.length() == maxLength ? "" : fullText.subSequence(Math.min(maxLength - 1, i + oldText.length()), Math.min(maxLength, Math.max(i + oldText.length() + 1, e)));
                            String displayText = head + oldText + tail;
                            // The label comes from R.string.cur_line_info formatted with the line
                            // and column; the context snippet becomes the description.
                            results.add(new CommandItem(i, getString(R.string.cur_line_info, lines, column), displayText) {

                                @Override
                                protected String getDescription() {
                                    // In replace mode the spoken description ends with a selected
                                    // or not-selected marker, so the check state can be heard.
                                    if (inSearch) {
                                        return cmdDes + "[" + (isMultiSelected() ? ContentDetailEditor.this.getString(R.string.selected) : ContentDetailEditor.this.getString(R.string.not_selected)) + "]";
                                    } else {
                                        return cmdDes;
                                    }
                                }
                            });
                        }
                    }
                    lines++;
                    start = end;
                }
                // The loop above only handles text up to the last newline. This pass covers the
                // final line without a trailing '\n', or the whole text when there is no newline.
                // Its context window is only 4 characters and stops only at punctuation. For
                // "ab\n", end is 3 and maxLength is 3, so 3 <= 2 fails and nothing is left to
                // scan.
                if (end <= maxLength - 1) {
                    for (Integer i : positions) {
                        if (i >= start && i < maxLength) {
                            int column = i - start + 1;
                            int minStart = Math.max(0, i - 4);
                            int s = minStart;
                            for (int k = i - 1; k >= minStart; k--) {
                                if (fullText.substring(k, k + 1).matches("\\p{P}")) {
                                    s = k + 1;
                                    break;
                                }
                            }
                            int maxEnd = Math.min(maxLength, i + oldText.length() + 4);
                            int e = maxEnd;
                            for (int k = i + oldText.length(); k < maxEnd; k++) {
                                if (fullText.substring(k, k + 1).matches("\\p{P}")) {
                                    e = k + 1;
                                    break;
                                }
                            }
                            CharSequence head = i == 0 ? "" : fullText.subSequence(Math.max(0, Math.min(s, i - 1)), i);
                            CharSequence tail = i + oldText.length() == maxLength ? "" : fullText.subSequence(Math.min(maxLength - 1, i + oldText.length()), Math.min(maxLength, Math.max(i + oldText.length() + 1, e)));
                            String displayText = head + oldText + tail;
                            results.add(new CommandItem(i, getString(R.string.cur_line_info, lines, column), displayText) {

                                @Override
                                protected String getDescription() {
                                    if (inSearch) {
                                        return cmdDes + "[" + (isMultiSelected() ? ContentDetailEditor.this.getString(R.string.selected) : ContentDetailEditor.this.getString(R.string.not_selected)) + "]";
                                    } else {
                                        return cmdDes;
                                    }
                                }
                            });
                        }
                    }
                }
            }
            return results;
    }

    /**
     * Also puts clipboard_type in the intent, and onCreate checks that extra last. So an editor
     * started here always ends up with sourceType 2, and its update result comes back through
     * setResult with the edited text.
     */
    public static void startFromClipboard(Activity activity, int clipId, int clipboardType, String clipContent, int requestCode) {
        Intent editorIntent = new Intent(activity, ContentDetailEditor.class);
        editorIntent.putExtra("ContentDetail", clipContent);
        editorIntent.putExtra("_id", clipId);
        editorIntent.putExtra("clipboard_type", clipboardType);
        editorIntent.putExtra("EnterString", activity.getString(R.string.clipboard_editor_in));
        activity.startActivityForResult(editorIntent, requestCode);
    }

    /**
     * onActivityResult also uses this to open a newly picked .txt file in a fresh editor before
     * finishing the current one.
     */
    public static void startFromFile(Context context, File file) {
        Intent editorIntent = new Intent(context, ContentDetailEditor.class);
        editorIntent.putExtra("ContentFile", file.getAbsolutePath());
        editorIntent.putExtra("EnterString", context.getString(R.string.document_editor_int));
        context.startActivity(editorIntent);
    }

    public static void startFromContent(Context context, String content, String title) {
        Intent editorIntent = new Intent(context, ContentDetailEditor.class);
        editorIntent.putExtra("ContentDetail", content);
        editorIntent.putExtra("EnterString", title);
        context.startActivity(editorIntent);
    }

    /**
     * An empty history only produces a spoken hint. Otherwise a HistoryListProvider page is pushed
     * onto the same dialog.
     */
    private void showHistoryMenu(final ListMenuDialog menuDialog) {
        final DocumentHistory history = getFileHistory();
        if (history.isEmpty()) {
            Fusion.syncTTS(getString(R.string.history_not_open));
        } else {
            menuDialog.push(new HistoryListProvider(this, history, menuDialog));
        }
    }

    /**
     * A null fileName clears the whole history, otherwise one entry is removed. After removal one
     * page is popped, and a second one if the history is now empty, so no empty list is left on
     * screen. The spoken confirmation differs between the two cases.
     */
    void deleteHistoryEntry(final ListMenuDialog sender, final DocumentHistory histories, final String fileName) {
            ConfirmDialog.open(this, getString(fileName != null ? R.string.are_you_sure_del_the_his : R.string.are_you_sure_clear_file_histories), new FullScreenDialog.onResultListener() {

                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        if (fileName != null) {
                            histories.removeFromHistory(fileName);
                        } else {
                            histories.clearHistory();
                        }
                        sender.onBackPressed();
                        if (histories.isEmpty()) {
                            sender.onBackPressed();
                        }
                        Fusion.syncForceTTS(getString((fileName != null) ? R.string.deleted : R.string.empty));
                    }
                }
            });
        }

    /**
     * Offers actions for a single piece of text. sender is null when called from showSuperEditMenu
     * for the word under the cursor; a new dialog is opened then, and it includes a "selection
     * start" item. Otherwise the page is pushed onto the extraction dialog. Pattern.matches tests
     * the whole string, so "call 010" is not a phone number.
     */
    private void showContentActions(ListMenuDialog sender, final String content) {
            final boolean showStart = sender == null;
            // Accepts a +82 or 0 prefix followed by groups of 1–2, 3–4 and 4 digits. Spaces and
            // one optional hyphen may separate the groups, so "010-1234-5678" matches as 0, 10,
            // 1234, 5678.
            final boolean isPhone = Pattern.matches("(\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})", content);
            final boolean isUrl = Pattern.matches("(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))", content);
            final boolean isMail = Pattern.matches("[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+", content);
            final ListMenuDialog.MenuCallback menuCallback = new MenuCallback() {

                @Override
                public String getTitle() {
                    return getString(R.string.extracting_result_o);
                }

                @Override
                public void fillItems(List<ListItem> list) {
                    if (showStart) {
                        list.add(new CommandItem(-1, getString(R.string.selection_start)));
                    }
                    if (isUrl) {
                        list.add(new CommandListItem(3, getString(R.string.browser_open, getBrowserName()), content));
                        list.add(new CommandListItem(8, getString(R.string.select_browser_open), content));
                    }
                    if (isPhone) {
                        list.add(new CommandListItem(2, getString(R.string.make_a_call), content));
                        list.add(new CommandListItem(4, getString(R.string.text), content));
                        list.add(new CommandListItem(9, getString(R.string.add_contact), content));
                    }
                    if (isMail) {
                        list.add(new CommandListItem(7, getString(R.string.send_mail), content));
                    }
                    list.add(new CommandListItem(0, getString(R.string.replace_replication), content));
                    list.add(new CommandListItem(1, getString(R.string.append_replication), content));
                    list.add(new CommandListItem(6, getString(R.string.share), content));
                }

                @Override
                public void onCommandClick(ListMenuDialog sender, CommandItem item) {
                    Intent intent;
                    // The ids here are local command numbers set in fillItems, not string resource
                    // ids. Ids 3 and 8 share the URL handling.
                    switch (item.cmdStrId) {
                        case -1:
                            sender.dismiss();
                            toggleSelectionStart();
                            break;
                        case 0:
                        case 1:
                            EditorUtils.copyText(ContentDetailEditor.this, content, item.cmdStrId == 1);
                            break;
                        case 2:
                            // The companion phone package is used when it is installed. Otherwise
                            // ACTION_CALL is tried, and any failure to start it is silently
                            // ignored. Case 4 treats SMS the same way.
                            if (CommonUtils.isPackageInstalled(ContentDetailEditor.this, "com.elvator.phonepackage.kc")) {
                                intent = new Intent("com.elvator.phonepackage.makephonecall");
                                intent.putExtra("PhoneNumber", content);
                                startActivity(intent);
                            } else {
                                try {
                                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + content));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 3:
                        case 8:
                            Uri uri = Uri.parse(Pattern.matches("^http.+$", content) ? content : "https://" + content);
                            final String browserPackage = getDefaultBrowser();
                            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Command 3 pins the intent to the stored default browser. Command 8
                            // lists every activity that can view the URL, and also lets the user
                            // make one of them the default.
                            if (item.cmdStrId == 3) {
                                viewIntent.setPackage(browserPackage);
                                startActivity(viewIntent);
                            } else {
                                ListMenuDialog.open(ContentDetailEditor.this, getString(R.string.browser_selection_i), new ListMenuDialog.MenuCallback() {

                                    @Override
                                    public String getTitle() {
                                        return getString(R.string.in_the_browser_sele);
                                    }

                                    // A null item only speaks a hint. Otherwise, once the user
                                    // confirms, the chosen package is stored as the default
                                    // browser that getDefaultBrowser returns.
                                    @Override
                                    public void onItemAction(ListItem item) {
                                        if (item == null) {
                                            Fusion.syncTTS(getString(R.string.please_select_a_bro));
                                        } else {
                                            final BrowserItem info = (BrowserItem) item;
                                            ConfirmDialog.open(ContentDetailEditor.this, getString(R.string.set_as_default_browser_w, info.label), new FullScreenDialog.onResultListener() {

                                                @Override
                                                public void onResult(boolean isOk) {
                                                    if (isOk) {
                                                        setDefaultBrowser(info.packageName);
                                                        Fusion.syncTTS(getString(R.string.set_successfully));
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onItemClick(ListMenuDialog sender, ListItem item) {
                                        final BrowserItem info = (BrowserItem) item;
                                        viewIntent.setPackage(info.packageName);
                                        startActivity(viewIntent);
                                    }

                                    @Override
                                    public void fillItems(List<ListItem> list) {
                                        PackageManager pm = getPackageManager();
                                        // Reads PackageManager.MATCH_ALL through reflection where
                                        // the field exists; on any failure the preset value stays.
                                        int flags = 64;
                                        try {
                                            Field field = PackageManager.class.getDeclaredField("MATCH_ALL");
                                            flags = field.getInt(null);
                                        } catch (Throwable e) {
                                        }
                                        List<ResolveInfo> infos = pm.queryIntentActivities(viewIntent, flags);
                                        for (ResolveInfo info : infos) {
                                            CharSequence label = info.loadLabel(pm);
                                            Drawable icon = info.loadIcon(pm);
                                            String packageName = info.activityInfo.packageName;
                                            list.add(new BrowserItem(label, icon, packageName));
                                        }
                                    }
                                }, ContentDetailEditor.this);
                            }
                            break;
                        case 4:
                            if (CommonUtils.isPackageInstalled(ContentDetailEditor.this, "com.elvator.phonepackage.kc")) {
                                intent = new Intent("com.elvator.phonepackage.sendsms");
                                intent.putExtra("PhoneNumber", content);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                try {
                                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + content));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 6:
                            shareText(content);
                            break;
                        case 7:
                            Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // The address goes into EXTRA_EMAIL as a one-element array; the
                            // chooser lets the user pick the mail app.
                            mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                                    content
                            });
                            mailIntent.setType("text/plain");
                            startActivity(Intent.createChooser(mailIntent, getString(R.string.select_mail_app)));
                            break;
                        case 9:
                            // Asks for a contact name, then sends the number and name to the
                            // companion package's add-contact action. If that activity cannot be
                            // started, a spoken install hint follows.
                            InputDialog.openInput(ContentDetailEditor.this, getString(R.string.please_enter_contac), null, null, InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator, new IInputHandler() {

                                @Override
                                public void onInput(String inputText) {
                                    try {
                                        Intent systemEditorIntent = new Intent("com.elvator.action.addcontact");
                                        systemEditorIntent.setPackage("com.elvator.phonepackage.kc");
                                        systemEditorIntent.putExtra("PhoneNumber", content);
                                        systemEditorIntent.putExtra("name", inputText);
                                        startActivity(systemEditorIntent);
                                    } catch (Exception ex) {
                                        Fusion.syncTTS(getString(com.elvator.support.R.string.please_install_a_ne));
                                    }
                                }
                            });
                            break;
                    }
                }
            };
            // The same callback works as a pushed page or as a new dialog's first page.
            if (sender != null) {
                sender.push(menuCallback);
            } else {
                ListMenuDialog.open(this, getString(R.string.shortcut_menu), menuCallback, this);
            }
    }

    /**
     * Lists split segments; each item's cmdStrId is the segment's absolute offset. In normal mode,
     * tapping a segment edits it in place. After onToggleMode, taps toggle checks instead, and
     * confirm rebuilds the document from the checked segments. The secondary action passes these
     * segments to the teleprompter.
     */
    private void showSelectionList(final ListMenuDialog sender, final List<CommandItem> selections) {
            sender.push(new MenuCallback() {

                // The select-all entry is shown only in multi-select mode. Its cmdStrId of -1
                // marks it apart from the segments, whose ids are offsets of 0 or more.
                private CommandItem selectAllItem = new CommandItem(-1, getString(R.string.select_all)) {

                    @Override
                    protected String getItem() {
                        return isMultiSelected() ? ContentDetailEditor.this.getString(R.string.uncheck_all) : ContentDetailEditor.this.getString(R.string.select_all);
                    }

                    @Override
                    protected String getSpeakString() {
                        return getItem();
                    }
                };
                boolean multiSelect = false;

                @Override
                public String getTitle() {
                    return getString(R.string.split_edit_interfac);
                }

                // Also sets each segment's multi-selectable flag to the current mode, so leaving
                // multi-select turns the check state off.
                private void setAllSelected(boolean isSelected) {
                    for (int i = 0; i < selections.size(); i++) {
                        CommandItem curItem = selections.get(i);
                        curItem.setMultiSelected(isSelected);
                        curItem.setMultiSelectable(multiSelect);
                    }
                }

                @Override
                public void onCommandClick(final ListMenuDialog sender, final CommandItem item) {
                    if (multiSelect) {
                        boolean isSelected = !item.isMultiSelected();
                        item.setMultiSelected(isSelected);
                        if (item.cmdStrId == -1) {
                            setAllSelected(isSelected);
                            ConfigManager.getInstance().speak(getString(isSelected ? R.string.all_selected : R.string.deselected));
                        } else {
                            ConfigManager.getInstance().speak(
                                    ((isSelected) ? getString(R.string.selected) : getString(com.elvator.support.R.string.uncheck))
                                            + item.cmdStr + "," + item.cmdDes);
                            boolean allSelected = false;
                            if (isSelected) {
                                allSelected = true;
                                for (int i = 1; i < selections.size(); i++) {
                                    allSelected = selections.get(i).isMultiSelected();
                                    if (!allSelected) {
                                        break;
                                    }
                                }
                            }
                            // The select-all marker is recomputed only when an item becomes
                            // checked; unchecking any segment always clears it.
                            selectAllItem.setMultiSelected(allSelected);
                        }
                        sender.refresh();
                    } else {
                        InputDialog.setBackConfirm(true);
                        InputDialog.openInput(ContentDetailEditor.this, "", null, item.cmdStr, InputType.TYPE_CLASS_TEXT, new Validator() {

                            @Override
                            public String isValid(String str) {
                                return null;
                            }

                            @Override
                            public boolean isMultiLine() {
                                return true;
                            }

                            @Override
                            public int getMaxLength() {
                                return -1;
                            }

                            @Override
                            public String getLimitString() {
                                return null;
                            }
                        }, new IInputHandler() {

                            @Override
                            public void onInput(String text) {
                                // 这里考虑字符串长度，修复新字符串的位置信息
                                String old = item.cmdStr;
                                // The new text replaces the segment at its stored offset. Later
                                // segments are then shifted by the length difference. Editing
                                // "abc" at 10 into "abcde" gives diff 2, so a segment at 20 moves
                                // to 22; the edited item keeps its offset.
                                int diff = text.length() - old.length();
                                item.cmdStr = text;
                                replaceOccurrences(old, text, item.cmdStrId);
                                for (CommandItem c : selections) {
                                    if (c.cmdStrId > item.cmdStrId) {
                                        c.cmdStrId += diff;
                                    }
                                }
                                sender.refresh();
                            }

                        });
                    }
                }

                @Override
                public void fillItems(List<ListItem> list) {
                    if (multiSelect) {
                        list.add(selectAllItem);
                    }
                    list.addAll(selections);
                }

                @Override
                public void onSecondaryAction() {
                    openTeleprompter(selections);
                    sender.dismiss();
                }

                @Override
                public void onConfirm() {
                    // Each checked segment is followed by "\n". With nothing checked it speaks a
                    // hint and returns without dismissing. In large mode only fullContent is
                    // replaced; scrollToPosition(0) then reloads the first window so the view
                    // matches.
                    if (multiSelect) {
                        StringBuilder newContent = new StringBuilder();
                        boolean hasSelection = false;
                        for (CommandItem item : selections) {
                            if (item.isMultiSelected()) {
                                newContent.append(item.cmdStr);
                                newContent.append("\n");
                                hasSelection = true;
                            }
                        }
                        if (!hasSelection) {
                            Fusion.syncTTS(getString(R.string.you_have_not_select));
                            return;
                        }
                        if (largeContentMode) {
                            fullContent = newContent;
                        } else {
                            editText.setText(newContent);
                        }
                        modified = true;
                        scrollToPosition(0);
                    }
                    sender.dismiss();
                }

                @Override
                public void onToggleMode() {
                    // Every mode switch clears all checks before the list is redrawn.
                    multiSelect = !multiSelect;
                    setAllSelected(false);
                    Fusion.syncTTS(getString(multiSelect ? com.elvator.support.R.string.switch_to_multi_sel : com.elvator.support.R.string.exit_multi_select_m));
                    sender.refresh();
                }
            });
    }

    /**
     * The validator rejects empty input, which guarantees the non-empty search text that
     * buildSearchResults needs. isReplace and the dialog are passed on to ReplaceInputHandler.
     */
    private void promptSearchText(ListMenuDialog sender, final boolean isReplace) {
        InputDialog.setBackConfirm(false);
        InputDialog.openInput(ContentDetailEditor.this, getString(R.string.please_enter_what_y), null, null, InputType.TYPE_CLASS_TEXT, new Validator() {

            @Override
            public String isValid(String str) {
                if (Fusion.isEmpty(str)) {
                    return getString(R.string.input_cannot_be_emp);
                }
                return null;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }

            @Override
            public int getMaxLength() {
                return -1;
            }

            @Override
            public String getLimitString() {
                return "";
            }
        }, new ReplaceInputHandler(this, isReplace, sender));
    }

    /**
     * inSearch true is the replace flow: results can be checked, and confirm replaces the checked
     * occurrences with newText. inSearch false is the find flow: tapping a result jumps there and
     * closes the dialog. The match count is spoken first.
     */
    void showSearchResults(final ListMenuDialog sender, final boolean inSearch, final String oldText, final String newText) {
        final List<CommandItem> searchResults = buildSearchResults(inSearch, oldText, newText);
        if (searchResults.isEmpty()) {
            ConfigManager.getInstance().speak(getString(R.string.not_found) + oldText);
        } else {
            ConfigManager.getInstance().speakQueued(getString(R.string.found_result_count, searchResults.size()));
            sender.push(new MenuCallback() {

                private CommandItem selectAllItem = new CommandItem(-1, getString(R.string.select_all)) {

                    @Override
                    protected String getItem() {
                        return isMultiSelected() ? ContentDetailEditor.this.getString(R.string.uncheck_all) : ContentDetailEditor.this.getString(R.string.select_all);
                    }

                    @Override
                    protected String getSpeakString() {
                        return getItem();
                    }
                };

                @Override
                public String getTitle() {
                    return inSearch ? getString(R.string.in_the_search_resul) : getString(R.string.find_results_interf);
                }

                @Override
                public void onCommandClick(ListMenuDialog sender, CommandItem item) {
                    if (inSearch) {
                        boolean isSelected = !item.isMultiSelected();
                        item.setMultiSelected(isSelected);
                        if (item.cmdStrId == -1) {
                            for (int i = 0; i < searchResults.size(); i++) {
                                searchResults.get(i).setMultiSelected(isSelected);
                            }
                            ConfigManager.getInstance().speak(getString(isSelected ? R.string.all_selected : R.string.deselected));
                        } else {
                            ConfigManager.getInstance().speak(
                                    ((isSelected) ? getString(R.string.selected) : getString(com.elvator.support.R.string.uncheck))
                                            + item.cmdStr + "," + item.cmdDes);
                            // Checking an item recomputes the select-all marker over all results;
                            // unchecking any item clears it.
                            if (isSelected) {
                                boolean allSelected = true;
                                for (int i = 0; i < searchResults.size(); i++) {
                                    allSelected = searchResults.get(i).isMultiSelected();
                                    if (!allSelected) {
                                        break;
                                    }
                                }
                                selectAllItem.setMultiSelected(allSelected);
                            } else {
                                selectAllItem.setMultiSelected(false);
                            }
                        }
                        sender.refresh();
                    } else {
                        scrollToPosition(item.cmdStrId);
                        Fusion.syncTTS(getString(R.string.jumped));
                        sender.dismiss();
                    }
                }

                @Override
                public void fillItems(List<ListItem> list) {
                    if (inSearch) {
                        list.add(selectAllItem);
                    }
                    list.addAll(searchResults);
                }

                @Override
                public void onConfirm() {
                    if (inSearch) {
                        // Offsets are gathered in list order, which is ascending, as
                        // replaceOccurrences needs for its running offset.
                        final ArrayList<Integer> deletes = new ArrayList<Integer>();
                        for (int i = 0; i < searchResults.size(); i++) {
                            CommandItem item = searchResults.get(i);
                            if (item.isMultiSelected()) {
                                deletes.add(item.cmdStrId);
                            }
                        }
                        if (!deletes.isEmpty()) {
                            ConfirmDialog.open(ContentDetailEditor.this, getString(R.string.replace_num_keyword_w, deletes.size()), new FullScreenDialog.onResultListener() {

                                @Override
                                public void onResult(boolean isOk) {
                                    if (isOk) {
                                        int[] ids = new int[deletes.size()];
                                        for (int i = 0; i < ids.length; i++) {
                                            ids[i] = deletes.get(i);
                                        }
                                        // All confirmed offsets are replaced in one call so that
                                        // each later offset is corrected for the earlier length
                                        // changes.
                                        replaceOccurrences(oldText, newText, ids);
                                        sender.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * interfaceExit is true when the file came from the folder picker. If that file already
     * exists, FileNameCallback takes over and nothing is written here. appExit finishes the
     * activity after a successful write; otherwise the title becomes the document editor title.
     */
    @SuppressLint("NewApi")
    void saveToFile(File file, boolean interfaceExit, boolean appExit) {
        if (interfaceExit && file.exists()) {
            String msg = file.getName() + getString(R.string.already_exists_ple);
            ConfirmDialog.open(this, msg, new FileNameCallback(this, file, appExit, interfaceExit));
        } else {
            try {
                File dir = file.getParentFile();
                // The target folder may not exist yet; free space is then read from its parent.
                // The check compares that space with the length the target file has on disk now.
                File storage = dir.isDirectory() ? dir : dir.getParentFile();
                if (storage.getUsableSpace() < file.length()) {
                    Fusion.syncForceTTS(getString(R.string.save_failed_insuff));
                    return;
                }
                // Both branches write fullContent in large mode and the view text otherwise. The
                // remote path encodes the text with the platform default charset and sends it in
                // 1025-byte chunks; the local path creates missing folders first.
                if (remoteService != null) {
                    byte[] buf = new byte[1025];
                    String text = (largeContentMode ? fullContent : editText.getText()).toString();
                    ByteArrayInputStream bais = new ByteArrayInputStream(text.getBytes());
                    int fileId = remoteService.openFile(file.getAbsolutePath(), false);
                    int len = 0;
                    while ((len = bais.read(buf)) != -1) {
                        remoteService.writeBytes(fileId, buf, 0, len);
                    }
                    remoteService.getFileState(fileId);
                    bais.close();
                } else {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileWriter w = new FileWriter(file);
                    w.append(largeContentMode ? fullContent : editText.getText());
                    w.flush();
                    w.close();
                }
                String tips;
                // The comparison is by reference, so saving back to currentFile itself always
                // gives the plain success message. The other message is used only when the folder
                // path contains R.string.point_note_1.
                if (currentFile != file && dir.getAbsolutePath().contains(getString(R.string.point_note_1))) {
                    tips = getString(R.string.saved_successfully_1);
                } else {
                    tips = getString(R.string.saved_successfully);
                }
                Fusion.syncForceTTS(tips);
                modified = false;
                // After a successful write the file becomes the current document. sourceType -1
                // stops back from offering a clipboard update.
                currentFile = file;
                sourceType = -1;
                if (currentFile == null && noteId != -1) {
                    noteId = -1;
                }
                if (appExit) {
                    finish();
                } else {
                    mEnterString = getString(R.string.document_editor_int);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Fusion.syncForceTTS(getString(R.string.save_failed));
            } finally {
                // Runs even after the early return for low space and after a failure, so the title
                // is announced again unless the activity is closing.
                if (!appExit) {
                    announceEnterTitle();
                }
            }
        }
    }

    /**
     * Asks about unsaved changes only when there is a file or note to save into. The callback runs
     * whether the user saves or not; the file save finishes before it, while the note path may
     * start another activity.
     */
    private void confirmThenRun(final Runnable callback) {
        if ((currentFile != null || noteId != -1) && modified) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.current_content_has)) {

                @Override
                public String optOkText() {
                    return ContentDetailEditor.this.getString(R.string.right_stroke_save);
                }

                @Override
                public String optCancelText() {
                    return ContentDetailEditor.this.getString(R.string.stroke_left);
                }
            };
            dialog.setOnResultListener(new onResultListener() {

                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        if (currentFile != null) {
                            saveToFile(currentFile, false, false);
                        } else {
                            saveAsNote(null, false);
                        }
                    }
                    callback.run();
                }
            });
            dialog.show();
        } else {
            callback.run();
        }
    }

    /**
     * positions must be non-empty, ascending offsets into the text as it was before any
     * replacement. offset adds up each length change. Replacing "ab" with "xyz" at [0, 3] in "ab
     * ab" edits 0, then 3 + 1 = 4, giving "xyz xyz".
     */
    private void replaceOccurrences(String oldText, String newText, int... positions) {
        int offset = 0;
        for (int i = 0; i < positions.length; i++) {
            int index = positions[i] + offset;
            int end = index + oldText.length();
            if (largeContentMode) {
                fullContent.replace(index, end, newText);
            } else {
                editText.getText().replace(index, end, newText);
            }
            offset += newText.length() - oldText.length();
        }
        modified = true;
        // The view jumps to the first replaced occurrence, reloading the window in large mode.
        scrollToPosition(positions[0]);
        ConfigManager.getInstance().speakQueued(getString(R.string.replaced));
    }

    /**
     * A non-null title creates a note with category, creation date, title and del 0. A null title
     * sends only content and modification date, which is an update when noteId is set. The content
     * is the view text, which is why the menu refuses "save as note" above 50000 characters.
     */
    @SuppressLint("NewApi")
    void saveAsNote(String title, boolean appExit) {
        CharSequence text = editText.getText();
        Uri uri = NoteTable.getContentUri(this);
        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        // Seconds since the epoch, stored as an int.
        int time = (int) (new Date().getTime() / 1000L);
        if (title != null) {
            values.put("category", getString(R.string.ungrouped));
            values.put("cdate", time);
            values.put("title", title);
            values.put("del", 0);
        }
        values.put("content", text.toString());
        values.put("mdate", time);
        try {
            if (noteId != -1) {
                // An existing note is updated by id. An insert takes the new id from the last
                // segment of the returned URI.
                cr.update(uri, values, "id=" + noteId, null);
            } else {
                noteId = Integer.valueOf(cr.insert(uri, values).getLastPathSegment());
            }
            modified = false;
            sourceType = -1;
            String tips = getString(R.string.saved);
            if (appExit) {
                finish();
            } else {
                mEnterString = getString(R.string.note_editor_interfa);
                tips += "," + mEnterString;
            }
            Fusion.syncForceTTS(tips);
        } catch (Exception e) {
            e.printStackTrace();
            // If the provider call fails, the values go to an external note-save activity under
            // request code 4, and onActivityResult then stores the returned noteId. The text is
            // marked saved as soon as that activity starts.
            try {
                String packageName = CommonUtils.isPackageInstalled(this, "com.elvator.toolbox.kc") ? "com.elvator.toolbox.kc" : "com.elvator.notepad";
                Intent noteAction = new Intent();
                noteAction.setClassName(packageName, "com.elvator.notepad.NoteSaveActivity");
                noteAction.putExtra("note", values);
                noteAction.putExtra("id", noteId);
                startActivityForResult(noteAction, 4);
                modified = false;
                sourceType = -1;
                if (appExit) {
                    finish();
                } else {
                    mEnterString = getString(R.string.note_editor_interfa);
                    Fusion.syncForceTTS(getString(R.string.saved));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Fusion.syncTTS(getString(R.string.failed_to_save_ple));
            }
        }
    }

    /**
     * While selecting, the selected text opens in a multi-line dialog. The result replaces it in
     * the view and, in large mode, in fullContent at windowStart + start, and windowEnd grows by
     * the length change. Selection mode then ends with the cursor on the first character. Without
     * a selection, the view switches to text input and the keyboard is shown.
     */
    private void editSelection(boolean openService) {
        if (isSelecting()) {
            // 单句编辑
            final String content = getSelectedText().toString();
            final int start = editText.getSelectionStart();
            InputDialog.setBackConfirm(true);
            InputDialog.openInput(this, getString(R.string.selection_editing_i), null, content, InputType.TYPE_CLASS_TEXT, new Validator() {

                @Override
                public String isValid(String str) {
                    return null;
                }

                @Override
                public boolean isMultiLine() {
                    return true;
                }

                @Override
                public int getMaxLength() {
                    return -1;
                }

                @Override
                public String getLimitString() {
                    return null;
                }
            }, new IInputHandler() {

                @Override
                public void onInput(String inputText) {
                    editText.getText().replace(start, start + content.length(), inputText);
                    if (largeContentMode) {
                        fullContent.replace(windowStart + start, windowStart + start + content.length(), inputText);
                        windowEnd += inputText.length() - content.length();
                    }
                    editText.setSelection(start, start + 1);
                    selectionAnchor = -1;
                    Fusion.syncForceTTS(getString(R.string.edit_complete));
                }
            });
        } else {
            Fusion.syncForceTTS(getString(R.string.enter_edit_state));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        }
    }

    /**
     * A normal cursor step, with the feedback sound.
     */
    private void moveCursor(boolean forward, int preferredIndex) {
        moveCursorInWindow(forward, preferredIndex, true);
    }

    /**
     * preferredIndex is a view offset, and the cursor is always shown as the one-character
     * selection [i, i+1). In large mode, a forward move that comes within 5000 characters of a
     * window end with more text beyond reloads a window ending 10000 past the target. That window
     * starts up to 50000 earlier, and the index and anchor shift by the change in windowStart.
     * Example: window [0, 50000) of 120000, target 46000: 4000 < 5000, so the window becomes
     * [6000, 56000) and the cursor goes to 40000.
     */
    private void moveCursorInWindow(boolean forward, int preferredIndex, boolean withSound) {
        int selectionStart = preferredIndex;
        int selectionEnd = selectionStart + 1;
        int windowSize = 10000;
        int LOAD_SIZE = 50000;
        int requestIndex = windowStart + selectionStart;
        if (largeContentMode) {
            int top = 5000;
            if (forward) {
                // The backward case mirrors this: within 5000 of windowStart, the new window
                // starts 10000 before the target and spans up to 50000 forward.
                if (windowEnd < fullContent.length() && windowEnd - requestIndex < top) {
                    // 需要下一窗口了
                    int st = Math.min(fullContent.length(), requestIndex + windowSize);
                    int en = Math.max(0, st - LOAD_SIZE);
                    if (isSelecting()) {
                        // While selecting, en is the smaller of anchor minus 10000 and st minus
                        // 50000, never below 0, so the window can become wider than 50000.
                        en = Math.max(0, Math.min(selectionAnchor - windowSize, st - LOAD_SIZE));
                    }
                    int dist = windowStart - en;
                    loadWindow(en, st);
                    selectionStart += dist;
                    selectionEnd = selectionStart + 1;
                    if (isSelecting()) {
                        selectionAnchor += dist;
                    }
                }
            } else {
                if (windowStart > 0 && requestIndex - windowStart < top) {
                    int en = Math.max(0, requestIndex - windowSize);
                    int st = Math.min(fullContent.length(), en + LOAD_SIZE);
                    if (isSelecting()) {
                        st = Math.min(fullContent.length(), Math.max(selectionAnchor + windowSize, en + LOAD_SIZE));
                    }
                    int dist = windowStart - en;
                    loadWindow(en, st);
                    selectionStart += dist;
                    selectionEnd = selectionStart + 1;
                    if (isSelecting()) {
                        selectionAnchor += dist;
                    }
                }
            }
        }
        // The selection covers anchor to cursor, both inclusive, in either order. With anchor 5,
        // cursor 9 gives [5, 10) and cursor 2 gives [2, 6).
        if (isSelecting()) {
            int s = selectionAnchor;
            if (s >= selectionStart) {
                selectionEnd = s + 1;
            } else {
                selectionEnd = selectionStart + 1;
                selectionStart = s;
            }
            editText.setSelection(selectionStart, selectionEnd);
        } else {
            editText.setSelection(selectionStart, selectionEnd);
        }
        if (withSound) {
            CommonUtils.playFeedback(mContext);
            AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
        }
    }

    /**
     * Asks for a file name or a note title and hands the result to NoteNameCallback along with
     * noteMode and appExit. Back only speaks, closes and announces the title again.
     */
    private void promptSaveName(final boolean noteMode, final boolean appExit) {
        String fileNote = getString(noteMode ? R.string.title : R.string.file_name);
        InputDialog dialog = new InputDialog(this, getString(R.string.please_enter) + fileNote + getString(R.string.if_not_entered_i) + fileNote + "。") {

            @Override
            public void onBackPressed() {
                Fusion.syncForceTTS(ContentDetailEditor.this.getString(R.string.back));
                dismiss();
                announceEnterTitle();
            }
        };
        dialog.setCancelText(null);
        dialog.setInput("");
        dialog.setValidator(new Validator() {

            @Override
            public String isValid(String str) {
                return null;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }

            @Override
            public int getMaxLength() {
                return 0;
            }

            @Override
            public String getLimitString() {
                return null;
            }
        });
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setOnResultListener(new NoteNameCallback(this, dialog, fileNote, noteMode, appExit));
        dialog.show();
    }

    /**
     * One interactive sentence step, which is not part of continuous reading.
     */
    private boolean findNext(int increment) {
        return findText(increment, false);
    }

    /**
     * A positive increment moves to the next sentence, a negative one to the previous.
     * config.findSentence returns view offsets [start, end), or -1 when no sentence remains in
     * that direction. Sentences that config.shouldSkip rejects are passed over by moving the
     * cursor and calling again, so each call moves further. When continued is true, the call is
     * part of the searchListener reading chain.
     */
    private boolean findText(final int increment, boolean continued) {
        if (increment == 0) {
            return false;
        }
        int curIndex = getCursorPosition();
        int[] pair = config.findSentence(editText, curIndex, increment);
        if (pair[0] == -1) {
            // went to the end.
            if (!continued) {
                CharSequence text = config.getTailText(editText, curIndex);
                if (TextUtils.isEmpty(text)) {
                    speakSearchHint(increment > 0 ? getString(R.string.end_reached) : getString(R.string.reached_the_begin));
                } else {
                    // At the end of the text, any tail after the cursor is spoken first. The end
                    // hint follows only if that speech finishes with code 0; otherwise the hint
                    // state is reset so the next hint is not suppressed.
                    speechTaskId = ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, text.toString(), new OnFinishedListener() {
                        @Override
                        public void onFinished(int arg0, int arg1) {
                            if (arg1 == 0) {
                                speakSearchHint(getString(increment > 0 ? R.string.end_reached : R.string.reached_the_begin));
                            } else {
                                speechTaskId = -1;
                                speechTaskText = null;
                            }
                        }
                    });
                }
            } else {
                Fusion.syncTTS(getString(R.string.end_reached));
            }
            return false;
        }
        if (!continued) {
            searchForward = true;
        }
        String text = editText.getText().subSequence(pair[0], pair[1]).toString();
        // The cursor is moved onto the skipped sentence without sound, so the recursive call
        // starts from there and cannot repeat it.
        if (config.shouldSkip(text)) {
            moveCursorInWindow(increment > 0, pair[0], false);
            return findText(increment, continued);
        } else {
            moveCursorInWindow(increment > 0, pair[0], !continued);
            // Continuous reading stores the task id and registers searchListener to carry the
            // chain on. An interactive step instead records lastReadText for the copy menu items.
            if (continued) {
                searchTaskId = ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, text, searchListener);
            } else {
                lastReadText = text;
                ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, text);
            }
            return true;
        }
    }

    /**
     * Find and Replace open the search prompt. Every other item rewrites the whole document with a
     * regular expression: in large mode it works on fullContent and reloads the first 50000
     * characters. Each rewrite marks the text modified, jumps to the start and closes the dialog.
     */
    private void showQuickEditMenu(final ListMenuDialog sender) {
        sender.push(new MenuCallback() {

            @Override
            public String getTitle() {
                return getString(R.string.quick_edit_interfac);
            }

            @Override
            public void fillItems(List<ListItem> list) {
                list.add(new CommandItem(R.string.find, getString(R.string.find)));
                list.add(new CommandItem(R.string.replace, getString(R.string.replace)));
                list.add(new CommandItem(R.string.rm_spaces, getString(R.string.rm_spaces)));
                list.add(new CommandItem(R.string.rm_headtail_spaces, getString(R.string.rm_headtail_spaces)));
                list.add(new CommandItem(R.string.rm_excessive_wrap, getString(R.string.rm_excessive_wrap)));
                list.add(new CommandItem(R.string.rm_all_wrap, getString(R.string.rm_all_wrap)));
                list.add(new CommandItem(R.string.rm_words, getString(R.string.rm_words)));
                list.add(new CommandItem(R.string.rm_punctuations, getString(R.string.rm_punctuations)));
            }

            @Override
            public void onCommandClick(ListMenuDialog sender, CommandItem item) {
                if ((item.cmdStrId == R.string.replace) || (item.cmdStrId == R.string.find)) {
                    promptSearchText(sender, item.cmdStrId == R.string.replace);
                } else if (item.cmdStrId == R.string.rm_headtail_spaces) {
                    if (largeContentMode) {
                        // 删除行首行尾空格
                        Pattern pattern;
                        Matcher matcher;
                        // Collapses each run of newlines, with any ASCII or ideographic spaces
                        // around it, into one "\n": "a  \n\n  b" becomes "a\nb".
                        pattern = Pattern.compile("[ 　]*\\n+[ 　]*");
                        matcher = pattern.matcher(fullContent);
                        String sContent = matcher.replaceAll("\n");
                        int start = 0;
                        // Only ASCII spaces are trimmed at the very start and end of the text;
                        // ideographic spaces there are kept.
                        while (start < sContent.length() && sContent.charAt(start) == ' ' && sContent.charAt(start) != '　') {
                            start++;
                        }
                        // Text made only of spaces gives start 0, and the backward scan never
                        // finds a non-space, so end stays at the length and the text is kept
                        // unchanged.
                        if (start >= sContent.length()) {
                            start = 0;
                        }
                        int end = sContent.length();
                        for (int i = sContent.length() - 1; i >= 0; i--) {
                            if (sContent.charAt(i) == ' ' && sContent.charAt(i) != '　') {
                                // 前面还有，继续
                            } else {
                                end = i + 1;
                                break;
                            }
                        }
                        sContent = sContent.substring(start, end);
                        fullContent.replace(0, fullContent.length(), sContent);
                        // The window starts over at offset 0 because the old offsets no longer
                        // refer to the same characters.
                        loadWindow(0, Math.min(fullContent.length(), 50000));
                    } else {
                        Editable text = editText.getText();
                        Pattern pattern;
                        Matcher matcher;
                        pattern = Pattern.compile("[ 　]*\\n+[ 　]*");
                        matcher = pattern.matcher(text);
                        String sContent = matcher.replaceAll("\n");
                        int start = 0;
                        while (start < sContent.length() && sContent.charAt(start) == ' ' && sContent.charAt(start) != '　') {
                            start++;
                        }
                        if (start >= sContent.length()) {
                            start = 0;
                        }
                        int end = sContent.length();
                        for (int i = sContent.length() - 1; i >= 0; i--) {
                            if (sContent.charAt(i) == ' ' && sContent.charAt(i) != '　') {
                                // 前面还有，继续
                            } else {
                                end = i + 1;
                                break;
                            }
                        }
                        sContent = sContent.substring(start, end);
                        text.replace(0, text.length(), sContent);
                    }
                    modified = true;
                    scrollToPosition(0);
                    Fusion.syncTTS(getString(R.string.deleted));
                    sender.dismiss();
                } else if (item.cmdStrId == R.string.rm_excessive_wrap) {
                    if (largeContentMode) {
                        Pattern pattern;
                        Matcher matcher;
                        // Leaves one newline per run: "a\n\n\nb" becomes "a\nb". Runs of blank
                        // lines holding spaces are not merged.
                        pattern = Pattern.compile("\\n+");
                        matcher = pattern.matcher(fullContent);
                        String sContent = matcher.replaceAll("\n");
                        fullContent.replace(0, fullContent.length(), sContent);
                        loadWindow(0, Math.min(fullContent.length(), 50000));
                    } else {
                        Editable text = editText.getText();
                        Pattern pattern;
                        Matcher matcher;
                        pattern = Pattern.compile("\\n+");
                        matcher = pattern.matcher(text);
                        String sContent = matcher.replaceAll("\n");
                        text.replace(0, text.length(), sContent);
                    }
                    modified = true;
                    scrollToPosition(0);
                    Fusion.syncTTS(getString(R.string.deleted));
                    sender.dismiss();
                } else if (item.cmdStrId == R.string.rm_spaces || item.cmdStrId == R.string.rm_words || item.cmdStrId == R.string.rm_punctuations || item.cmdStrId == R.string.rm_all_wrap) {
                    // Chooses what to remove completely: ASCII and ideographic spaces, Latin
                    // letters, punctuation plus the listed symbols, or every newline. Removing
                    // newlines joins all lines together.
                    String reg = item.cmdStrId == R.string.rm_spaces ? "[ 　]" : item.cmdStrId == R.string.rm_words ? "[a-zA-Z]" : item.cmdStrId == R.string.rm_punctuations ? "[\\p{P}<>`~\\$￥\\^=]" : "\\n+";
                    if (largeContentMode) {
                        Pattern pattern;
                        Matcher matcher;
                        pattern = Pattern.compile(reg);
                        matcher = pattern.matcher(fullContent);
                        String sContent = matcher.replaceAll("");
                        fullContent.replace(0, fullContent.length(), sContent);
                        loadWindow(0, Math.min(fullContent.length(), 50000));
                    } else {
                        Editable text = editText.getText();
                        Pattern pattern;
                        Matcher matcher;
                        pattern = Pattern.compile(reg);
                        matcher = pattern.matcher(text);
                        String sContent = matcher.replaceAll("");
                        text.replace(0, text.length(), sContent);
                    }
                    modified = true;
                    scrollToPosition(0);
                    Fusion.syncTTS(getString(R.string.deleted));
                    sender.dismiss();
                }
            }
        });
    }

    /**
     * Returns at once without opening anything when EditorUtils.isServiceReady() is true. With
     * null selections, the whole document is split in the background using the current split mode.
     * The teleprompter then starts under request code 6, and its focusIndex result scrolls the
     * editor. Given segments start it with no start index and no result request.
     */
    private void openTeleprompter(List<CommandItem> selections) {
        if (EditorUtils.isServiceReady()) {
            return;
        }
        if (selections == null) {
            CharSequence text = largeContentMode ? fullContent : editText.getText();
            String reg = config.getSplitMode().getReg();
            config.split(this, text, reg, new RefreshRequestHandler() {

                @Override
                public void onRefreshRequest(Object arg) {
                    List<CommandItem> items = (List<CommandItem>) arg;
                    int curIndex = getCursorPosition();
                    int index = -1;
                    for (int i = 0; i < items.size(); i++) {
                        CommandItem item = items.get(i);
                        int start = item.cmdStrId;
                        int length = item.cmdStr.length();
                        // The second test holds for any non-empty segment, so this picks the first
                        // segment whose offset is at or after the cursor; index stays -1 if none
                        // is.
                        if (start >= curIndex && start < length + start) {
                            index = i;
                            break;
                        }
                    }
                    TeleprompterActivity.start(ContentDetailEditor.this, config, items, index, 6);
                    refreshOnResume = true;
                }
            });
        } else {
            TeleprompterActivity.start(ContentDetailEditor.this, config, selections, -1, -1);
            refreshOnResume = true;
        }
    }

    /**
     * Removes the provider row whose content equals savedText, then puts the current text on the
     * clipboard through AppUtil. A failed delete is only logged. savedText is updated so the text
     * no longer counts as changed against the clipboard.
     */
    private void updateClipboard(boolean exit) {
        try {
            Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
            getContentResolver().delete(uri, "content=?", new String[]{
                    savedText
            });// 这里删除原来的，再添加
        } catch (Exception e) {
            e.printStackTrace();
        }
        String text = editText.getText().toString();
        AppUtil.setClipboardText(text, this);
        Fusion.syncForceTTS(getString(R.string.updated_successfull));
        savedText = text;
        if (exit) {
            finish();
        }
    }

    /**
     * Moves the cursor one character, using bounds of the view text. Past the end it speaks the
     * length, before the start a hint, and it returns false for both. Carriage returns are stepped
     * over by recursion. Outside selection mode, landing on the first or last character of a word
     * from config.getWordRange speaks the whole word; otherwise the character is described.
     */
    private boolean moveWord(int increment) {
        if (increment == 0) {
            return false;
        }
        int index = getCursorPosition() + increment;
        if (index >= editText.getText().length()) {
            speakSearchHint(getString(R.string.ended_of, editText.getText().length()));
            return false;
        }
        if(index < 0) {
            speakSearchHint(getString(R.string.start_reached));
            return false;
        }
        searchForward = false;
        lastReadText = null;
        char ch = editText.getText().charAt(index);
        // The '\r' is passed silently in the same direction, and the next character is handled by
        // the recursive call.
        if (ch == '\r') {
            moveCursorInWindow(increment > 0, index, false);
            return moveWord(increment);
        } else {
            moveCursor(increment > 0, index);
        }
        // Word speech is skipped while selecting, because the selection then spans more than the
        // cursor character.
        if (!isSelecting()) {
            int preferredIndex = editText.getSelectionStart();
            int[] pair = config.getWordRange(editText, preferredIndex);
            if (pair[0] != -1 && (preferredIndex == pair[0] || preferredIndex == pair[1] - 1)) {
                CharSequence text = editText.getText().subSequence(pair[0], pair[1]);
                ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, text.toString());
                return true;
            }
        }
        String desc = CommonUtils.describeChar(this, ch);
        ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, desc);
        return true;
    }

    /**
     * Outside selection mode it builds the range to delete. After sentence navigation that is the
     * whole sentence around the cursor character, or around the character before a bare caret.
     * After character navigation, a bare caret deletes the character before it, and the usual
     * one-character cursor deletes that character. In selection mode the current selection is
     * deleted as it stands.
     */
    private void extendSelection() {
        if (!isSelecting()) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // A bare caret (start == end) appears only after replaceSelection or typing; the
            // normal cursor is a one-character selection.
            if (searchForward) {
                if (start == end) {
                    if (start == 0) {
                        Fusion.syncTTS(getString(R.string.to_start));
                        return;
                    }
                    start--;
                }
                int[] pair = config.getSentenceRange(editText, start);
                if (pair[0] == -1) {
                    Fusion.syncTTS(getString(R.string.to_start));
                    return;
                }
                editText.setSelection(pair[0], pair[1]);
            } else {
                if (end <= start) {
                    if (start <= 0) {
                        Fusion.syncTTS(getString(R.string.to_start));
                        return;
                    }
                    editText.setSelection(start - 1, start);
                }
            }
        }
        deleteSelection();
    }

    /**
     * position is absolute. In large mode the window starts up to 25000 before it and spans up to
     * 50000. Example: 70000 in a 120000-character text loads [45000, 95000) and selects local
     * 25000. Short text uses position directly.
     */
    private void scrollToPosition(int position) {
        if (largeContentMode) {
            int start = Math.max(0, position - 25000);
            loadWindow(start, Math.min(fullContent.length(), 50000 + start));
            position -= start;
        }
        editText.setSelection(position, position + 1);
    }

    /**
     * Requires 0 <= start <= end <= fullContent.length(), or subSequence throws. The whole view
     * content is swapped, so view offsets and the anchor must be adjusted by the caller.
     */
    private void loadWindow(int start, int end) {
        windowStart = start;
        windowEnd = end;
        CharSequence text = fullContent.subSequence(windowStart, windowEnd);
        Editable editable = editText.getEditableText();
        editable.replace(0, editable.length(), text);
    }

    /**
     * Lists every valid split mode, with cmdStrId holding its index in config.getSplitModes();
     * index 1 has its own label and spoken text. Choosing a mode stores it as current, splits the
     * whole document in the background and shows the segments through showSelectionList.
     */
    private void showSplitMenu(final ListMenuDialog sender) {
        MenuCallback splitCallback = new MenuCallback() {

            @Override
            public String getTitle() {
                return getString(R.string.split_edit_interfac);
            }

            @Override
            public void fillItems(List<ListItem> list) {
                List<SplitMode> nodes = config.getSplitModes();
                for (int i = 0; i < nodes.size(); i++) {
                    SplitMode mode = nodes.get(i);
                    if (mode.isValid()) {
                         if (i == 1) {
                            list.add(new CommandItem(i, getString(R.string.split_by_row)) {

                                @Override
                                protected String getSpeakString() {
                                    return ContentDetailEditor.this.getString(R.string.split_by_flight);
                                }
                                
                            });
                        } else {
                            list.add(new CommandItem(i, mode.getName() + getString(R.string.split)));
                        }
                    }
                }
            }

            @Override
            public void onCommandClick(final ListMenuDialog sender, final CommandItem item) {
                // The stored index also makes this mode the default for openTeleprompter and is
                // kept by onResume.
                String reg = config.getSplitModes().get(item.cmdStrId).getReg();
                config.setSplitModeIndex(item.cmdStrId);
                CharSequence text = largeContentMode ? fullContent : editText.getText();
                config.split(ContentDetailEditor.this, text, reg, new RefreshRequestHandler() {

                    @Override
                    public void onRefreshRequest(Object arg) {
                        List<CommandItem> list = (List<CommandItem>) arg;
                        showSelectionList(sender, list);

                    }
                });
            }
        };
        if (sender == null) {
            new ListMenuDialog(this, splitCallback);
        } else {
            sender.push(splitCallback);
        }
    }

    /**
     * Skips speaking when the same hint is already playing. A different text, or no active hint,
     * starts a new task. A later attempt at the same hint after that task has finished is spoken
     * again.
     */
    private void speakSearchHint(String text) {
        if (!TextUtils.equals(text, speechTaskText) || speechTaskId == -1) {
            speechTaskText = text;
            speechTaskId = ConfigManager.getInstance().speak(0, text, new OnFinishedListener() {
                @Override
                public void onFinished(int arg0, int arg1) {
                    // Only the task whose id is still current clears the state, so an older task
                    // finishing late cannot reset a newer hint.
                    if (arg0 == speechTaskId) {
                        speechTaskId = -1;
                        speechTaskText = null;
                    }
                }
            });
        }
    }

    /**
     * For cloud clips the text is posted with its id, type, token, a timestamp and a signature
     * from SecretUtil. Text over 300 characters for type 1 or 5000 for type 2 is refused. On
     * success savedText and the activity result are updated, and exit finishes.
     */
    private void updateCloudClip(final boolean exit) {
        final String content = editText.getText().toString();
        if (clipboardType != 0) {
            // Type 1 allows at most 300 characters and type 2 at most 5000. For example, a
            // 400-character type 1 clip is refused with the type-specific message before any
            // request.
            if (clipboardType == 2 && content.length() > 5000 || (clipboardType == 1 && content.length() > 300)) {
                Fusion.syncTTS(getString(clipboardType == 1 ? R.string.synchronization_fai : R.string.synchronization_fai_1));
                return;
            }
            AsyncPostDialog dialog = new AsyncPostDialog(this, null, getString(R.string.update));
            dialog.setHeader("content", content);
            dialog.setHeader("id", String.valueOf(clipId));
            dialog.setHeader("type", clipboardType == 1 ? "SENTENCE" : "CLIP");
            dialog.setHeader("token", NewDAuth.getInstance().getAuthToken());
            dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
            dialog.setHeader("secret_key", SecretUtil.getSecrectKey(this, dialog.getHeaders()));
            dialog.request(com.elvator.account.CloudAccount.getServer() + "api/cloud/addorupdateclip.do", new IAsyncPostTask() {
                @Override
                public int handleResponse(String response) {
                    return JSON.parseObject(response, ApiResponse.class).getCode();
                }

                @Override
                public boolean onFail() {
                    return false;
                }

                @Override
                public boolean onSuccess() {
                    savedText = content;
                    Intent result = new Intent();
                    result.putExtra("ContentDetail", content);
                    setResult(RESULT_OK, result);
                    if (exit) {
                        finish();
                    }
                    return false;
                }
            });
        } else {
            // A local clip row is updated by id. When no row changed, nothing is spoken and the
            // activity stays open even if exit was requested.
            ContentValues values = new ContentValues();
            values.put("content", content);
            Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
            int count = getContentResolver().update(uri, values, "id=" + clipId, null);
            if (count > 0) {
                savedText = content;
                Fusion.syncForceTTS(getString(R.string.update_succeeded));
                Intent result = new Intent();
                result.putExtra("ContentDetail", content);
                setResult(RESULT_OK, result);
                if (exit) {
                    finish();
                }
            }
        }
    }

    /**
     * Returns the selection end farthest from the anchor, as a view offset. With anchor 5:
     * selection [5, 10) gives 9 and [2, 6) gives 2. Outside selection mode it is the start of the
     * one-character cursor.
     */
    private int getCursorPosition() {
        if (isSelecting()) {
            int preferredIndex = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            return preferredIndex < selectionAnchor ? preferredIndex : (end - 1);
        }
        return editText.getSelectionStart();
    }

    /**
     * Collects matches of one pattern over the whole document and lists them; a result opens
     * showContentActions for the matched text. cmdStrId holds each match's absolute offset, and
     * matches do not overlap.
     */
    private void showExtractMenu(final ListMenuDialog sender) {
        sender.push(new MenuCallback() {

            @Override
            public String getTitle() {
                return getString(R.string.extract_content_int);
            }

            @Override
            public void fillItems(List<ListItem> list) {
                list.add(new CommandItem(R.string.extract_tel, getString(R.string.extract_tel)));
                list.add(new CommandItem(R.string.extract_url, getString(R.string.extract_url)));
                list.add(new CommandItem(R.string.extract_email, getString(R.string.extract_email)));
                list.add(new CommandItem(R.string.extract_id, getString(R.string.extract_id)));
                list.add(new CommandItem(R.string.extract_bank_num, getString(R.string.extract_bank_num)));
            }

            @Override
            public void onCommandClick(ListMenuDialog sender, CommandItem item) {
                // The default pattern is a union: 16 or 19 digits starting with 1–9, six digits
                // plus seven with an optional hyphen, or the phone form. The tel, id and bank_num
                // items reuse it and keep only matches that fit their own part.
                String patternStr = "(([1-9]{1})(\\d{18}|\\d{15})|(\\d{6}-?\\d{7})|((\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})))";
                String filter = null;
                if (item.cmdStrId == R.string.extract_url) {
                    patternStr = "(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))";
                } else if (item.cmdStrId == R.string.extract_email) {
                    patternStr = "[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
                } else if (item.cmdStrId == R.string.extract_id) {
                    filter = "\\d{6}-?\\d{7}";
                } else if (item.cmdStrId == R.string.extract_bank_num) {
                    filter = "([1-9]{1})(\\d{18}|\\d{15})";
                } else if (item.cmdStrId == R.string.extract_tel) {
                    filter = "(\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})";
                }
                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(largeContentMode ? fullContent : editText.getText());
                final ArrayList<CommandItem> results = new ArrayList<CommandItem>();
                while (matcher.find()) {
                    String result = matcher.group();
                    boolean validResult = false;
                    // The filter must match the entire found text. So with extract_tel, a 16-digit
                    // number found through the union is dropped.
                    if (filter != null) {
                        validResult = Pattern.matches(filter, result);
                    } else {
                        validResult = true;
                    }
                    if (validResult) {
                        CommandItem command = new CommandItem();
                        command.cmdStrId = matcher.start();
                        command.cmdStr = result;
                        results.add(command);
                    }
                }
                if (results.isEmpty()) {
                    Fusion.syncTTS(getString(R.string.unable_to_retrieve));
                } else {
                    sender.push(new MenuCallback() {

                        @Override
                        public String getTitle() {
                            return getString(R.string.extraction_result_i);
                        }

                        @Override
                        public void fillItems(List<ListItem> list) {
                            list.addAll(results);
                        }

                        @Override
                        public void onCommandClick(ListMenuDialog sender, final CommandItem item) {
                            final String content = item.cmdStr;
                            showContentActions(sender, content);
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves selection mode, puts a caret at start and replaces [start, end) in the view. In large
     * mode the same range is replaced in fullContent, shifted by windowStart.
     */
    private void replaceSelection(String sContent) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        selectionAnchor = SELECTION_NONE;
        editText.setSelection(start);
        editText.setHighlightColor(0xff00cc00);
        editText.getText().replace(start, end, sContent);
        if (largeContentMode) {
            fullContent.replace(windowStart + start, windowStart + end, sContent);
            windowEnd -= end - start;
        }
        modified = true;
    }

    private String getBrowserName() {
        String browserPN = getDefaultBrowser();
        String browserLabel = Fusion.getApplicationName(this, browserPN);
        return browserLabel == null ? getString(R.string.point_browser) : browserLabel;
    }

    private void setDefaultBrowser(String packageName) {
        ConfigManager.getInstance().putString("dm_default_browser", packageName);
    }

    /**
     * Falls back to a fixed package when the stored one is no longer installed.
     */
    private String getDefaultBrowser() {
        String packageName = ConfigManager.getInstance().getString("dm_default_browser", "com.elvator.browser.kc");
        if (!CommonUtils.isPackageInstalled(this, packageName)) {
            packageName = "com.elvator.browser.kc";
        }
        return packageName;
    }

    private void shareText(String text) {
        Intent sm = new Intent(Intent.ACTION_SEND);
        sm.putExtra(Intent.EXTRA_TEXT, text);
        sm.setType("text/plain");
        startActivity(Intent.createChooser(sm, getString(R.string.choose_a_way_to_sha)));
    }

    private DocumentHistory getFileHistory() {
        if (fileHistory == null) {
            fileHistory = new DocumentHistory();
        }
        return fileHistory;
    }

    private CharSequence getSelectedText() {
        return editText.getText().subSequence(editText.getSelectionStart(), editText.getSelectionEnd());
    }

    private boolean hasFile() {
        return currentFile != null;
    }

    private boolean isSelecting() {
        return selectionAnchor != SELECTION_NONE;
    }

    /**
     * Reads on a background thread using the charset that CommonUtils.detectCharset finds. An
     * unreadable file with a URI is copied from the URI first. A file whose path ends in
     * contentdetail.temp is deleted after reading, and currentFile becomes null, so the text is
     * edited like unsaved content. onPostExecute fills the view and restores the saved reading
     * position; a failure speaks an error and closes.
     */
    @SuppressLint("NewApi")
    private void loadFileAsync() {
        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

            private StringBuilder builder = new StringBuilder();

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // currentFile is replaced only when the copy succeeds; otherwise the original
                    // path is read and may fail.
                    if (fileUri != null && !currentFile.canRead()) {
                        File dest = EditorUtils.copyUriToFile(ContentDetailEditor.this, fileUri, currentFile.getName());
                        if (dest != null) {
                            currentFile = dest;
                        }
                    }
                    fileCharset = CommonUtils.detectCharset(currentFile);
                    InputStreamReader fr = new InputStreamReader(new FileInputStream(currentFile), fileCharset);
                    BufferedReader br = new BufferedReader(fr);
                    char[] buf = new char[1024];
                    int len;
                    while ((len = br.read(buf)) > 0) {
                        builder.append(buf, 0, len);
                    }
                    br.close();

                    // A null currentFile also keeps onPostExecute from adding the temporary file
                    // to the history.
                    if (currentFile.getAbsolutePath().endsWith("contentdetail.temp")) {
                        currentFile.delete();
                        currentFile = null;
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Past 50000 characters only the first 50000 go into the view. fullContent
                    // keeps the same builder, and the window is [0, 50000).
                    if (builder.length() > 50000) {
                        largeContentMode = true;
                        fullContent = builder;
                        editText.append(builder, 0, 50000);
                        windowStart = 0;
                        windowEnd = 50000;
                    } else {
                        editText.append(builder);
                    }
                    if (currentFile != null) {
                        DocumentHistory fileHistory = getFileHistory();
                        fileHistory.addToHistory(currentFile.getAbsolutePath());
                        int[] pos = fileHistory.getReadPosition(currentFile);
                        if (pos != null) {
                            int st = pos[0];
                            int en = pos[1];
                            int si = pos[2];
                            // A saved window is reloaded only if it starts after 0 and fits in the
                            // current text. The saved cursor is then applied if it lies inside the
                            // view. Example: [60000, 110000, 1234] in 120000 characters loads that
                            // slice and selects local 1234.
                            if (st > 0 && en > st && fullContent != null && fullContent.length() >= en) {
                                loadWindow(st, en);
                            }
                            if (editText.length() > si) {
                                editText.setSelection(si, si + 1);
                            }
                        }
                    }
                    announceCurrentContent();
                } else {
                    Fusion.syncForceTTS(getString(R.string.failed_to_read_file));
                    finish();
                }
            }
        };
        // From API 14 on, the task runs on its own cached pool instead of the default serial
        // executor.
        if (Build.VERSION.SDK_INT >= 14) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * Up and down step through sentences, left and right through characters, and DEL deletes via
     * extendSelection. A center or Enter tap waits one second; a second tap within that time edits
     * the selection instead. Long presses change speech speed, open settings, read from the cursor
     * or open the main menu.
     */
    private void setupKeyHandler() {
        // 按键处理
        keyHandler.setListener(new KeyEventDispatcher.KeyEventListener() {

            // Serves as the one-second single-tap timer, with keyCode as the message what. If the
            // message fires, the tap was single: the selection is spoken, or else the cursor
            // character.
            private Handler handler = new Handler() {

                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (isSelecting()) {
                                copySelection();
                            } else {
                                speakCharAtCursor();
                            }
                            break;
                    }
                }
            };

            @Override
            public boolean onKeyTap(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        findNext(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        moveWord(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                        return false;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // A pending message means this is the second tap within a second; removing
                        // it cancels the single-tap action.
                        if (handler.hasMessages(keyCode)) {
                            handler.removeMessages(keyCode);
                            editSelection(false);
                        } else {
                            handler.sendEmptyMessageDelayed(keyCode, 1000);
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        extendSelection();
                        break;
                }
                return false;
            }

            // Long press on up or down changes speed by +1 or -1. Left opens settings, and
            // onResume reloads config afterwards.
            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        config.changeSpeed(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        DMEditorSettings.start(ContentDetailEditor.this, false);
                        refreshOnResume = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        readFromCursor();
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        showSuperEditMenu();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * GestureHost turns touches on the edit view into numbered actions, and each code is mapped to
     * the same operations used by the keys. Only action 25 looks at raw coordinates, for dragging.
     */
    private void setupTouchListener() {
        GestureHost touchListener = new GestureHost(this, editText) {

            int downX, downY, moveX, moveY;
            boolean horizontal, vertical;

            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // The down point is the reference for drag steps. ACTION_UP clears the direction
                // lock so the next gesture may go either way.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    horizontal = false;
                    vertical = false;
                }
                return super.onTouch(v, event);
            }

            /**
             * 处理手势
             * 
             * @param action
             * @param event
             */
            @Override
            protected void triggerTouchActionEvent(int action, final MotionEvent event) {
                switch (action) {
                    case -13:
                        DMEditorSettings.start(ContentDetailEditor.this, false);
                        refreshOnResume = true;
                        break;
                    case -14:
                        break;
                    case 21:
                        if (!TextUtils.isEmpty(mEnterString)) {
                            editSelection(false);
                        }
                        break;
                    case -9:
                        extendSelection();
                        break;
                    // A drag of more than 50 pixels, mostly horizontal, steps one character;
                    // mostly vertical, one sentence. The first direction taken locks out the other
                    // until the finger lifts. The reference point moves only after a successful
                    // step, so each further 50 pixels steps again.
                    case 25:
                        moveX = (int) event.getX();
                        moveY = (int) event.getY();
                        if (Math.abs(moveY - downY) < Math.abs(moveX - downX) && Math.abs(moveX - downX) > 50) {
                            if (!vertical) {
                                horizontal = true;
                                if (moveWord(moveX > downX ? 1 : -1)) {
                                    downX = moveX;
                                }
                            }
                        } else if (Math.abs(moveY - downY) > Math.abs(moveX - downX) && Math.abs(moveY - downY) > 50) {
                            if (!horizontal) {
                                vertical = true;
                                if (findNext(moveY > downY ? 1 : -1)) {
                                    downY = moveY;
                                }
                            }
                        }
                        break;
                    case 20:
                        if (isSelecting()) {
                            copySelection();
                        } else {
                            speakCharAtCursor();
                        }
                        break;
                    case 3:
                        onBackPressed();// 退出
                        break;
                    case 23:
                        showSuperEditMenu();
                        break;
                    case 1:
                        findNext(-1);
                        break;
                    case 2:
                        findNext(1);
                        break;
                    case 4:
                        readFromCursor();
                        break;
                    case -8:
                        openTeleprompter((List<CommandItem>) null);
                        break;
                    case -10:
                        config.changeSpeed(1);
                        break;
                    case -11:
                        config.changeSpeed(-1);
                        break;
                }
            }
        };
        touchListener.setAdjustTouchActionListenerByCursorMovementMode(false);
        touchListener.setIsLongPressEnabled(true);
    }

    /**
     * Speaks the selected text; nothing is put on the clipboard here.
     */
    private void copySelection() {
        if (isSelecting()) {
            ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, getSelectedText().toString());
        }
    }

    /**
     * Does nothing when the cursor is at the end of the text.
     */
    private void speakCharAtCursor() {
        int curIndex = getCursorPosition();
        if (curIndex < editText.getText().length()) {
            char c = editText.getText().charAt(curIndex);
            String desc = CommonUtils.explainChar(this, c, true, true, true);
            // When CommonUtils has no explanation, the character goes to the speech service with
            // the speakNowWithExplanation extra.
            if (desc == null) {
                Intent wubiIntent = ConfigManager.createSpeakIntent();
                wubiIntent.putExtra("speakNowWithExplanation", String.valueOf(c));
                wubiIntent.putExtra("MainVoiceScene", ScenceInVoiceType.DMEditer.name());
                startService(wubiIntent);
            } else {
                ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, desc);
            }
        }
    }

    /**
     * Cuts mEnterString right after the first R.string.interface_w marker, keeping two characters
     * from the marker's start. This changes the field for good, and a marker at index 0 is left
     * alone. The title is then spoken.
     */
    private void announceEnterTitle() {
        if (mEnterString != null) {
            int index = mEnterString.indexOf(getString(R.string.interface_w));
            if (index > 0) {
                mEnterString = mEnterString.substring(0, index + 2);
            }
        }
        ConfigManager.getInstance().speakTitle(mEnterString);
    }

    /**
     * Ends selection mode first so reading starts from a one-character cursor. It reads from the
     * cursor to the end of its sentence and starts the continuous chain through searchListener.
     */
    private void readFromCursor() {
        if (isSelecting()) {
            toggleSelectionStart();
        }
        int preferredIndex = editText.getSelectionStart();
        int[] pair = config.getSentenceRange(editText, preferredIndex);
        if (pair[0] != -1) {
            CharSequence text = editText.getText().subSequence(Math.max(pair[0], preferredIndex), pair[1]);
            searchTaskId = ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, text.toString(), searchListener);
        } else {
            Fusion.syncTTS(getString(R.string.end_reached));
        }
    }

    /**
     * Speaks the title followed by up to 5000 characters from the cursor. It uses the speech
     * service when bound, or the context-based speak call otherwise.
     */
    private void announceCurrentContent() {
        final CharSequence text = editText.getText();
        final int curIndex = getCursorPosition();
        final CharSequence curText = text.subSequence(curIndex, Math.min(text.length(), curIndex + 5000));
        if (ConfigManager.getInstance().getSpeechService() != null) {
            ConfigManager.getInstance().speak(ScenceInVoiceType.DMEditer, mEnterString + "：" + curText);
        } else {
            ConfigManager.getInstance().speak(this, mEnterString + "：" + curText);
        }
    }

    /**
     * Posts the text as a new CLIP without an id, with the same token, timestamp and signature
     * headers as updateCloudClip. The response is not used beyond the code parse. Large mode or
     * more than 5000 characters is refused.
     */
    private void syncToCloud() {
        if (largeContentMode || editText.getText().length() > 5000) {
            Fusion.syncTTS(getString(R.string.synchronization_fai_1));
            return;
        }
        AsyncPostDialog dialog = new AsyncPostDialog(this, null, getString(R.string.sync_to_cloud_clipb));
        dialog.setHeader("content", editText.getText().toString());
        dialog.setHeader("type", "CLIP");
        dialog.setHeader("token", NewDAuth.getInstance().getAuthToken());
        dialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
        dialog.setHeader("secret_key", SecretUtil.getSecrectKey(this, dialog.getHeaders()));
        dialog.request(com.elvator.account.CloudAccount.getServer() + "api/cloud/addorupdateclip.do", new IAsyncPostTask() {
            @Override
            public int handleResponse(String response) {
                return JSON.parseObject(response, ApiResponse.class).getCode();
            }

            @Override
            public boolean onFail() {
                return false;
            }

            @Override
            public boolean onSuccess() {
                return false;
            }
        });
    }

    /**
     * Speaks a description of the removed text before removing it from the view and, in large
     * mode, from fullContent.
     */
    private void deleteSelection() {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        CharSequence sContent = editText.getText().subSequence(start, end);
        Fusion.syncTTS(getString(R.string.delete) + CommonUtils.describeText(this, sContent.toString()));
        replaceSelection("");
    }

    /**
     * Outside selection mode, a cursor on the first or last character of a word opens
     * showContentActions for that word instead. Otherwise one of two menus opens: the selection
     * menu while selecting, the full menu when not.
     */
    private void showSuperEditMenu() {
        if (!isSelecting()) {
            // 如果没选中，判断是否是一个单词
            int preferredIndex = editText.getSelectionStart();
            // config.getWordRange gives the word's [start, end) in view offsets, or -1 when the
            // cursor is not in a word.
            int[] pair = config.getWordRange(editText, preferredIndex);
            if (pair[0] != -1 && (preferredIndex == pair[0] || preferredIndex == pair[1] - 1)) {
                CharSequence text = editText.getText().subSequence(pair[0], pair[1]);
                showContentActions(null, text.toString());
                return;
            }
        }
        final CharSequence sContent = largeContentMode ? fullContent : editText.getText();
        // Absolute offset of the selection end. For the normal cursor [i, i+1) this is i + 1, and
        // the line/column info is computed there.
        final int index = windowStart + editText.getSelectionEnd();
        final int[] linecols = EditorUtils.getLineAndColumn(sContent, index);
        final int lines = linecols[0];
        final int column = linecols[1];
        final String title = getString(isSelecting() ? R.string.selection_menu : R.string.super_edit_menu);
        ListMenuDialog.open(this, title, new MenuCallback() {

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void fillItems(List<ListItem> list) {
                if (isSelecting()) {
                    list.add(new CommandItem(R.string.copy_selection, getString(R.string.copy_selection)));
                    list.add(new CommandItem(R.string.copy_selection_with_append, getString(R.string.copy_selection_with_append)));
                    list.add(new CommandItem(R.string.shear_selection, getString(R.string.shear_selection)));
                    list.add(new CommandItem(R.string.del_selection, getString(R.string.del_selection)));
                    list.add(new CommandItem(R.string.edit_selection, getString(R.string.edit_selection)));
                    list.add(new CommandItem(R.string.texttoaudio_selection, getString(R.string.texttoaudio_selection)));
                    list.add(new CommandItem(R.string.share_selection, getString(R.string.share_selection)));
                    list.add(new CommandItem(R.string.quit_selection, getString(R.string.quit_selection)));
                } else {
                    list.add(new CommandItem(R.string.selection_start, getString(R.string.selection_start)));
                    if (index != 0) {
                        list.add(new CommandItem(R.string.selection_from_head, getString(R.string.selection_from_head)));
                    }
                    if (sContent.length() != index) {
                        list.add(new CommandItem(R.string.selection_to_end, getString(R.string.selection_to_end)));
                    }
                    list.add(new CommandItem(R.string.copy_all, getString(R.string.copy_all)));
                    list.add(new CommandItem(R.string.copy_all_with_append, getString(R.string.copy_all_with_append)));
                    if (!TextUtils.isEmpty(lastReadText)) {
                        list.add(new CommandItem(R.string.copy_lastread, getString(R.string.copy_lastread)));
                        list.add(new CommandItem(R.string.copy_lastread_with_append, getString(R.string.copy_lastread_with_append)));
                    }
                    if (hasFile()) {
                        list.add(new CommandItem(R.string.open_file, getString(R.string.open_file)));
                        list.add(new CommandItem(R.string.open_history, getString(R.string.open_history)));
                        list.add(new CommandItem(R.string.save, getString(R.string.save)));
                        list.add(new CommandItem(R.string.save_as, getString(R.string.save_as)));
                    } else {
                        // Clipboard update items appear only while the text differs from the
                        // stored copy and the source is a clipboard.
                        if (!TextUtils.equals(savedText, editText.getText())) {
                            if (sourceType == 1) {
                                list.add(new CommandItem(R.string.update_clipboard, getString(R.string.update_clipboard)));
                            } else if (sourceType == 2) {
                                list.add(new CommandItem(R.string.update_cloudclipboard, getString(R.string.update_cloudclipboard)));
                            }
                        }
                        list.add(new CommandItem(R.string.save_to_file, getString(R.string.save_to_file)));
                    }
                    // Uploading to the cloud clipboard is offered only after the text has been
                    // saved as a note.
                    if (noteId == -1) {
                        list.add(new CommandItem(R.string.save_as_note, getString(R.string.save_as_note)));
                    } else {
                        list.add(new CommandItem(R.string.save_note, getString(R.string.save_note)));
                        list.add(new CommandItem(R.string.save_cloudclipboard, getString(R.string.save_cloudclipboard)));
                    }
                    list.add(new CommandItem(R.string.edit, getString(R.string.edit)));
                    list.add(new CommandItem(R.string.texttoaudio, getString(R.string.texttoaudio)));
                    list.add(new CommandItem(R.string.quit_edit, getString(R.string.quit_edit)));
                    list.add(new CommandItem(R.string.split_edit, getString(R.string.split_edit)));
                    list.add(new CommandItem(R.string.teleprompter, getString(R.string.teleprompter)));
                    list.add(new CommandItem(R.string.extract_content, getString(R.string.extract_content)));
                    list.add(new CommandItem(R.string.share_all, getString(R.string.share_all)));
                    list.add(new CommandItem(R.string.line_switch, getString(R.string.line_switch)) {

                        @Override
                        public String getSpeakString() {
                            return ContentDetailEditor.this.getString(R.string.jump_to_flight);
                        }
                    });
                    list.add(new CommandItem(R.string.word_switch, getString(R.string.word_switch)));
                    // An information-only item; clicking it returns without closing the menu.
                    list.add(
                            new CommandItem(R.string.count_line_charater, getString(R.string.lines_info, lines, sContent.length(),
                                    column, index)));
                    String reportTitle = AppUtil.getClipboardReport(ContentDetailEditor.this);
                    if (!TextUtils.isEmpty(reportTitle)) {
                        list.add(new CommandItem(R.string.clipboard_report, getString(R.string.clipboard_report),
                                                 reportTitle));
                    }
                }
            }

            @Override
            public void onCommandClick(final ListMenuDialog sender, final CommandItem item) {
                // "Selection start" and "quit selection" both flip selection mode.
                if (item.cmdStrId == R.string.selection_start || item.cmdStrId == R.string.quit_selection) {
                    toggleSelectionStart();
                } else if (item.cmdStrId == R.string.selection_from_head || item.cmdStrId == R.string.selection_to_end) {
                    // Selecting to the start or end is refused in large mode when that range would
                    // span 50000 characters or more. Otherwise the anchor goes to the selection
                    // start and the menu reopens as the selection menu.
                    int end = editText.getSelectionEnd();
                    int start = editText.getSelectionStart();
                    if (item.cmdStrId == R.string.selection_from_head) {
                        // end becomes absolute before the first window is loaded, so
                        // setSelection(0, end) afterwards covers the same characters.
                        if (largeContentMode && windowStart + end >= 50000) {
                            Fusion.syncTTS(getString(R.string.the_content_is_too_1));
                            return;
                        }
                        end += windowStart;
                        scrollToPosition(0);
                        editText.setSelection(0, end);
                    } else {
                        if (largeContentMode && fullContent.length() - (windowStart + end) >= 50000) {
                            Fusion.syncTTS(getString(R.string.the_content_is_too_1));
                            return;
                        }
                        scrollToPosition((largeContentMode ? fullContent.length() : editText.length()) - 1);
                        editText.setSelection(start, editText.length());
                    }
                    // The new selection start becomes the anchor, so later cursor moves extend
                    // from it.
                    selectionAnchor = editText.getSelectionStart();
                    editText.setHighlightColor(0xffff0000);
                    sender.dismiss();
                    showSuperEditMenu();
                    return;
                } else if (item.cmdStrId == R.string.copy_selection || item.cmdStrId == R.string.copy_selection_with_append) {
                    CharSequence curText = getSelectedText();
                    toggleSelectionStart();
                    EditorUtils.copyText(ContentDetailEditor.this, curText, item.cmdStrId == R.string.copy_selection_with_append);
                } else if (item.cmdStrId == R.string.copy_lastread || item.cmdStrId == R.string.copy_lastread_with_append) {
                    EditorUtils.copyText(ContentDetailEditor.this, lastReadText, item.cmdStrId == R.string.copy_lastread_with_append);
                } else if (item.cmdStrId == R.string.copy_all || item.cmdStrId == R.string.copy_all_with_append) {
                    if (largeContentMode) {
                        Fusion.syncTTS(getString(R.string.content_too_long));
                        return;
                    }
                    EditorUtils.copyText(ContentDetailEditor.this, sContent, item.cmdStrId == R.string.copy_all_with_append);
                } else if (item.cmdStrId == R.string.shear_selection) {
                    String text = getSelectedText().toString();
                    replaceSelection("");
                    AppUtil.setClipboardText(text, ContentDetailEditor.this);
                    Fusion.syncForceTTS(getString(R.string.cut));
                } else if (item.cmdStrId == R.string.del_selection) {
                    replaceSelection("");
                    Fusion.syncForceTTS(getString(R.string.deleted));
                } else if (item.cmdStrId == R.string.edit_selection || item.cmdStrId == R.string.edit) {
                    // The activity was passed as this menu's dismiss listener when it opened.
                    // Clearing it keeps onDismiss from announcing the title over the next action's
                    // speech; the other actions below do the same.
                    sender.setOnDismissListener(null);
                    editSelection(true);
                } else if (item.cmdStrId == R.string.texttoaudio_selection || item.cmdStrId == R.string.texttoaudio) {
                    sender.setOnDismissListener(null);
                    openTextToAudio();
                } else if (item.cmdStrId == R.string.share_selection) {
                    String text = getSelectedText().toString();
                    toggleSelectionStart();
                    Fusion.syncTTS("");
                    shareText(text);
                } else if (item.cmdStrId == R.string.share_all) {
                    if (largeContentMode) {
                        Fusion.syncTTS(getString(R.string.the_content_is_too));
                        return;
                    }
                    shareText(sContent.toString());
                } else if (item.cmdStrId == R.string.quit_edit) {
                    // While EditorUtils.isServiceReady() is true, this and the split and extract
                    // items do nothing and the menu stays open.
                    if (EditorUtils.isServiceReady()) {
                        return;
                    }
                    showQuickEditMenu(sender);
                    return;
                } else if (item.cmdStrId == R.string.split_edit) {
                    if (EditorUtils.isServiceReady()) {
                        return;
                    }
                    showSplitMenu(sender);
                    return;
                } else if (item.cmdStrId == R.string.open_file) {
                    // After any unsaved-changes prompt, the file browser opens under request code
                    // 2 in the folder last used for opening.
                    confirmThenRun(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplication(), FileExplorer.class);
                            String dir = ConfigManager.getInstance().getString("super_editor_last_folder", (String) null);
                            if (dir != null) {
                                intent.putExtra("TargetPath", dir);
                            }
                            intent.putExtra("InvokeType", 2);
                            startActivityForResult(intent, 2);
                        }
                    });
                } else if (item.cmdStrId == R.string.save) {
                    sender.setOnDismissListener(null);
                    saveToFile(currentFile, false, false);
                } else if (item.cmdStrId == R.string.open_history) {
                    confirmThenRun(new Runnable() {

                        @Override
                        public void run() {
                            showHistoryMenu(sender);
                        }
                    });
                    return;
                } else if (item.cmdStrId == R.string.update_clipboard) {
                    sender.setOnDismissListener(null);
                    sender.dismiss();
                    updateClipboard(false);
                    return;
                } else if (item.cmdStrId == R.string.update_cloudclipboard) {
                    sender.setOnDismissListener(null);
                    sender.dismiss();
                    updateCloudClip(false);
                    return;
                } else if (item.cmdStrId == R.string.save_as || item.cmdStrId == R.string.save_to_file) {
                    // Both items ask for a name first. The folder is chosen later and comes back
                    // as request code 3 (stay) or 5 (exit).
                    sender.setOnDismissListener(null);
                    sender.dismiss();
                    promptSaveName(false, false);
                    return;
                } else if (item.cmdStrId == R.string.save_as_note) {
                    // Stops here when PackageFinder.checkPermission fails for the given code.
                    if (!PackageFinder.checkPermission(ContentDetailEditor.this, 4120, true)) {
                        return;
                    }
                    // saveAsNote stores only the view text, so longer content is refused here.
                    if (sContent.length() > 50000) {
                        Fusion.syncTTS(getString(R.string.the_content_is_too_2));
                        return;
                    }
                    sender.setOnDismissListener(null);
                    sender.dismiss();
                    promptSaveName(true, false);
                    return;
                } else if (item.cmdStrId == R.string.save_note) {
                    sender.setOnDismissListener(null);
                    sender.dismiss();
                    saveAsNote(null, false);
                    return;
                } else if (item.cmdStrId == R.string.save_cloudclipboard) {
                    // When not logged in, the upload runs only after a login that reports code
                    // 200.
                    if (!NewDAuth.isLogin()) {
                        NewDAuth.getInstance().loginCloud(ContentDetailEditor.this, getPackageName(), new IDAuthTask() {

                            @Override
                            public void postTask(Context context, int code, String msg) {
                                if (code == 200) {
                                    syncToCloud();
                                } else {
                                    Fusion.syncTTS(getString(R.string.you_need_to_log_in_before_sync));
                                }
                            }

                            @Override
                            public int runAfter(Context context, AsyncTaskDialog dialog, String msg) {
                                return 200;
                            }
                        });
                    } else {
                        syncToCloud();
                    }
                    return;
                } else if (item.cmdStrId == R.string.teleprompter) {
                    sender.setOnDismissListener(null);
                    sender.dismiss();
                    openTeleprompter((List<CommandItem>) null);
                    return;
                } else if (item.cmdStrId == R.string.extract_content) {
                    if (EditorUtils.isServiceReady()) {
                        return;
                    }
                    showExtractMenu(sender);
                    return;
                } else if (item.cmdStrId == R.string.line_switch) {
                    InputDialog.setBackConfirm(false);
                    // Asks for a line number in the range 1 to the lines value computed for this
                    // menu.
                    InputDialog.openInput(ContentDetailEditor.this, getString(R.string.please_enter_line_num), null, null, InputType.TYPE_CLASS_PHONE, new Validator() {

                        @Override
                        public String isValid(String str) {
                            if (TextUtils.isEmpty(str)) {
                                return getString(R.string.content_cannot_be_e);
                            } else {
                                try {
                                    int line = Integer.valueOf(str);
                                    if (line < 1 || line > lines) {
                                        return getString(R.string.number_of_flights_o);
                                    }
                                } catch (Exception e) {
                                    return getString(R.string.invalid_input);
                                }
                            }
                            return null;
                        }

                        @Override
                        public boolean isMultiLine() {
                            return false;
                        }

                        @Override
                        public int getMaxLength() {
                            return 0;
                        }

                        @Override
                        public String getLimitString() {
                            return getString(R.string.input_range_1_to) + lines;
                        }
                    }, new IInputHandler() {

                        @Override
                        public void onInput(String inputText) {
                            int lines = Integer.valueOf(inputText);
                            int index = 0;
                            Pattern pattern = Pattern.compile("\n");
                            Matcher matcher = pattern.matcher(sContent);
                            while (lines > 1 && matcher.find()) {
                                lines--;
                                index = matcher.end();
                            }
                            scrollToPosition(index);
                            sender.dismiss();
                            Fusion.syncForceTTS(getString(R.string.jump_successfully));
                        }
                    });
                    return;
                } else if (item.cmdStrId == R.string.word_switch) {
                    InputDialog.setBackConfirm(false);
                    // Despite the name, this jumps to a character position from 1 to the document
                    // length; input 1 goes to offset 0.
                    final int len = (largeContentMode ? fullContent : editText.getText()).length();
                    InputDialog.openInput(ContentDetailEditor.this, getString(R.string.please_enter_the_nu_1), null, null, InputType.TYPE_CLASS_PHONE, new Validator() {

                        @Override
                        public String isValid(String str) {
                            if (TextUtils.isEmpty(str)) {
                                return getString(R.string.content_cannot_be_e);
                            } else {
                                try {
                                    int words = Integer.valueOf(str);
                                    if (words < 1 || words > len) {
                                        return getString(R.string.words_out_of_range);
                                    }
                                } catch (Exception e) {
                                    return getString(R.string.invalid_input);
                                }
                            }
                            return null;
                        }

                        @Override
                        public boolean isMultiLine() {
                            return false;
                        }

                        @Override
                        public int getMaxLength() {
                            return 0;
                        }

                        @Override
                        public String getLimitString() {
                            return getString(R.string.input_range_1_to) + len;
                        }
                    }, new IInputHandler() {

                        @Override
                        public void onInput(String inputText) {
                            int words = Integer.valueOf(inputText);
                            scrollToPosition(words - 1);
                            sender.dismiss();
                            Fusion.syncForceTTS(getString(R.string.jump_successfully));
                        }
                    });
                    return;
                } else if (item.cmdStrId == R.string.count_line_charater || item.cmdStrId == R.string.clipboard_report) {
                    // Information items keep the menu open.
                    return;
                }
                // Every action that did not return above closes the menu here.
                sender.dismiss();
            }
        }, ContentDetailEditor.this);
    }

    /**
     * In large mode with no selection the document is passed as a file path. That is currentFile
     * when unchanged; after changes, fullContent is first written to a folder on external storage
     * under the current file's name. In that case tempfile=true goes along with the path.
     * Otherwise the selected or view text goes directly in the content extra.
     */
    private void openTextToAudio() {
        boolean deleteTempFile = false;
        if (!isSelecting() && largeContentMode) {
            File textFile = currentFile;
            if (modified) {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.audio_conversion));
                    dir.mkdir();
                    textFile = new File(dir, currentFile.getName());
                    FileWriter w = new FileWriter(textFile);
                    w.append(fullContent);
                    w.flush();
                    w.close();
                } catch (Exception e) {
                    Fusion.syncTTS(getString(R.string.failed_to_save_text));
                    e.printStackTrace();
                    return;
                }
                deleteTempFile = true;
            }
            try {
                Intent intent = new Intent();
                intent.setClassName("com.elvator.toolbox.kc", "com.elvator.texttoaudio.TextToAudioActivity");
                intent.putExtra("path", textFile.getAbsolutePath());
                intent.putExtra("tempfile", deleteTempFile);
                startActivity(intent);
            } catch (Exception e) {
                Fusion.syncTTS(getString(R.string.please_install_a_ne_2));
                e.printStackTrace();
            }
        } else {
            String content = isSelecting() ? getSelectedText().toString() : editText.getText().toString();
            try {
                Intent intent = new Intent();
                intent.setClassName("com.elvator.toolbox.kc", "com.elvator.texttoaudio.TextToAudioActivity");
                intent.putExtra("content", content);
                startActivity(intent);
            } catch (Exception e) {
                Fusion.syncTTS(getString(R.string.please_install_a_ne_2));
                e.printStackTrace();
            }
        }
    }

    /**
     * Ending selection collapses to the cursor given by getCursorPosition, moved back one when it
     * lies past the anchor. With anchor 5 and selection [5, 10), the cursor becomes 8. Starting
     * selection puts the anchor at the cursor start and changes the highlight colour.
     */
    private void toggleSelectionStart() {
        if (isSelecting()) {
            int curIndex = getCursorPosition();
            if (curIndex > selectionAnchor) {
                curIndex--;
            }
            selectionAnchor = SELECTION_NONE;
            editText.setHighlightColor(0xff00cc00);
            Fusion.syncTTS(getString(R.string.unselected));
            editText.setSelection(curIndex, curIndex + 1);
        } else {
            selectionAnchor = editText.getSelectionStart();
            editText.setHighlightColor(0xffff0000);
            Fusion.syncTTS(getString(R.string.start_point_set));
        }

    }

    /**
     * Only a bare caret in large mode counts here. A caret at offset 0 while the window is not at
     * the top loads the first 50000 characters. A caret at the end of the view loads the last
     * 50000 and puts the caret at 50000. updatingWindow stops the selection changes made here from
     * starting it again.
     */
    @Override
    public void onEditSelectionChanged(int selStart, int selEnd) {
        if (largeContentMode && !updatingWindow) {
            if (selStart == selEnd) {
                updatingWindow = true;
                if (selStart == 0 && windowStart > 0) {
                    loadWindow(0, 50000);
                    editText.setSelection(0);
                } else if (selEnd == editText.getText().length()) {
                    loadWindow(fullContent.length() - 50000, fullContent.length());
                    editText.setSelection(50000);
                }
                updatingWindow = false;
            }
        }
    }

    /**
     * Any change reported by the view counts as an unsaved edit.
     */
    @Override
    public void onEditTextChanged(CharSequence s, int start, int before, int count) {
        modified = true;
    }

    /**
     * Keyboard typing changes only the view. This copies the view back over [windowStart,
     * windowEnd) and resizes windowEnd, so window [1000, 51000) after typing 3 characters ends at
     * 51003.
     */
    @Override
    public void onEditFinished() {
        if (largeContentMode) {
            Editable text = editText.getText();
            fullContent.replace(windowStart, windowEnd, text.toString());
            windowEnd = windowStart + text.length();
        }
    }
    
    /**
     * Request codes: 2 is the opened-file picker; 3 and 5 are the save-folder picker, where 5 also
     * exits; 4 is the external note save; 6 is the teleprompter. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                String path = data.getStringExtra("FilePathName");
                File file = new File(path);
                // A .txt file opens in a new editor instance, and this one finishes; its folder is
                // remembered for the next picker.
                if (path.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
                    ConfigManager.getInstance().putString("super_editor_last_folder", file.getParent());
                    startFromFile(this, file);
                    finish();
                } else {
                    try {
                        Intent textIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;
                        textIntent.setPackage("com.elvator.phoneapp.kc");
                        // From Android N on, the file is shared through the app's FileProvider
                        // with read permission. The type is pdf for .pdf names and msword for
                        // everything else.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        String type = "application/msword";
                        if (path.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                            type = "application/pdf";
                        }
                        textIntent.setDataAndType(uri, type);
                        textIntent.putExtra("url", file.getAbsolutePath());
                        textIntent.putExtra("title", file.getName());
                        textIntent.putExtra("isLocal", true);
                        startActivity(textIntent);
                        finish();
                    } catch (Exception e) {
                        ConfigManager.getInstance().speak(getString(R.string.please_install_a_ne_1));
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 3 || requestCode == 5) {
                // 选择文件保存
                String path = data.getStringExtra("FilePathName");
                // A null path changes nothing; a path that is not a directory only produces an
                // error.
                if (path != null) {
                    // saveToFile announces the title itself, so the next onResume skips doing it.
                    skipSaveOnResume = true;
                    File file = new File(path);
                    if (file.isDirectory()) {
                        File saveFile = new File(file, saveFileName);
                        saveToFile(saveFile, true, requestCode == 5);
                    } else {
                        Fusion.syncForceTTS(getString(R.string.unable_to_write_to));
                    }
                }
            } else if (requestCode == 4) {
                // Only a real id replaces noteId, so a later save updates that note.
                int id = data.getIntExtra("noteId", -1);
                if (id != -1) {
                    noteId = id;
                }
            } else if (requestCode == 6) {//从提示器返回
                // The teleprompter returns an absolute offset, so it goes through
                // scrollToPosition.
                int index = data.getIntExtra("focusIndex", -1);
                if (index != -1) {
                    scrollToPosition(index);
                }
            }
        }
    }

    /**
     * Checks run in order. Leaving text input mode comes first, then the returnResult shortcut,
     * then the save prompt for a modified file or note. Next comes the save-type choice for new
     * non-empty text, then the update offer for a changed clipboard source. Only if none applies
     * does the activity close.
     */
    @Override
    public void onBackPressed() {
        // Blocks a second back within one second of the press that left text input mode, so one
        // double press does not also close.
        if (Math.abs(SystemClock.elapsedRealtime() - lastBackTime) < 1000) {
            return;
        }
        // The first back only leaves text input mode and records the time.
        if (editText.isTextInput()) {
            lastBackTime = SystemClock.elapsedRealtime();
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // If building the result throws, the normal checks below still run.
            if (returnResult) {
                try {
                    Intent result = new Intent();
                    result.putExtra("ContentDetail", editText.getText().toString());
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                } catch (Exception ex) {
                }
            }
            // Saving here passes appExit, so the activity finishes after a successful save;
            // declining finishes without saving.
            if ((currentFile != null || noteId != -1) && modified) {
                ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.current_content_has)) {

                    @Override
                    public String optOkText() {
                        return ContentDetailEditor.this.getString(R.string.right_stroke_save);
                    }

                    @Override
                    public String optCancelText() {
                        return ContentDetailEditor.this.getString(R.string.stroke_left);
                    }
                };
                dialog.setOnResultListener(new onResultListener() {

                    @Override
                    public void onResult(boolean isOk) {
                        if (isOk) {
                            if (currentFile != null) {
                                saveToFile(currentFile, false, true);
                            } else {
                                saveAsNote(null, true);
                            }
                        } else {
                            finish();
                        }
                    }
                });
                dialog.show();
                return;
            }
            // A new document that now has text asks for a save type; either choice runs
            // promptSaveName with appExit true.
            if (sourceType == 0 && !TextUtils.isEmpty(editText.getText())) {
                ConfirmDialog.open(this, getString(R.string.dmeditor_made_chang_w), new onResultListener() {
                    @Override
                    public void onResult(boolean isOk) {
                        if (isOk) {
                            ListMenuDialog.open(ContentDetailEditor.this, getString(R.string.please_select_a_sav), new MenuCallback() {
                                @Override
                                public String getTitle() {
                                    return getString(R.string.save_type_selection);
                                }

                                @Override
                                public void fillItems(List<ListItem> list) {
                                    list.add(new CommandItem(R.string.save_to_file, getString(R.string.save_to_file)));
                                    list.add(new CommandItem(R.string.save_as_note, getString(R.string.save_as_note)));
                                }

                                @Override
                                public void onCommandClick(ListMenuDialog sender, CommandItem item) {
                                    sender.setOnDismissListener(null);
                                    sender.dismiss();
                                    if (item.cmdStrId == R.string.save_to_file) {
                                        promptSaveName(false, true);
                                    } else if (item.cmdStrId == R.string.save_as_note) {
                                        if (!PackageFinder.checkPermission(ContentDetailEditor.this, 4120, true)) {
                                            return;
                                        }
                                        promptSaveName(true, true);
                                    }
                                }
                            }, ContentDetailEditor.this);
                        } else {
                            finish();
                        }
                    }
                });
            } else if ((sourceType == 1 || sourceType == 2) && !TextUtils.equals(savedText, editText.getText())) {
                // Changed clipboard text can be written back, and the update call is told to
                // finish afterwards. Declining closes without writing.
                ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.you_have_modified_t)) {

                    @Override
                    public String optOkText() {
                        return ModeManager.isKeyboardMode() ? ContentDetailEditor.this.getString(R.string.update) : ContentDetailEditor.this.getString(R.string.right_stroke_update);
                    }

                    @Override
                    protected String onOkText() {
                        return ContentDetailEditor.this.getString(R.string.update);
                    }
                };
                dialog.setOnResultListener(new onResultListener() {

                    @Override
                    public void onResult(boolean isOk) {
                        if (isOk) {
                            if (sourceType == 1) {
                                updateClipboard(true);
                            } else {
                                updateCloudClip(true);
                            }
                        } else {
                            finish();
                        }
                    }
                });
                dialog.show();
            } else {
                Fusion.syncForceTTS(getString(R.string.back));
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the launch extras: EnterString for the title, NoteId, RequestResult, and TextSize,
     * which overrides the configured size. Then either ContentDetail or ContentFile must be
     * present; without both, the activity finishes before any listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dmeditor_view);

        // The shared static intent gets its package before every bind.
        optionServiceIntent.setPackage("com.elvator.dmoption");

        bindService(optionServiceIntent, optionConnection, Context.BIND_AUTO_CREATE);

        editText = (DMEditText) findViewById(android.support.v4.R.id.text);

        config = new EditorConfig(this, false);

        Intent startIntent = getIntent();
        
        // The speech service is bound only when ConfigManager has none yet; speechConnection then
        // rebuilds config.
        if (ConfigManager.getInstance().getPhoneService() == null) {
            ConfigManager.bindPhoneService(this, speechConnection);
        }

        if (startIntent.hasExtra("EnterString")) {
            mEnterString = startIntent.getStringExtra("EnterString");
        }
        noteId = startIntent.getIntExtra("NoteId", -1);

        returnResult = startIntent.getBooleanExtra("RequestResult", false);
        float textSize = 14;
        if (startIntent.hasExtra("TextSize")) {
            textSize = startIntent.getFloatExtra("TextSize", 14);
        } else {
            textSize = config.getTextSize();
        }
        editText.setTextSize(textSize);

        if (startIntent.hasExtra("ContentDetail")) {
            // 浏览内容
            String text = startIntent.getStringExtra("ContentDetail");
            editText.setText(text);
            announceCurrentContent();
            // Empty text starts a new document: sourceType 0 and the keyboard open at once.
            if (TextUtils.isEmpty(text)) {
                sourceType = 0;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            } else {
                // Text is treated as local clipboard text when the title equals the clipboard
                // editor title resource.
                if (TextUtils.equals(getString(R.string.clipboard_editor_in), mEnterString)) {
                    sourceType = 1;
                    savedText = text;
                }
            }
            // 用于更新云剪切板
            if (startIntent.hasExtra("clipboard_type")) {
                // Runs after the checks above, so a clipboard_type extra always wins and sets
                // sourceType 2, even for empty text.
                sourceType = 2;
                savedText = text;
                clipId = startIntent.getIntExtra("_id", -1);
                clipboardType = startIntent.getIntExtra("clipboard_type", -1);
            }
        } else if (startIntent.hasExtra("ContentFile")) {
            // 浏览文件
            String filePathName = startIntent.getStringExtra("ContentFile");
            File file = new File(filePathName);
            if (!file.isFile()) {
                Fusion.syncForceTTS(getString(R.string.file_does_not_exist));
                finish();
                return;
            } else {
                currentFile = file;
                fileUri = startIntent.getData();
                loadFileAsync();
            }
        } else {
            finish();
            return;
        }

        // Registered only when content was loaded or is loading, since the other branches have
        // already returned.
        setupTouchListener();
        setupKeyHandler();

        editText.setEditActionListener(this);
    }

    /**
     * Unbinds only while the service is connected; after a disconnect remoteService is null and no
     * unbind happens.
     */
    @Override
    protected void onDestroy() {
        if (remoteService != null) {
            unbindService(optionConnection);
        }
        super.onDestroy();
    }

    /**
     * Every dialog given this activity as listener announces the title when it closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        announceEnterTitle();
    }

    /**
     * The dispatcher sees every key first for tap and long-press detection; the normal handling
     * still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyHandler.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 2 also leaves text input mode when released.
        if (2 == event.getKeyCode()) {
            editText.setInputType(InputType.TYPE_NULL);
        }
        keyHandler.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * For file documents the window bounds and the cursor offset are saved, and loadFileAsync
     * restores them on the next open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentFile != null && fileHistory != null) {
            int curIndex = getCursorPosition();
            fileHistory.saveReadPosition(currentFile, windowStart, windowEnd, curIndex);
        }
    }

    /**
     * A fresh EditorConfig picks up changed settings. The split mode index is carried over because
     * it is only kept in the old instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            int selected = -1;
            if (config != null) {
                selected = config.getSplitModeIndex();
            }
            config = new EditorConfig(this, false);
            if (selected != -1) {
                config.setSplitModeIndex(selected);
            }
            editText.setTextSize(config.getTextSize());
            refreshOnResume = false;
        }
        if (!skipSaveOnResume) {
            announceEnterTitle();
        }
        skipSaveOnResume = false;
    }

    /**
     * One activity from the browser query. The label is both shown and spoken, and the package
     * name is used to launch or to store as default.
     */
    private class BrowserItem extends ListItem {

        private final String label;
        private final Drawable icon;
        private final String packageName;

        private BrowserItem(CharSequence label, Drawable icon, String packageName) {
            this.label = label.toString();
            this.icon = icon;
            this.packageName = packageName;
        }

        @Override
        protected String getItem() {
            return label;
        }

        @Override
        protected String getSpeakString() {
            return label;
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }
    }
}
