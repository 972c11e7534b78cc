/*
 * Receives the search text. For find only, it shows the results at once. For find and replace, it
 * opens a second prompt. That prompt's validator rejects a replacement equal to the search text,
 * and its handler runs the replacing search with both strings.
 */
package com.elvator.editor;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

class ReplaceInputHandler implements InputDialog.IInputHandler {

    final ContentDetailEditor editor;
    final boolean withReplacement;
    final ListMenuDialog menu;

    ReplaceInputHandler(ContentDetailEditor editor, boolean withReplacement, ListMenuDialog menu) {
        this.editor = editor;
        this.withReplacement = withReplacement;
        this.menu = menu;
    }

    @Override
    public void onInput(String input) {
        if (withReplacement) {
            // 查找并替换
            InputDialog.openInput(editor,
                    editor.getString(R.string.please_enter_a_repl), null, null, 1,
                    new ReplaceValidator(this, input),
                    new ReplaceTextHandler(this, input));
        } else {
            // 仅查找
            editor.showSearchResults(menu, false, input, null);
        }
    }
}
