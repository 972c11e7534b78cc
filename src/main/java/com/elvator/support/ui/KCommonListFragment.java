/*
 * Extends the common page with two empty key hooks and only the single-argument constructor, so
 * such pages carry no RefreshRequestHandler.
 */
package com.elvator.support.ui;

/**
 * A page of a KCommonListActivity, told of a long press of the centre key (onLongPress) and of
 * the delete key (enterBatchDelete). Both do nothing unless the page overrides them.
 */
public abstract class KCommonListFragment extends CommonListFragment {

    public KCommonListFragment(CommonListActivity activity) {
        super(activity);
    }

    public void onLongPress() {
    }

    public void enterBatchDelete() {
    }
}
