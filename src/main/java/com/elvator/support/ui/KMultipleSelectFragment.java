/*
 * Maps onLongPress onto the inherited toggleMultiSelect, so each long press flips multi-select
 * mode; the constructor only passes the activity up.
 */
package com.elvator.support.ui;

import com.elvator.phoneapp.MultiSelectListFragment;

/**
 * A multi-select page of a KCommonListActivity: a long press of the centre key turns
 * multi-select mode on or off.
 */
public abstract class KMultipleSelectFragment extends MultiSelectListFragment {

    public KMultipleSelectFragment(CommonListActivity activity) {
        super(activity);
    }

    public void onLongPress() {
        toggleMultiSelect();
    }
}
