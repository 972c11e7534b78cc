/*
 * After the server deletes an address, removes that same object from the shared address list and
 * returns to the list screen.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

class DeleteAddressCallback extends CloudAccount.ApiCallback {
    final DeleteConfirmListener deleteListener;

    DeleteAddressCallback(DeleteConfirmListener listener) {
        deleteListener = listener;
    }

    @Override
    public boolean onSuccess2(ApiResponse apiResponse) {
        // Removal relies on the list holding the very `address` object the operation screen was
        // opened with.
        deleteListener.addressOperationFragment.addressListFragment.items.remove(
                deleteListener.addressOperationFragment.address
        );
        deleteListener.addressOperationFragment.mActivity.back();
        return false;
    }
}
