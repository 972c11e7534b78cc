/*
 * Base class for the pages that a CommonListActivity stacks. A page owns no list of its own: it
 * fills and reads the activity's shared model. The refresh methods do nothing unless this page is
 * the one on top, so a page below is only refilled when it is shown again. Subclasses supply the
 * prompt and the items, and override whichever of the empty click, fling, back and result hooks
 * they need.
 */
package com.elvator.support.ui;

import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;

import java.util.List;

/**
 * One page of a CommonListActivity (not an android Fragment). The activity shows a page with
 * enter(page): the page fills the list model, its prompt is spoken, and clicks, the right fling,
 * back confirmation and activity results of the screen come to it while it is on top.
 */
public abstract class CommonListFragment implements ListTouchFormActivity.ItemListBuilder {

    /**
     * Takes what a page or dialog hands back to the one that opened it.
     */
    public interface RefreshRequestHandler {
        void onRefreshRequest(Object data);
    }

    /**
     * Set by the constructor; every model access and the shown-check go through this activity.
     */
    public CommonListActivity mActivity;
    /**
     * The handler given at construction; null if none.
     */
    protected RefreshRequestHandler handler;

    public CommonListFragment(CommonListActivity activity) {
        this.mActivity = activity;
    }

    public CommonListFragment(CommonListActivity activity, RefreshRequestHandler handler) {
        this(activity);
        this.handler = handler;
    }

    /**
     * What is spoken when the page is shown.
     */
    public abstract String getPromptText();

    /**
     * Adds the page's items to the (empty) model.
     */
    public abstract void fillListView(List<ListItem> model);

    public CommonListActivity getActivity() {
        return mActivity;
    }

    /**
     * A click on a command item. A com.elvator.common.CommandListItem goes on to
     * onCmdItemClicked(CommandListItem).
     */
    public void onCmdItemClicked(CommandItem item) {
        // The test is for com.elvator.common.CommandListItem, a different type from this package's
        // CommandListItem; any other command is dropped unless a subclass overrides this method.
        if (item instanceof com.elvator.common.CommandListItem) {
            onCmdItemClicked((com.elvator.common.CommandListItem) item);
        }
    }

    public void onCmdItemClicked(com.elvator.common.CommandListItem item) {
    }

    /**
     * A click on an item that is not a command.
     */
    public void onDataItemClicked(ListItem item) {
    }

    public void onRightFling() {
    }

    /**
     * Asked when the user goes back from this page. True keeps the page (it has asked the user
     * something and will go back itself).
     */
    public boolean isBackConfirm() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The live model of the list while this page is shown.
     */
    public List<ListItem> getListModel() {
        return mActivity.getListItems();
    }

    /**
     * Empties the model and fills it again with fillListView.
     */
    @Override
    public void doSomethingWithItemList() {
        List<ListItem> model = getListModel();
        // Because the model is cleared first, fillListView always receives an empty model and a
        // refill never duplicates rows.
        model.clear();
        fillListView(model);
    }

    private boolean isShown() {
        // Compares by identity with the activity's current page; false while another page is above
        // this one or when the top level is not a page level.
        return mActivity.getCurrentFragment() == this;
    }

    /**
     * Redraws the list from the model as it is now.
     */
    public void refreshModel() {
        if (isShown()) {
            mActivity.redrawList();
        }
    }

    /**
     * Fills the model again and redraws it, keeping the selection.
     */
    public void refreshFragment() {
        // Unlike refreshModel, this rebuilds the rows before redrawing; redrawList then clamps the
        // old selection to the new size.
        if (isShown()) {
            doSomethingWithItemList();
            mActivity.redrawList();
        }
    }

    /**
     * Fills the model again and redraws it, as refreshFragment.
     */
    public void refreshListView() {
        refreshFragment();
    }
}
