/*
 * Activity that shows one list view over mItemList and drives it through a stack of levels.
 * onCreate reads the theme, inflates the layout and binds a CommonListAdapter built on mItemList.
 * A push saves the selection of the current level, fills mItemList from the new level's ids or
 * builder, and selects the first row. A pop drops levels down to a target, refills the remaining
 * top with its refresher and restores its saved selection. mCurrentLevel is kept equal to the size
 * of mLevelList after each push and pop, and prompts are spoken only while the activity is
 * resumed.
 */
package com.elvator.common;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListAdapter;
import com.elvator.common.view.CommonListView;
import com.elvator.common.view.ListItemView;
import com.elvator.phoneapp.kc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that shows one list with a stack of levels. notifyNewLevelEnter pushes a level: its
 * items (from string ids or from its builder) replace mItemList and its prompt is spoken with the
 * first item. notifyBackToPreviousLevel pops it, refills the level below with its refresher and
 * gives it back its selection. mCurrentLevel is the depth, 1 at the top.
 */
public class ListTouchFormActivity extends TouchFormActivity {

    public static final int LISTTOUCHFORMTHEME_1 = 1;
    public static final int LISTTOUCHFORMTHEME_2 = 2;
    /**
     * The list theme in use by every list of the process.
     */
    public static int LISTTOUCHFORMTHEME = LISTTOUCHFORMTHEME_1;

    /**
     * Fills mItemList for a level.
     */
    public interface ItemListBuilder {
        void doSomethingWithItemList();
    }

    /**
     * One level of the stack. Either itemStrIds gives one command per string id, or builder fills
     * mItemList when the level is entered and refresher when it is shown again after a deeper
     * level closed.
     */
    public static class ListLevel {
        int[] itemStrIds;
        AdapterView.OnItemClickListener listener;
        ItemListBuilder builder;
        ItemListBuilder refresher;
        CommandItem.Callback callback;
        /**
         * What is spoken when the level is shown.
         */
        public String enterString;
        String helpText;
        int savedSelection = 0;

        public ListLevel(int[] itemStrIds, AdapterView.OnItemClickListener listener, ItemListBuilder builder, ItemListBuilder refresher) {
            this.itemStrIds = itemStrIds;
            this.listener = listener;
            this.builder = builder;
            this.refresher = refresher;
        }

        /**
         * @param prompt   what is spoken when the level is shown
         * @param helpText the help text of the level
         */
        public void setStrings(String prompt, String helpText) {
            this.enterString = prompt;
            this.helpText = helpText;
        }
    }

    /**
     * Reads the setting ListTouchFormSet through ConfigManager, with theme 1 when it is unset;
     * context is not used.
     */
    public static int getListTheme(Context context) {
        return ConfigManager.getInstance().getInt("ListTouchFormSet", LISTTOUCHFORMTHEME_1);
    }

    /**
     * Builders and refreshers fill this list in place; setData then notifies the adapter built
     * over it.
     */
    public List<ListItem> mItemList = new ArrayList<ListItem>();
    public CommonGestureListView mListView;
    public BaseAdapter mListAdapter;
    /**
     * The depth of the current level; 0 before the first level is entered.
     */
    public int mCurrentLevel = 0;
    /**
     * Whether the current level's prompt is spoken each time the screen comes back to the front.
     */
    protected boolean ifPlayEnterStringOnResume = true;

    protected final ArrayList<ListLevel> mLevelList = new ArrayList<ListLevel>();
    private int listLayout = R.layout.list;
    private boolean resumed = false;

    /**
     * Sets the layout to use instead of the plain list; it must hold a CommonGestureListView
     * with the id list. Call before super.onCreate.
     */
    public void setmListLayout(int layoutResId) {
        listLayout = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read and the default background reset before the list view applies the
        // theme.
        LISTTOUCHFORMTHEME = getListTheme(this);
        ListItemView.resetDefBackground();
        setContentView(listLayout);
        mListView = (CommonGestureListView) findViewById(R.id.list);
        mListView.applyListTheme();
        mListAdapter = new CommonListAdapter(this, mItemList);
        mListView.setAdapter(mListAdapter);
        // Each row about to show calls updateItems for just that one position.
        mListView.setOnItemShowingListener(new CommonListView.OnItemShowingListener() {
            @Override
            public void onItemShowing(int position) {
                updateItems(position, position + 1);
            }
        });
        // The touch action registered under 3 is routed to onBackPressed, so that gesture behaves
        // like the back key.
        mListView.setTouchActionListener(3, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Levels pushed while the activity is not resumed, such as from onCreate, are not spoken
        // at push time; this call speaks the current prompt once the screen is in front.
        resumed = true;
        if (ifPlayEnterStringOnResume) {
            speakPrompt();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Called before the rows from first to last (exclusive) are shown or spoken; a subclass may
     * build the items there.
     */
    protected void updateItems(int first, int last) {
    }

    protected ListLevel getCurrentListLevel() {
        // Returns null before the first level is entered, or when the depth and the stack size
        // disagree.
        return mCurrentLevel > 0 && mCurrentLevel <= mLevelList.size() ? mLevelList.get(mCurrentLevel - 1) : null;
    }

    /**
     * The prompt of the current level, or mEnterString when it has none.
     */
    protected String getCurrentPrompt() {
        ListLevel level = getCurrentListLevel();
        if (level != null && level.enterString != null && level.enterString.length() > 0) {
            return level.enterString;
        }
        return mEnterString;
    }

    @Override
    protected String getContextHelpString() {
        ListLevel level = getCurrentListLevel();
        if (level != null && level.helpText != null) {
            return level.helpText;
        }
        return super.getContextHelpString();
    }

    /**
     * Speaks the prompt and then the selected item.
     */
    protected void speakPrompt() {
        StringBuilder text = new StringBuilder();
        String prompt = getCurrentPrompt();
        // A blank prompt is dropped; prompt File list with selected item Music is spoken as File
        // list,Music.
        if (prompt != null && prompt.trim().length() > 0) {
            text.append(prompt);
        }
        String item = mListView == null ? null : mListView.getSelectedItemSpeakString();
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

    /**
     * Puts the items of a level into mItemList and shows them. With string ids the list is
     * rebuilt from them; otherwise the level's builder has filled it already.
     */
    protected void setData(Context context, int[] ids, int[] types, AdapterView.OnItemClickListener listener, CommandItem.Callback callback) {
        // A level with string ids always rebuilds its rows as CommandItems here, whatever its
        // builder did.
        if (ids != null) {
            mItemList.clear();
            for (int id : ids) {
                mItemList.add(new CommandItem(id, context.getString(id)));
            }
        }
        // The level's callback is given only to CommandItems that have none yet, so an item with
        // its own callback keeps it.
        if (callback != null) {
            for (ListItem item : mItemList) {
                if (item instanceof CommandItem && ((CommandItem) item).getCallback() == null) {
                    ((CommandItem) item).setCallback(callback);
                }
            }
        }
        mListView.setOnItemClickListener(listener);
        mListAdapter.notifyDataSetChanged();
    }

    private void fillLevel(ListLevel level, ItemListBuilder builder) {
        // The builder runs only when the level has no string ids.
        if (level.itemStrIds == null && builder != null) {
            builder.doSomethingWithItemList();
        }
        setData(this, level.itemStrIds, null, level.listener, level.callback);
    }

    /**
     * Selects a position without speaking, clamped to the list.
     */
    private void restoreSelection(int position) {
        // Clamped example: a saved position 7 on a list that now has 5 rows selects 4, and an
        // empty list clears the selection with -1.
        int count = mItemList.size();
        if (count == 0) {
            mListView.setSelectedPosition(-1, false, false);
        } else {
            mListView.setSelectedPosition(Math.max(0, Math.min(position, count - 1)), false, false);
        }
    }

    public void notifyNewLevelEnter(ListTouchFormActivity act, ListLevel level) {
        notifyNewLevelEnter(act, level, null);
    }

    /**
     * Pushes a level and shows it with its first item selected.
     *
     * @param callback runs instead of speaking when an item of the level gets the focus
     */
    public void notifyNewLevelEnter(ListTouchFormActivity act, ListLevel level, CommandItem.Callback callback) {
        // The previous level's selection is saved before mItemList is replaced, so a later pop can
        // restore it.
        ListLevel previous = getCurrentListLevel();
        if (previous != null) {
            previous.savedSelection = mListView.getSelectedPosition();
        }
        level.callback = callback;
        // Resetting the saved selection lets the same level object be pushed again without keeping
        // an old position.
        level.savedSelection = 0;
        mLevelList.add(level);
        mCurrentLevel = mLevelList.size();
        fillLevel(level, level.builder);
        // The builder may have closed the level it was filling.
        if (getCurrentListLevel() != level) {
            return;
        }
        restoreSelection(0);
        // The page-switch sound plays only for deeper levels, not for the first one.
        if (mCurrentLevel > 1) {
            AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_PAGE_SWITCH);
        }
        if (resumed) {
            speakPrompt();
        }
    }

    public void notifyBackToPreviousLevel(ListTouchFormActivity act) {
        notifyBackToPreviousLevel(act, 1);
    }

    /**
     * Pops mLevelList (never the top one) and shows the level below again: it is refilled by its
     * refresher, gets its selection back and its prompt is spoken with the selected item.
     */
    public void notifyBackToPreviousLevel(ListTouchFormActivity act, int count) {
        // Level 1 is never popped, and a count of zero or less does nothing.
        if (mCurrentLevel <= 1 || count <= 0) {
            return;
        }
        // From depth 4, count 2 targets level 2 and count 5 is clamped to level 1.
        int target = Math.max(1, mCurrentLevel - count);
        while (mLevelList.size() > target) {
            mLevelList.remove(mLevelList.size() - 1);
        }
        mCurrentLevel = mLevelList.size();
        ListLevel level = mLevelList.get(mCurrentLevel - 1);
        // The refresher is preferred and the builder is the fallback; a level with string ids is
        // rebuilt from them either way.
        fillLevel(level, level.refresher != null ? level.refresher : level.builder);
        // As on push, the refresher may have closed the level it was filling, and then nothing
        // more is done here.
        if (getCurrentListLevel() != level) {
            return;
        }
        restoreSelection(level.savedSelection);
        AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
        if (resumed) {
            speakPrompt();
        }
    }

    /**
     * Reads the list theme again and redraws the list in it.
     */
    public void notifyThemeChange() {
        LISTTOUCHFORMTHEME = getListTheme(this);
        ListItemView.resetDefBackground();
        if (mListView != null) {
            mListView.applyListTheme();
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Navigation keys are swallowed on key down, so their actions run only in onKeyUp.
        if (keyCode == getUpKeyCode() || keyCode == getDownKeyCode()
                || keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The up and down keys move the selection; the centre and enter keys click it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == getUpKeyCode()) {
            mListView.moveUp();
            return true;
        } else if (keyCode == getDownKeyCode()) {
            mListView.moveDown();
            return true;
        } else if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            mListView.activateSelection();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
