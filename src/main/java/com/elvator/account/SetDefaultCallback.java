/*
 * After an address is made the default on the server, updates the shared list to match. Only the
 * chosen address stays flagged, and it moves to the top. The screen then goes back.
 */
package com.elvator.account;

import com.elvator.account.bean.UserAddress;
import com.elvator.common.ListItem;

class SetDefaultCallback extends CloudAccount.DataCallback<UserAddress> {
    final AddressOperationFragment addressOperationFragment;

    SetDefaultCallback(AddressOperationFragment fragment) {
        addressOperationFragment = fragment;
    }

    @Override
    public boolean onSuccess3(UserAddress userAddress) {
        // The listed object is flagged here, because the operation screen sent a copy to the
        // server.
        addressOperationFragment.address.setApprove(true);
        // The chosen address is taken out first, so the loop below clears every other flag without
        // touching it. For example, [A, B, C] with C chosen becomes [C, A, B], with only C
        // flagged.
        addressOperationFragment.addressListFragment.items.remove(addressOperationFragment.address);
        for (ListItem item : addressOperationFragment.addressListFragment.items) {
            if (item instanceof UserAddress)
                ((UserAddress) item).setApprove(false);
        }
        addressOperationFragment.addressListFragment.items.add(0, addressOperationFragment.address);
        addressOperationFragment.mActivity.back();
        return false;
    }
}
