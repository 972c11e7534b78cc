/*
 * Offers two save locations once a name has been chosen. Command 0 saves at once into the default
 * save directory using the stored saveFileName. Command 1 starts DirectorySelector for a result.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.file.DirectorySelector;

import java.io.File;
import java.util.List;

class SaveLocationDialogHandler extends ListMenuDialog.MenuCallback {

    final NoteNameCallback callback;

    SaveLocationDialogHandler(NoteNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getTitle() {
        return callback.editor.getString(R.string.save_location_selec);
    }

    @Override
    public void onCommandClick(ListMenuDialog menuDialog, CommandItem item) {
        // The dismiss listener is removed first, so dismissing after a choice runs no listener set
        // earlier.
        menuDialog.setOnDismissListener(null);
        menuDialog.dismiss();
        int cmdStrId = item.cmdStrId;
        if (cmdStrId == 0) {
            File file = CommonUtils.getDefaultSaveDirectory(callback.editor);
            ContentDetailEditor activity = callback.editor;
            // The file name comes from the note_filename format applied to saveFileName, and true
            // is passed as the second save flag.
            activity.saveToFile(new File(file,
                    activity.getString(R.string.note_filename, activity.saveFileName)),
                    true, callback.keepFile);
        } else if (cmdStrId == 1) {
            Intent intent = new Intent(callback.editor, DirectorySelector.class);
            NoteNameCallback cb = callback;
            // The request code records keepFile for the result: 5 when it is true, 3 when it is
            // false.
            cb.editor.startActivityForResult(intent, cb.keepFile ? 5 : 3);
        }
    }

    @Override
    public void fillItems(List<ListItem> itemList) {
        itemList.add(new CommandItem(0, callback.editor.getString(R.string.save_to_the_default)));
        itemList.add(new CommandItem(1, callback.editor.getString(R.string.select_directory_to)));
    }
}
