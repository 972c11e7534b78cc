/*
 * Shows a menu's items as a list and lets the user reorder each item, hide or show it, or restore
 * the default menu; the choice of the shortcut or OCR menu picks both the config key and how the
 * stored JSON is parsed. One editor owns the item list and two fragments share it. The list
 * fragment records the clicked item in selectedItem and enters moveFragment. moveFragment edits
 * that item's priority or enabled flag, re-sorts the list, saves it as JSON and goes back.
 */
package com.elvator.settings.subsettings;

import app.gesture.shortcut.ShortcutMenuConfig;
import app.gesture.shortcut.ShortcutMenuConfig.MenuType;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STMenuListItem;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MenuOrderEditor {
    private final CommonListActivity activity;
    private final ShortcutMenuConfig menuParser;
    private final String menuKey;
    private final MenuType menuType;
    private final CommonListFragment settingsFragment;
    private final CommonListFragment moveFragment;
    /**
     * Shared by both fragments and re-sorted after every edit, so list position and priority order
     * agree.
     */
    private List<STMenuListItem> menuItems;
    /**
     * Set by MenuItemListFragment.onDataItemClicked just before moveFragment is entered;
     * moveFragment reads it both to build its commands and to handle them.
     */
    private STMenuListItem selectedItem;

    private MenuOrderEditor(CommonListActivity activity, MenuType menuType) {
        this.activity = activity;
        this.menuParser = new ShortcutMenuConfig();
        this.menuKey = menuParser.getConfigKey(menuType);
        this.menuType = menuType;
        // Must come after menuKey and menuType are assigned, because loadMenu reads both.
        loadMenu();
        this.settingsFragment = new MenuItemListFragment(activity, this);
        this.moveFragment = new CommonListFragment(this.activity) {
            @Override
            public void fillListView(List<ListItem> items) {
                // Commands depend on position: the first item gets no "to top" or "up" command,
                // and the last gets no "to bottom" or "down" command. In a one-item list the index
                // is both 0 and size - 1, so only the show/hide toggle (id 3) is offered.
                final int index = menuItems.indexOf(selectedItem);
                if (index != 0) {
                    String text = this.mActivity.getString(R.string.move_to_top_display);
                    items.add(new CommandItem(4, text));
                }
                if (index != menuItems.size() - 1) {
                    String text = this.mActivity.getString(R.string.move_to_bottom);
                    items.add(new CommandItem(5, text));
                }

                if (index != 0) {
                    String text = this.mActivity.getString(R.string.move_display_positi);
                    items.add(new CommandItem(1, text));
                }
                if (index != menuItems.size() - 1) {
                    String text = this.mActivity.getString(R.string.move_display_positi_1);
                    items.add(new CommandItem(2, text));
                }

                // The label offers the opposite of the current state: an enabled item offers "do
                // not display".
                String text = selectedItem.isEnable() ? this.mActivity.getString(R.string.do_not_display) : this.mActivity.getString(R.string.display);
                items.add(new CommandItem(3, text));
            }

            @Override
            public String getPromptText() {
                switch (menuType) {
                    case OcrMenu:
                        return this.mActivity.getString(R.string.identification_opti);
                    case ShortcutMenu:
                        return this.mActivity.getString(R.string.shortcut_menu_optio);
                }
                return null;
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                final int curIndex = menuItems.indexOf(selectedItem);
                STMenuListItem switchItem;
                // Saved before any change so a swap can give the old value to the neighbour.
                int curPriority = selectedItem.getPriority();
                switch (cmdItem.cmdStrId) {
                    case 1:
                        // swap with the previous item
                        switchItem = menuItems.get(curIndex - 1);
                        selectedItem.setPriority(switchItem.getPriority());
                        switchItem.setPriority(curPriority);
                        break;
                    case 2:
                        // swap with the next item
                        switchItem = menuItems.get(curIndex + 1);
                        selectedItem.setPriority(switchItem.getPriority());
                        switchItem.setPriority(curPriority);
                        break;
                    case 4:
                        // Move to top takes one less than the first item's priority. For example,
                        // if the first item has priority 3, the selected item gets 2 and sorts
                        // ahead of it; the other priorities stay unchanged.
                        switchItem = menuItems.get(0);
                        selectedItem.setPriority(switchItem.getPriority() - 1);
                        break;
                    case 5:
                        // Move to bottom takes one more than the last item's priority, which
                        // places the item after it.
                        switchItem = menuItems.get(menuItems.size() - 1);
                        selectedItem.setPriority(switchItem.getPriority() + 1);
                        break;
                    case 3:
                        selectedItem.setEnable(!selectedItem.isEnable());
                        break;
                }
                // Re-sorts by STMenuListItem's natural ordering so the list follows the new
                // priorities. For example, swapping the priorities of positions 2 and 3 exchanges
                // their places after the sort.
                Collections.sort(menuItems);
                // The whole list is saved under the menu's key with the item JSON filter. The
                // type's order value is stored beside it under the "_lastUpgradeVersion" suffix,
                // and restoring defaults writes the same pair.
                ConfigManager.getInstance().putString(menuKey, JSON.toJSONString(menuItems, STMenuListItem.jsonFilter));
                ConfigManager.getInstance().putInt(menuKey + "_lastUpgradeVersion", menuType.getOrder());
                // Returns to the item list once any command has been handled, including the
                // toggle.
                mActivity.back();
            }
        };
    }

    private void openMenuList() {
        activity.enter(settingsFragment);
    }

    /**
     * Builds a fresh editor each time, so the list is reloaded from config whenever the screen
     * opens.
     */
    public static void show(CommonListActivity activity, boolean ocr) {
        new MenuOrderEditor(activity,
                ocr ? MenuType.OcrMenu : MenuType.ShortcutMenu).openMenuList();
    }

    /**
     * The saved JSON is read and passed to the parser; the shortcut menu goes through
     * loadValidMenuItems and the OCR menu through loadMenuItems.
     */
    private void loadMenu() {
        String config = ConfigManager.getInstance().getString(menuKey, (String) null);
        List<STMenuListItem> menuItems;
        switch (menuType) {
            case ShortcutMenu:
                menuItems = menuParser.loadValidMenuItems(false, config, true);
                break;
            case OcrMenu:
                menuItems = menuParser.loadMenuItems(config, true);
                break;
            default:
                // Any other menu type returns early and leaves menuItems unchanged.
                return;
        }

        this.menuItems = menuItems;
    }

    public static class MenuItemListFragment extends SettingListFragment {
        private final MenuOrderEditor editor;

        /**
         * Creates its own shortcut-menu editor. Item clicks still open that editor's moveFragment,
         * but the editor's own settingsFragment is a different instance from this one.
         */
        public MenuItemListFragment(CommonListActivity activity) {
            super(activity);
            this.editor = new MenuOrderEditor(activity, MenuType.ShortcutMenu);
        }

        public MenuItemListFragment(CommonListActivity activity, MenuOrderEditor editor) {
            super(activity);
            this.editor = editor;
        }

        @Override
        public void fillListView(List<ListItem> items) {
            // The menu items come first, followed by the restore command with id 0, which is the
            // only command this fragment handles.
            items.addAll(editor.menuItems);
            items.add(new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
        }

        @Override
        public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
            // The keys array is paired with this function array by index, so the i-th function
            // gets the i-th key.
            STFuntions[] functions = editor.menuParser.getShortcutFunctions();
            // keys in the same order as the shortcut functions
            SettingKey[] shortcutKeys = {SettingKey.S261, SettingKey.S262, SettingKey.S263, SettingKey.S264, SettingKey.S265,
                    SettingKey.S266, SettingKey.S267, SettingKey.S268, SettingKey.S269, SettingKey.S2691, SettingKey.S2692, SettingKey.S270,
                    SettingKey.S271, SettingKey.S272, SettingKey.S273, SettingKey.S274, SettingKey.S275, SettingKey.S276,
                    SettingKey.S279, SettingKey.S280, SettingKey.S281, SettingKey.S282, SettingKey.S283, SettingKey.S284, SettingKey.S285,
                    SettingKey.S286, SettingKey.S287, SettingKey.S288, SettingKey.S289, SettingKey.S290, SettingKey.S291, SettingKey.S292,
                    SettingKey.S293, SettingKey.S294, SettingKey.S295, SettingKey.S296, SettingKey.S297, SettingKey.S298, SettingKey.S299,
                    SettingKey.S300, SettingKey.S301, SettingKey.S302, SettingKey.S303, SettingKey.S304, SettingKey.S3041
            };

            // Each item is matched to its function's key by identity. An item whose function is
            // not in the array gets no key and is left out of the map.
            for (STMenuListItem item : editor.menuItems) {
                STFuntions func = item.getFun();
                for (int i = 0; i < functions.length; i++) {
                    if (func == functions[i]) {
                        map.put(shortcutKeys[i], item);
                        break;
                    }
                }
            }
            map.put(SettingKey.S305, new CommandItem(0, this.mActivity.getString(R.string.restore_default_set)));
        }


        @Override
        public String getPromptText() {
            switch (editor.menuType) {
                case ShortcutMenu:
                    return mActivity.getString(R.string.shortcut_menu_setti);
                case OcrMenu:
                    return mActivity.getString(R.string.identify_menu_manag_1);
            }
            return null;
        }

        @Override
        public void onCmdItemClicked(CommandItem cmdItem) {
            // Restoring happens only after the user confirms. The stored list is removed and
            // reloaded, the version marker is written again, and the fragment is refreshed so it
            // shows the new editor.menuItems.
            ConfirmDialog.open(this.mActivity, this.mActivity.getString(R.string.are_you_sure_restore_menu_settings), this.mActivity.getString(R.string.restore), (confirm) -> {
                if (confirm) {
                    Config.getInstance().remove(editor.menuKey);
                    editor.loadMenu();
                    Config.getInstance().PInt(editor.menuKey + "_lastUpgradeVersion", editor.menuType.getOrder());
                    refreshFragment();
                    Fusion.syncForceTTS(mActivity.getString(R.string.restore_defaults_su));
                }
            });
        }

        @Override
        public void onDataItemClicked(ListItem item) {
            // Data rows are always menu items here, so the cast holds; the command row goes to
            // onCmdItemClicked instead.
            editor.selectedItem = (STMenuListItem) item;
            mActivity.enter(editor.moveFragment);
        }
    }
}
