/*
 * Hosts a stack of page levels on one list view and routes input to the page on top. Pages are
 * pushed by enter and popped by back, and mCurrentLevel counts the levels shown. The registered
 * gesture and activity results reach the page that getCurrentFragment finds and are dropped when
 * it is null. Row clicks come from each level's own listener through onPageItemClicked.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.view.CommonGestureListView;

import java.util.List;

/**
 * A list screen of pages (CommonListFragment). enter(page) shows a page as a new level, back()
 * returns to the page below, which fills its model again, or closes the screen from the first
 * page. A click on a command item goes to the page's onCmdItemClicked (unless it is a
 * CommandListItem whose performClicked handles it), a click on any other item to
 * onDataItemClicked. The right fling goes to the page's onRightFling; back and the left fling go
 * back unless the page asks to confirm first.
 */
public class CommonListActivity extends ListTouchFormActivity {

    /**
     * True only for the length of a back(false) call; speakPrompt checks it so the level below is
     * shown without a spoken prompt.
     */
    private boolean quietBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gesture registered under 4 is handed to the page on top, if there is one.
        mListView.setTouchActionListener(4, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                CommonListFragment page = getCurrentFragment();
                if (page != null) {
                    page.onRightFling();
                }
            }
        });
    }

    /**
     * Shows a page as a new level.
     */
    public void enter(CommonListFragment page) {
        // topLevel is true only when no level is shown yet, so the first page entered is marked as
        // the top level.
        notifyNewLevelEnter(this, new CommonListLevel(this, page, mCurrentLevel == 0));
    }

    /**
     * Goes back one level, or closes the screen at the first one.
     */
    public void back() {
        // At one level, or none, there is nothing to return to, so the screen closes.
        if (mCurrentLevel > 1) {
            notifyBackToPreviousLevel(this);
        } else {
            finish();
        }
    }

    /**
     * Goes back one level, or closes the screen at the first one.
     *
     * @param speakPrompt false shows the level below without speaking its prompt
     */
    public void back(boolean speakPrompt) {
        quietBack = !speakPrompt;
        // The finally resets the flag even if back throws, so later prompts are not left muted.
        try {
            back();
        } finally {
            quietBack = false;
        }
    }

    @Override
    protected void speakPrompt() {
        if (!quietBack) {
            super.speakPrompt();
        }
    }

    @Override
    public void onBackPressed() {
        CommonListLevel level = getCurrentLevel();
        // A page that asks for confirmation keeps its level and is expected to call back itself
        // later.
        if (level != null && level.isBackConfirm()) {
            return;
        }
        back();
    }

    /**
     * The current level when it shows a page; null otherwise.
     */
    public CommonListLevel getCurrentLevel() {
        ListLevel level = getCurrentListLevel();
        return level instanceof CommonListLevel ? (CommonListLevel) level : null;
    }

    public CommonListFragment getCurrentFragment() {
        CommonListLevel level = getCurrentLevel();
        return level == null ? null : level.getCurrentPage();
    }

    /**
     * The live model of the list.
     */
    public List<ListItem> getListItems() {
        return mItemList;
    }

    public CommonGestureListView getListView() {
        return mListView;
    }

    /**
     * Redraws the list from the model, keeping the selection inside it.
     */
    void redrawList() {
        int count = mItemList.size();
        int selected = mListView.getSelectedPosition();
        // Clamps the selection before notifying the adapter. With 3 items, a selection of 5
        // becomes 2 and one of -1 becomes 0; an empty list clears it to -1.
        if (count == 0) {
            mListView.setSelectedPosition(-1, false, false);
        } else if (selected < 0 || selected >= count) {
            mListView.setSelectedPosition(selected < 0 ? 0 : count - 1, false, false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    void onPageItemClicked(CommonListFragment page, int position) {
        // Positions outside the current model are ignored instead of being looked up.
        if (position < 0 || position >= mItemList.size()) {
            return;
        }
        ListItem item = mItemList.get(position);
        if (item instanceof CommandItem) {
            CommandItem command = (CommandItem) item;
            // A CommandListItem without its own action still falls through to the page's
            // onCmdItemClicked.
            if (command instanceof CommandListItem && ((CommandListItem) command).performClicked()) {
                return;
            }
            page.onCmdItemClicked(command);
        } else {
            page.onDataItemClicked(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the page now on top, after the base class has handled them.
        super.onActivityResult(requestCode, resultCode, data);
        CommonListFragment page = getCurrentFragment();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
