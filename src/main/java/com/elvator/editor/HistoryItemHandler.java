/*
 * Menu for one history entry, pushed by HistoryListProvider with the entry's index. Each click
 * reads the path at that index from the history again. fillItems defines commands 1 to 4 and
 * onCommandClick branches on the same ids, so the two must be changed together.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.List;

/**
 * 对单个历史记录项目进行操作的菜单。可能的操作有：
 * <p/>
 * <li>打开：若文件不存在，则给出提示信息；
 * <li>进入已选项指向的文件所在的文件夹：若文件夹不存在，则给出提示信息；
 * <li>删除：从历史记录中删除该项目；
 * <li>清空：删除历史记录中的所有项目。
 */
class HistoryItemHandler extends ListMenuDialog.MenuCallback {

    final HistoryListProvider provider;
    final int position;

    HistoryItemHandler(HistoryListProvider provider, int position) {
        this.provider = provider;
        this.position = position;
    }

    @Override
    public String getTitle() {
        return provider.editor.getString(R.string.history_operation_i);
    }

    @Override
    public void onCommandClick(ListMenuDialog menuDialog, CommandItem item) {
        // position is an index into the current history list, so this relies on the list not
        // having shrunk since the menu was built.
        String path = provider.history.getHistory().get(position);
        File file = new File(path);
        int cmdStrId = item.cmdStrId;
        // Open: if the file is missing, only a spoken notice is given. The dialog and the editor
        // close only when open reports success.
        if (cmdStrId == 1) {
            if (!file.exists()) {
                Fusion.syncForceTTS(provider.editor.getString(R.string.file_has_been_delet));
            } else if (provider.history.open(provider.editor, path)) {
                menuDialog.dismiss();
                provider.editor.finish();
            }
        } else if (cmdStrId == 2) {
            // Enter folder: opens FileExplorer at the file's parent with InvokeType 2 and request
            // code 2. If the parent folder is missing, only a spoken notice is given.
            File directory = file.getParentFile();
            if (!directory.exists()) {
                Fusion.syncForceTTS(provider.editor.getString(R.string.folder_deleted));
                return;
            }

            Intent intent = new Intent(provider.editor.getApplication(), FileExplorer.class);
            intent.putExtra("TargetPath", directory.getAbsolutePath());
            intent.putExtra("InvokeType", 2);
            provider.editor.startActivityForResult(intent, 2);
        } else if(cmdStrId == 3) {
            provider.editor.deleteHistoryEntry(menuDialog, provider.history, path);
        } else if(cmdStrId == 4){
            // A null path is what tells this call apart from the single-entry delete above.
            provider.editor.deleteHistoryEntry(menuDialog, provider.history, null);
        }
    }

    @Override
    public void fillItems(List<ListItem> itemList) {
        itemList.add(new CommandItem(1, provider.editor.getString(com.elvator.support.R.string.switch_on)));
        itemList.add(new CommandItem(2, provider.editor.getString(R.string.enter_folder)));
        itemList.add(new CommandItem(3, provider.editor.getString(R.string.delete)));
        itemList.add(new CommandItem(4, provider.editor.getString(R.string.empty_all)));
    }
}
