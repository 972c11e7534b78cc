/*
 * After an address is saved, puts the server's copy into the shared address list and leaves the
 * editor. A new address is appended at the end, and an edited one replaces the original in its
 * slot.
 */
package com.elvator.account;

import com.elvator.account.bean.UserAddress;

class SaveAddressCallback extends CloudAccount.DataCallback<UserAddress> {
    final AddressEditFragment addressEditFragment;

    SaveAddressCallback(AddressEditFragment fragment) {
        addressEditFragment = fragment;
    }

    @Override
    public boolean onSuccess3(UserAddress userAddress) {
        if (addressEditFragment.isNew)
            addressEditFragment.addresses.add(userAddress);
        else {
            // The index is taken before the removal, so the saved copy goes back into the same
            // position. For example, an edit of the second of three entries stays second.
            int index = addressEditFragment.addresses.indexOf(addressEditFragment.original);
            addressEditFragment.addresses.remove(addressEditFragment.original);
            addressEditFragment.addresses.add(index, userAddress);
        }
        addressEditFragment.mActivity.back();
        return false;
    }
}
