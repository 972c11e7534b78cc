/*
 * Handles the answer to a dialog about saving to an existing file. On confirm the text is saved to
 * that same file. Otherwise the user is asked for a new name, and FileNameInputHandler saves
 * beside the original file. asNew is not used here and reaches the save only through that handler.
 */
package com.elvator.editor;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;

class FileNameCallback implements FullScreenDialog.onResultListener {

    final ContentDetailEditor editor;
    final File file;
    final boolean keepFile;
    final boolean asNew;

    FileNameCallback(ContentDetailEditor editor,
                     File file,
                     boolean keepFile,
                     boolean asNew) {
        this.editor = editor;
        this.file = file;
        this.keepFile = keepFile;
        this.asNew = asNew;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            editor.saveToFile(file, false, keepFile);
        } else {
                InputDialog.openInput(editor,
                        editor.getString(R.string.please_enter_a_file),
                        null, null,
                        1,
                        InputDialog.DefaultValidator,
                        new FileNameInputHandler(this));
        }
    }
}
