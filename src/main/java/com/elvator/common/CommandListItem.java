/*
 * Adds only constructors to the support library's command list item, passing the id, title and
 * optional description straight through.
 */
package com.elvator.common;

/**
 * The command row under its name in this package; a click on it reaches the page's
 * onCmdItemClicked(CommandListItem).
 */
public class CommandListItem extends com.elvator.support.ui.CommandListItem {

    public CommandListItem(int cmdStrId, String cmdStr) {
        super(cmdStrId, cmdStr);
    }

    public CommandListItem(int cmdStrId, String cmdStr, String cmdDes) {
        super(cmdStrId, cmdStr, cmdDes);
    }
}
