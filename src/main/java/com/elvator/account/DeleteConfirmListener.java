/*
 * Listens for the delete confirmation. When the user answers ok, it asks the server to delete the
 * address by id. Any other answer does nothing.
 */
package com.elvator.account;

import com.elvator.support.app.FullScreenDialog;

class DeleteConfirmListener implements FullScreenDialog.onResultListener {
    final AddressOperationFragment addressOperationFragment;

    DeleteConfirmListener(AddressOperationFragment fragment) {
        addressOperationFragment = fragment;
    }

    @Override
    public void onResult(boolean ok) {
        // `DeleteAddressCallback` keeps this listener to reach the operation screen for the list
        // update and navigation.
        if (ok)
            CloudAccount.deleteAddress(
                    addressOperationFragment.mActivity,
                    addressOperationFragment.address.getId(),
                    new DeleteAddressCallback(this));
    }
}
