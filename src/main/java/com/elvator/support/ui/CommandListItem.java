/*
 * Adds an optional per-row click callback to a command item. CommonListActivity calls
 * performClicked first and falls back to the page when it returns false.
 */
package com.elvator.support.ui;

import com.elvator.common.CommandItem;

/**
 * A command row that may carry its own click action. When it has one, a click on the row runs
 * the action instead of the page's onCmdItemClicked.
 */
public class CommandListItem extends CommandItem {

    public interface OnClickedEvent {
        void onClicked(CommandListItem item);
    }

    private OnClickedEvent onClickedEvent;

    public CommandListItem() {
    }

    public CommandListItem(int cmdStrId, String cmdStr) {
        super(cmdStrId, cmdStr);
    }

    public CommandListItem(int cmdStrId, String cmdStr, String cmdDes) {
        super(cmdStrId, cmdStr, cmdDes);
    }

    public CommandListItem(String cmdStr, OnClickedEvent onClickedEvent) {
        super(0, cmdStr);
        this.onClickedEvent = onClickedEvent;
    }

    /**
     * Runs the item's own click action.
     *
     * @return false when the item has none
     */
    boolean performClicked() {
        // Only the (String, OnClickedEvent) constructor sets the action, so rows built any other
        // way always return false here.
        if (onClickedEvent == null) {
            return false;
        }
        onClickedEvent.onClicked(this);
        return true;
    }
}
