/*
 * Handles the server reply when one page of the address list is requested. Items of a successful
 * page are appended to the fragment. A failure on the first load either yields an empty list or
 * leaves the screen.
 */
package com.elvator.account;

import com.elvator.account.bean.UserAddress;
import com.elvator.phoneapp.bean.QueryResponse;

import java.util.ArrayList;

class AddressListCallback extends CloudAccount.QueryCallback<UserAddress> {
    final AddressListFragment addressListFragment;

    AddressListCallback(AddressListFragment fragment) {
        addressListFragment = fragment;
    }

    @Override
    public boolean onFailWithResponse(QueryResponse<UserAddress> response) {
        // The special handling runs only while `pagination` is still null. Later page failures go
        // straight to the default handling.
        if (null == addressListFragment.pagination) {
            // For codes 529 and 1000, the list is set to empty and true is returned, so the
            // default failure handling is skipped. Any other failure leaves the screen first.
            if (null != response && (response.getCode() == 529 ||
                    response.getCode() == 1000)) {
                addressListFragment.items = new ArrayList();
                return true;
            }
            addressListFragment.mActivity.back();
        }
        return super.onFailWithResponse(response);
    }

    @Override
    public boolean onSuccess4(QueryResponse<UserAddress> response) {
        // The page number from the response is passed along so the paging superclass can track
        // what it has loaded.
        addressListFragment.appendPage(response.getItems(), response.getPage());
        return true;
    }
}
