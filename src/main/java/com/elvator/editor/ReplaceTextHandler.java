/*
 * Receives the replacement text and runs showSearchResults in replace mode. A null input is passed
 * on as an empty string, so showSearchResults always gets a non-null replacement.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

class ReplaceTextHandler implements InputDialog.IInputHandler {

    final ReplaceInputHandler handler;
    final String searchText;

    ReplaceTextHandler(ReplaceInputHandler handler, String searchText) {
        this.handler = handler;
        this.searchText = searchText;
    }

    @Override
    public void onInput(String input) {
        handler.editor.showSearchResults(handler.menu, true, searchText, input == null ? "" : input);
    }
}
