/*
 * Runs a stack of menus inside one full-screen list dialog. Each MenuCallback fills the single
 * shared items list, which the adapter displays. The list's click, gesture and long-key listeners
 * all route to whichever callback is on top of the stack. push and onBackPressed change the stack,
 * and each keeps a parallel list of saved selections so returning to a lower menu restores where
 * the user was. The constructor builds the dialog, shows the first menu and calls show, so a
 * caller only needs to construct it or call open.
 */
package com.elvator.editor;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListAdapter;
import com.elvator.common.view.CommonListView;
import com.elvator.phoneapp.kc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's full-screen menu: a list of items with a stack of menus. Each menu is a
 * MenuCallback that names itself and fills the items; push shows a deeper menu, back returns to
 * the one below it or, from the first, closes the dialog.
 * <p/>
 * A click (double tap, centre or enter key) on a command item goes to onCommandClick, on any other
 * item to onItemClick. A long press (or a long centre or enter key) is the item action on the
 * selected item, null when none is selected. The right fling confirms the menu, the two-finger
 * swipe right is its secondary action and the two-finger tap toggles its mode. The left fling and
 * the back key go back.
 */
public class ListMenuDialog extends Dialog {

    public abstract static class MenuCallback {
        /**
         * The menu's name, spoken when it is shown.
         */
        public abstract String getTitle();

        public abstract void fillItems(List<ListItem> list);

        public void onCommandClick(ListMenuDialog sender, CommandItem item) {
        }

        public void onItemClick(ListMenuDialog sender, ListItem item) {
        }

        /**
         * @param item the selected item, or null when none is selected
         */
        public void onItemAction(ListItem item) {
        }

        public void onConfirm() {
        }

        public void onSecondaryAction() {
        }

        public void onToggleMode() {
        }
    }

    final CommonGestureListView listView;

    private final List<ListItem> items = new ArrayList<ListItem>();
    private final CommonListAdapter adapter;
    private final ArrayList<MenuCallback> menus = new ArrayList<MenuCallback>();
    private final ArrayList<Integer> savedSelections = new ArrayList<Integer>();

    /**
     * Opens the dialog with callback as its first menu.
     */
    public static ListMenuDialog open(Activity activity, String title, MenuCallback callback,
                                      OnDismissListener dismissListener) {
        // The constructor already shows the dialog, so the dismiss listener is attached after
        // show.
        ListMenuDialog dialog = new ListMenuDialog(activity, title, callback);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * Opens the dialog with callback as its first menu, named by the callback's title.
     */
    public ListMenuDialog(Activity activity, MenuCallback callback) {
        // A null title makes showMenu speak callback.getTitle() instead.
        this(activity, null, callback);
    }

    private ListMenuDialog(Activity activity, String title, MenuCallback callback) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.list);
        listView = (CommonGestureListView) findViewById(R.id.list);
        // The dialog has no TouchFormActivity behind it, so the list handles the keys itself.
        listView.setExtendsTouchFormActivity(false);
        // The adapter holds the same items list that fillCurrent clears and refills in place, so
        // every refill must be followed by notifyDataSetChanged, which select performs.
        adapter = new CommonListAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks go through dispatchClick, which checks the position against items before
                // using it.
                dispatchClick(position);
            }
        });
        listView.setLongClickable(true);
        // Each gesture listener looks up the current menu at the moment the gesture fires, so
        // after push or back the same listener reaches the new top menu.
        listView.setTouchActionListener(23, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                itemAction();
            }
        });
        listView.setTouchActionListener(3, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                onBackPressed();
            }
        });
        listView.setTouchActionListener(4, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                MenuCallback menu = getCurrentMenu();
                if (menu != null) {
                    menu.onConfirm();
                }
            }
        });
        listView.setTouchActionListener(-8, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                MenuCallback menu = getCurrentMenu();
                if (menu != null) {
                    menu.onSecondaryAction();
                }
            }
        });
        listView.setTouchActionListener(-14, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                MenuCallback menu = getCurrentMenu();
                if (menu != null) {
                    menu.onToggleMode();
                }
            }
        });
        // One listener serves both keys, and like the long-press gesture it hands the selected
        // item to onItemAction.
        CommonListView.KeyActionListener longKey = new CommonListView.KeyActionListener() {
            @Override
            public void onKeyAction(KeyEvent event, int keyCode) {
                itemAction();
            }
        };
        listView.registerKeyAction(KeyEvent.KEYCODE_DPAD_CENTER, longKey);
        listView.registerKeyAction(KeyEvent.KEYCODE_ENTER, longKey);
        listView.setFocusable(true);
        listView.requestFocus();

        // showMenu runs before show so the first menu's items and selection are already in place
        // when the dialog appears.
        AppUtil.playEffect(AppUtil.EffectType.EFFECT_SHOW_MENU);
        showMenu(callback, title);
        show();
    }

    private MenuCallback getCurrentMenu() {
        // The top of the stack is the last element; the list is empty only before the first
        // showMenu call.
        return menus.isEmpty() ? null : menus.get(menus.size() - 1);
    }

    /**
     * Clears the shared list before filling it, so a callback's fillItems always starts from an
     * empty list and never sees the previous menu's rows.
     */
    private void fillCurrent() {
        items.clear();
        MenuCallback menu = getCurrentMenu();
        if (menu != null) {
            menu.fillItems(items);
        }
    }

    /**
     * Selects a position (clamped to the list) without speaking, and redraws the list.
     */
    private void select(int position) {
        // The adapter is notified before the selection is set, so the clamp below is checked
        // against the list as it now stands.
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            listView.setSelectedPosition(-1, false, false);
        } else {
            // Clamps into range: asking for position 7 when 5 items remain selects 4, and a
            // negative position selects 0. An empty list gets -1, meaning no selection.
            listView.setSelectedPosition(Math.max(0, Math.min(position, items.size() - 1)), false, false);
        }
    }

    private void speakMenu(String title) {
        // Joins the title and the selected row with a comma. For example, title "Settings" with
        // row "Wi-Fi" speaks "Settings,Wi-Fi". With no title it speaks only the row, and with
        // neither nothing is spoken.
        StringBuilder text = new StringBuilder();
        if (title != null) {
            text.append(title);
        }
        String item = listView.getSelectedItemSpeakString();
        if (item != null && item.length() > 0) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(item);
        }
        if (text.length() > 0) {
            ConfigManager.getInstance().speak(text.toString());
        }
    }

    private void showMenu(MenuCallback callback, String title) {
        // Before pushing, the current top menu's selection is stored in its own slot, which is the
        // last slot in savedSelections. That keeps savedSelections the same size as menus, one
        // entry per menu.
        if (!menus.isEmpty()) {
            savedSelections.set(savedSelections.size() - 1, listView.getSelectedPosition());
        }
        menus.add(callback);
        // The new menu's slot is a placeholder; it is overwritten only if another menu is pushed
        // on top of this one.
        savedSelections.add(0);
        fillCurrent();
        select(0);
        speakMenu(title != null ? title : callback.getTitle());
    }

    private void dispatchClick(int position) {
        MenuCallback menu = getCurrentMenu();
        // Ignores a position outside the current items, which can happen if a click arrives after
        // a refill shortened the list.
        if (menu == null || position < 0 || position >= items.size()) {
            return;
        }
        ListItem item = items.get(position);
        if (item instanceof CommandItem) {
            CommandItem command = (CommandItem) item;
            // Non-clickable command items are dropped here and reach neither callback method.
            if (command.isClickable()) {
                menu.onCommandClick(this, command);
            }
        } else {
            menu.onItemClick(this, item);
        }
    }

    private void itemAction() {
        MenuCallback menu = getCurrentMenu();
        if (menu != null) {
            // getSelectedListItem may be null when nothing is selected, and the callback is
            // documented to accept that.
            menu.onItemAction(listView.getSelectedListItem());
        }
    }

    /**
     * Shows callback as a deeper menu; back returns to the current one.
     */
    public void push(MenuCallback callback) {
        // Plays the page-switch effect; onBackPressed plays its own effect for going back, and the
        // first menu uses the show-menu effect.
        AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_PAGE_SWITCH);
        showMenu(callback, null);
    }

    /**
     * Fills the current menu again, keeping the selection.
     */
    public void refresh() {
        // The position is read before fillCurrent replaces the items, and select then clamps it if
        // the list shrank.
        int selected = listView.getSelectedPosition();
        fillCurrent();
        select(selected);
    }

    /**
     * Returns to the menu below the current one, filled again, or closes the dialog from the
     * first menu.
     */
    @Override
    public void onBackPressed() {
        if (menus.size() > 1) {
            // Pops the menu and its saved slot together, so the last remaining slot belongs to the
            // menu now on top.
            menus.remove(menus.size() - 1);
            savedSelections.remove(savedSelections.size() - 1);
            // The lower menu is filled again rather than reusing the old rows, so changes made in
            // the deeper menu show up on return.
            fillCurrent();
            select(savedSelections.get(savedSelections.size() - 1));
            AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
            // Speaks the callback's own title here; a title passed to open applies only when the
            // first menu is shown.
            speakMenu(getCurrentMenu().getTitle());
        } else {
            dismiss();
        }
    }
}
