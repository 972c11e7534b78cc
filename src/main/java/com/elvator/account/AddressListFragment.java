/*
 * Lists the user's saved addresses page by page through `CloudAccount.queryAddressList`, with an
 * extra row for adding a new address. Choosing an address opens its operations screen. The `items`
 * list is shared with the edit and operation screens, which change it in place after server calls
 * succeed.
 */
package com.elvator.account;

import com.elvator.account.bean.UserAddress;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

class AddressListFragment extends PagedListFragment {
    final UserCenterActivity userCenter;

    AddressListFragment(UserCenterActivity userCenterActivity, CommonListActivity commonList) {
        super(commonList);
        userCenter = userCenterActivity;
    }

    @Override
    protected void loadPage(int nextPage) {
        // `nextPage` comes from the paging superclass. Results arrive in `AddressListCallback`.
        CloudAccount.queryAddressList(mActivity, nextPage, new AddressListCallback(this));
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        super.fillListView(listItems);
        // The add row is placed after whatever rows the superclass filled, so it ends the list.
        listItems.add(new CommandItem(0, userCenter.getString(R.string.add_address)));
    }

    @Override
    public String getPromptText() {
        return userCenter.getString(R.string.address_management);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        // The superclass sees every command first. Only id 0 is handled here.
        super.onCmdItemClicked(commandItem);
        switch (commandItem.cmdStrId) {
            case 0:
                // A fresh address goes to `showAddressEditor`, which treats an id of 0 as new and
                // then appends the saved result to `items`.
                userCenter.showAddressEditor(items, new UserAddress());
                break;
        }
    }

    @Override
    public void onDataItemClicked(ListItem listItem) {
        // Every data row is cast to `UserAddress`, so `items` must hold only addresses as data
        // items.
        UserAddress address = (UserAddress) listItem;
        userCenter.enter(new AddressOperationFragment(this, mActivity, address));
    }
}
