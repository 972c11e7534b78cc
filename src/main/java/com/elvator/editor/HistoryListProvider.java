/*
 * Lists history entries in a ListMenuDialog, one item per stored path, with the file name as text
 * and the list index as the command id. A click opens the file through the history and closes the
 * editor on success. The item action pushes a HistoryItemHandler for the selected entry, which
 * then works from that same index.
 */
package com.elvator.editor;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.List;

/**
 * 载入历史记录中的项目。
 */
class HistoryListProvider extends ListMenuDialog.MenuCallback {

    final ContentDetailEditor editor;
    final DocumentHistory history;
    final ListMenuDialog menu;

    HistoryListProvider(ContentDetailEditor editor,
                        DocumentHistory history,
                        ListMenuDialog menu) {
        this.editor = editor;
        this.history = history;
        this.menu = menu;
    }

    @Override
    public String getTitle() {
        return editor.getString(R.string.open_history_manage);
    }

    /**
     * 单击列表中的项目，即打开它所指向的文件；文件不存在时给出提示。
     */
    @Override
    public void onCommandClick(ListMenuDialog menu, CommandItem item) {
       // cmdStrId holds the index set in fillItems, so it maps back to the right path only while
       // the history list is unchanged.
       String filePath = history.getHistory().get(item.cmdStrId);
       File historyFile = new File(filePath);
        if (historyFile.exists()) {
            if (history.open(editor, filePath)) {
                menu.dismiss();
                editor.finish();
            }
        } else {
            Fusion.syncForceTTS(editor.getString(R.string.file_has_been_delet));
        }
    }

    @Override
    public void fillItems(List<ListItem> itemList) {
        List<String> historyList = history.getHistory();
        for (int i = 0; i < historyList.size(); i++) {
            String path = historyList.get(i);
            File file = new File(path);
            itemList.add(new CommandItem(i, file.getName(), path));
        }
    }

    /**
     * 为已选项目弹出操作菜单；未选中项目时给出提示。
     */
    @Override
    public void onItemAction(ListItem selected) {
        // The target comes from the list's current selection, not from the selected argument.
        ListItem item = menu.listView.getSelectedListItem();
        if (item != null) {
            int position = ((CommandItem) item).cmdStrId;
            menu.push(new HistoryItemHandler(this, position));
        } else {
            Fusion.syncTTS(editor.getString(com.elvator.support.R.string.you_have_not_select_1));
        }
    }
}
