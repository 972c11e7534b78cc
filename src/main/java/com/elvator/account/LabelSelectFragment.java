/*
 * Lists every `AddressType` value as a row. Choosing one sets the tag on the address being edited
 * and returns to the edit screen. Nothing is sent to the server until the address is submitted.
 */
package com.elvator.account;

import com.elvator.account.enums.AddressType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class LabelSelectFragment extends CommonListFragment {
    final AddressEditFragment addressEditFragment;

    LabelSelectFragment(AddressEditFragment fragment, CommonListActivity commonList) {
        super(commonList);
        addressEditFragment = fragment;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        AddressType[] types = AddressType.values();
        // Each row id is the value's index in `AddressType.values()`, which `onCmdItemClicked`
        // relies on to map the choice back.
        for (int i = 0; i < types.length; i++)
            listItems.add(new CommandItem(i, types[i].getDisplayName()));
    }

    @Override
    public String getPromptText() {
        return addressEditFragment.userCenter.getString(R.string.label_selection_int);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        AddressType type = AddressType.values()[commandItem.cmdStrId];
        // Only the address model changes here. The edit screen's label row is not updated by this
        // code.
        addressEditFragment.address.setTag(type);
        mActivity.back();
    }
}
