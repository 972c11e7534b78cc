/*
 * Runs when the note-name dialog closes. On confirm it derives a file name and rejects it if empty
 * or too long. A valid name is either saved as a note, or stored while the save location menu
 * opens for SaveLocationDialogHandler. Cancelling does nothing.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;

class NoteNameCallback implements FullScreenDialog.onResultListener {

    final ContentDetailEditor editor;
    final InputDialog dialog;
    final String originalName;
    final boolean asNote;
    final boolean keepFile;

    NoteNameCallback(ContentDetailEditor editor,
                     InputDialog dialog,
                     String originalName,
                     boolean asNote,
                     boolean keepFile) {
        this.editor = editor;
        this.dialog = dialog;
        this.originalName = originalName;
        this.asNote = asNote;
        this.keepFile = keepFile;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            String input = dialog.getInput();
            String name;
            if (TextUtils.isEmpty(input)) {
                // When nothing is typed, the name is taken from the editor's text through
                // config.extractFileName.
                name = editor.config.extractFileName(editor.editText);
            } else {
                // Removes spaces and the characters \ / : * ? " < > |, so "my:note?" becomes
                // "mynote".
                name = input.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
            }

            // Rejects names of 85 characters or more, and names left empty by the stripping above,
            // such as the input "???".
            if (TextUtils.isEmpty(name) || (name.length() >= 85)) {
                ConfigManager.getInstance()
                        .showMessage(editor.getString(R.string.save_failed_1) + originalName + editor.getString(R.string.illegal));
                return;
            }

            if (asNote) {
                editor.saveAsNote(name, keepFile);
            } else {
                editor.saveFileName = name + ".txt";
                ListMenuDialog.open(editor,
                        editor.getString(R.string.save_location_selec),
                        new SaveLocationDialogHandler(this),
                        editor);
            }
        }
    }
}
