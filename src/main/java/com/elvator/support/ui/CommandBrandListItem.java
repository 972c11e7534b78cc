/*
 * Adds nothing to CommandListItem but two constructors, neither of which sets an action, so such a
 * row's clicks always reach the page.
 */
package com.elvator.support.ui;

/**
 * A command row of a contact or brand entry: the name as title and the detail (such as the
 * number) as description.
 */
public class CommandBrandListItem extends CommandListItem {

    public CommandBrandListItem(int cmdStrId, String cmdStr) {
        super(cmdStrId, cmdStr);
    }

    public CommandBrandListItem(int cmdStrId, String cmdStr, String cmdDes) {
        super(cmdStrId, cmdStr, cmdDes);
    }
}
