/*
 * Turns a submitted input dialog into an alias update: the typed text becomes the alias of the app
 * label captured when the handler was built.
 */
package com.elvator.dmvoice.app;

import com.elvator.support.app.InputDialog;

class AliasInputHandler implements InputDialog.IInputHandler {
    private final ApplicationNameActivity outer;
    private final String alias;

    AliasInputHandler(ApplicationNameActivity outer, String alias) {
        this.outer = outer;
        this.alias = alias;
    }

    @Override
    public void onInput(String inputString) {
        // Called once the user confirms the dialog. The label fixed at construction picks which
        // list entry changes, so later list changes don't retarget it.
        outer.setAlias(alias, inputString);
    }
}
