/*
 * Adds a multi-select mode to a list page. toggleMultiSelect flips allSelected, marks every item
 * selectable or not, and adds or removes the command row at index 0. onCmdItemClicked swaps that
 * row between selectAllCommand and deselectAllCommand as it checks or unchecks every data item.
 * Each change speaks a status string and calls refreshModel so the list redraws.
 */
package com.elvator.phoneapp;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * A page whose items can be picked several at a time. toggleMultiSelect turns the mode on and
 * off; while it is on (allSelected) every item shows its check mark and row 0 holds the
 * select-all command, which selects every item and becomes the deselect-all command. Subclasses
 * toggle single items in onDataItemClicked.
 */
public abstract class MultiSelectListFragment extends CommonListFragment {

    /**
     * True while the page is in multi-select mode.
     */
    protected boolean allSelected = false;
    /**
     * Both commands are recognised by identity, so only these exact objects count as the command
     * row.
     */
    protected final CommandItem selectAllCommand;
    protected final CommandItem deselectAllCommand;

    public MultiSelectListFragment(CommonListActivity activity) {
        super(activity);
        selectAllCommand = new CommandItem(R.string.select_all, activity.getString(R.string.select_all));
        deselectAllCommand = new CommandItem(R.string.quit_select_all, activity.getString(R.string.quit_select_all));
    }

    /**
     * Because the check is by identity, a data item with the same text is never mistaken for the
     * command row.
     */
    private boolean isSelectRow(ListItem item) {
        return item == selectAllCommand || item == deselectAllCommand;
    }

    /**
     * Turns multi-select mode on or off; every item starts unchecked.
     */
    public void toggleMultiSelect() {
        allSelected = !allSelected;
        List<ListItem> model = getListModel();
        // An existing command row is removed before the loop, so it is never made selectable and
        // index 0 holds at most one row. Example: [select-all, A, B] toggled off becomes [A, B].
        if (!model.isEmpty() && isSelectRow(model.get(0))) {
            model.remove(0);
        }
        for (ListItem item : model) {
            item.setSelected(false);
            // Selectability follows the new mode, and clearing selection first means every entry
            // into the mode starts unchecked.
            item.setSelectable(allSelected);
        }
        if (allSelected) {
            // The row is added after the loop, so the command row itself is never marked
            // selectable.
            model.add(0, selectAllCommand);
        }
        ConfigManager.getInstance().speakNow(mActivity.getString(allSelected
                ? R.string.switch_to_multi_sel : R.string.exit_multi_select_m));
        refreshModel();
    }

    private void selectAll(boolean selected) {
        for (ListItem item : getListModel()) {
            // The command row is skipped, so only data items change.
            if (!isSelectRow(item)) {
                item.setSelected(selected);
            }
        }
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        if (item == selectAllCommand) {
            selectAll(true);
            // set(0, ...) relies on the command row being at index 0, which toggleMultiSelect
            // ensures while the mode is on.
            getListModel().set(0, deselectAllCommand);
            ConfigManager.getInstance().speakNow(mActivity.getString(R.string.selected));
            refreshModel();
        } else if (item == deselectAllCommand) {
            selectAll(false);
            getListModel().set(0, selectAllCommand);
            ConfigManager.getInstance().speakNow(mActivity.getString(R.string.uncheck));
            refreshModel();
        } else {
            // Any other command goes to the base class.
            super.onCmdItemClicked(item);
        }
    }
}
