/*
 * Fills the activity's top-level list for the shown tab and handles taps and right flings on it.
 * Tabs 1 and 2 show the cached cloudPhrases or cloudClips. Tab 0 reads local clipboard history
 * from one of two content providers, or shows the system clipboard text, which is read again one
 * second later when it was empty. A tap either toggles selection in multi-select mode or hands the
 * entry to useClipboardItem. A right fling opens the sync or item menu for the chosen entries, or
 * on an empty phrase tab asks for a new phrase.
 */
package com.elvator.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.enums.CloudType;
import com.elvator.common.AppUtil;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.MultiSelectListFragment;
import com.elvator.phoneapp.SettingsProvider;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClipboardListFragment extends MultiSelectListFragment {
    final CloudClipboardActivity activity;

    ClipboardListFragment(CloudClipboardActivity activity, CommonListActivity parent) {
        super(parent);
        this.activity = activity;
    }

    /**
     * Checks whether the string's default-charset bytes form UTF-8 made of 1-, 2- and 3-byte
     * characters. The check passes at once when there is a leading byte order mark. Any other lead
     * byte, such as the first byte of a 4-byte character, stops the scan and gives false, so that
     * entry is not listed.
     */
    private boolean isUtf8(String s) {
        byte[] buf = s.getBytes();
        int i = 0;
        // EF BB BF is the UTF-8 byte order mark.
        if (buf.length >= 3 && buf[0] == (byte) 0xef && buf[1] == (byte) 0xbb && buf[2] == (byte) 0xbf) {
            return true;
        }
        while (i < buf.length) {
            // A byte with the top bit clear is a single-byte ASCII character.
            if ((buf[i] & 0x80) == 0x00) {
                i++;
                continue;
            } else if ((buf[i] & 0xF0) == 0xE0 && (buf[i + 1] & 0xC0) == 0x80 && (buf[i + 2] & 0xC0) == 0x80) {
                i += 3;
                continue;
            } else if ((buf[i] & 0xE0) == 0xC0 && (buf[i + 1] & 0xC0) == 0x80) {
                i += 2;
                continue;
            } else {
                break;
            }
        }
        // The result is true only when the scan consumed every byte, so an empty string gives
        // true.
        return i >= buf.length;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // The tab row is hidden by the activity's enter() for any other page. Coming back to this
        // list shows it again and speaks the tab name.
        if (activity.tabLayout.getVisibility() == View.GONE) {
            Fusion.syncForceTTS(activity.getTabPrompt());
            activity.tabLayout.setVisibility(View.VISIBLE);
        }
        // Each refill ends multi-select mode and resets every cached bean's selected and
        // selectable flags, so no earlier selection survives into the new list.
        allSelected = false;
        List<ClipboardBean> data = null;
        if (activity.currentTab == 1) {
            for (ClipboardBean bean : activity.cloudPhrases) {
                bean.setSelected(false);
                bean.setSelectable(false);
            }
            data = activity.cloudPhrases;
        } else if (activity.currentTab == 2) {
            for (ClipboardBean bean : activity.cloudClips) {
                bean.setSelected(false);
                bean.setSelectable(false);
            }
            data = activity.cloudClips;
        } else {
            // Tab 0 picks one source in order: inputMethodClipsUri when isElvatorInputMethodSet,
            // zhiJianClipsUri when isDmInputMethodSet, otherwise the system clipboard text.
            if (SettingsProvider.isElvatorInputMethodSet()) {
                try {
                    // Rows come newest first (id desc). Column 0 is read as the id and column 1 as
                    // the text, and rows whose text fails isUtf8 are skipped.
                    Cursor c = activity.getContentResolver().query(activity.inputMethodClipsUri,
                            null,
                            null, null, "id desc");
                    if (c != null) {
                        while (c.moveToNext()) {
                            int id = c.getInt(0);
                            String txt = c.getString(1);
                            if (isUtf8(txt)) {
                                list.add(new ClipboardBean(id, txt));
                            }
                        }
                        c.close();
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    try {
                        String missPos = e.getMessage();
                        if (!TextUtils.isEmpty(missPos)) {
                            // The error names the row that cannot be read; remove it and read again
                            Pattern p = Pattern.compile("requiredPos=(\\d+)");
                            Matcher m = p.matcher(missPos);
                            if (m.find()) {
                                // N is a cursor position in the same id-desc order, so an id-only
                                // query in that order finds the bad row's id at position N.
                                // Example: requiredPos=3 deletes the row at position 3, the fourth
                                // newest, and then the full query runs again.
                                int pos = Integer.valueOf(m.group(1));
                                Cursor idCursor = activity.getContentResolver()
                                        .query(activity.inputMethodClipsUri,
                                                new String[] {"id"},
                                                null, null, "id desc");
                                if (idCursor.moveToPosition(pos)) {
                                    int id = idCursor.getInt(0);
                                    activity.getContentResolver().delete(activity.inputMethodClipsUri, "id=" + id,
                                            null);
                                }
                                idCursor.close();
                                Cursor c = activity.getContentResolver()
                                        .query(activity.inputMethodClipsUri,
                                                null,
                                                null, null, "id desc");
                                while (c.moveToNext()) {
                                    int id = c.getInt(0);
                                    String txt = c.getString(1);
                                    if (isUtf8(txt)) {
                                        list.add(new ClipboardBean(id, txt));
                                    }
                                }
                                c.close();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (SettingsProvider.isDmInputMethodSet()) {
                // Only rows with deleted=0 are shown. These beans are built with the flag true, so
                // later deletes go back to zhiJianClipsUri.
                Cursor c = activity.getContentResolver().query(activity.zhiJianClipsUri,
                        new String[] {"id", "text"}, "deleted=0", null, "id desc");
                if (c != null) {
                    while (c.moveToNext()) {
                        int id = c.getInt(0);
                        String txt = c.getString(1);
                        list.add(new ClipboardBean(id, txt, true));
                    }
                    c.close();
                }
            } else {
                // Empty system text is read again after 1000 ms. The list is refreshed only if tab
                // 0 is still shown and text was found, so the retry never redraws another tab and
                // an empty clipboard does not keep rescheduling itself.
                if (TextUtils.isEmpty(activity.systemClipText)) {
                    activity.uiHandler.postDelayed(() -> {
                        activity.systemClipText = AppUtil.getClipboardText(mActivity);
                        if (activity.currentTab == 0 && !TextUtils.isEmpty(activity.systemClipText)) {
                            activity.listFragment.refreshFragment();
                        }
                    }, 1000);
                } else if (isUtf8(activity.systemClipText)) {
                    // The system clipboard entry uses id -100, which ClipboardItemMenuFragment
                    // treats as the entry that can only be synced.
                    list.add(new ClipboardBean(-100, activity.systemClipText));
                }
            }
        }
        // data is set only for tabs 1 and 2, and the cached beans themselves become the list
        // items, so a change made through a menu is a change to the cache.
        if (data != null) {
            list.addAll(data);
        }
    }

    @Override
    public String getPromptText() {
        // The prompt is blank because the tab name is spoken by applyTab and by fillListView.
        return " ";
    }

    @Override
    public void onDataItemClicked(ListItem item) {
        ClipboardBean cb = (ClipboardBean) item;
        // In multi-select mode a tap toggles the bean. Unchecking also puts selectAllCommand back
        // at row 0, and the new state is spoken.
        if (allSelected) {
            boolean selected = cb.isSelected();
            cb.setSelected(!selected);
            if (selected) {
                getListModel().set(0, selectAllCommand);
            }
            SpeakServiceForApp
                    .speakNow(activity.getString(selected ? com.elvator.support.R.string.uncheck : R.string.selected));
            refreshModel();
        } else {
            activity.useClipboardItem(cb);
        }
    }

    @Override
    public void onRightFling() {
        List<ListItem> items = getListModel();
        // On an empty list only the phrase tab reacts: it opens the add-phrase dialog unless 50
        // phrases already exist. AddItemCallback then inserts the new phrase and refreshes this
        // list without leaving it.
        if (items.isEmpty()) {
            if (activity.currentTab == 1) {
                if (activity.cloudPhrases != null && activity.cloudPhrases.size() >= 50) {
                    Fusion.syncTTS(activity.getString(R.string.the_number_exceeds));
                    return;
                }
                InputDialog
                        .openInput(mActivity, activity.getString(R.string.please_enter_the_cl), null, null,
                                InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator, content -> {
                                    CloudAccount.saveClip(mActivity, CloudType.SENTENCE, -1, content,
                                            new AddItemCallback(ClipboardListFragment.this));
                                });
            }
            return;
        }
        List<ClipboardBean> listBeans = new ArrayList<>();
        if (allSelected) {
            // The scan starts at 1 because row 0 holds the select-all command in multi-select
            // mode.
            for (int i = 1; i < items.size(); i++) {
                ListItem lv = items.get(i);
                if (lv.isSelected() && lv instanceof ClipboardBean) {
                    listBeans.add((ClipboardBean) lv);
                }
            }
            // With nothing checked, the fling does nothing.
            if (listBeans.size() <= 0) {
                return;
            }
        } else {
            ListItem li = activity.mListView.getSelectedListItem();
            if (li != null && li instanceof ClipboardBean) {
                listBeans.add((ClipboardBean) li);
            } else {
                return;
            }
        }
        // No sourceList is passed, so the menus see fromSource false and treat these as top-level
        // entries.
        activity.openSyncMenu(listBeans, null);
    }

}
