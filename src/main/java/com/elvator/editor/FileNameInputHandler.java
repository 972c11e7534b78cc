/*
 * Turns a typed name into a .txt file in the original file's folder, so "draft" typed for
 * /notes/a.txt gives /notes/draft.txt. It then saves with the callback's asNew and keepFile flags.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

import java.io.File;

class FileNameInputHandler implements InputDialog.IInputHandler {

    final FileNameCallback callback;

    FileNameInputHandler(FileNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onInput(String input) {
        FileNameCallback cb = callback;
        ContentDetailEditor activity = cb.editor;
        File file = new File(cb.file.getParentFile(), input + ".txt");
        activity.saveToFile(file, cb.asNew, cb.keepFile);
    }
}
