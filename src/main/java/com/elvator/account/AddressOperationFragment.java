/*
 * Offers three actions on one chosen address: set as default, modify, and delete. Set-default and
 * delete call the server, and their callbacks change the shared address list. Modify hands the
 * same list to the editor.
 */
package com.elvator.account;

import com.alibaba.fastjson.JSON;
import com.elvator.account.bean.UserAddress;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class AddressOperationFragment extends CommonListFragment {
    final AddressListFragment addressListFragment;
    final UserAddress address;

    AddressOperationFragment(AddressListFragment fragment, CommonListActivity commonList, UserAddress userAddress) {
        super(commonList);
        addressListFragment = fragment;
        address = userAddress;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // Row ids 0, 1 and 2 are the cases in `onCmdItemClicked`.
        listItems.add(new CommandItem(0, addressListFragment.userCenter.getString(R.string.set_as_default_addr)));
        listItems.add(new CommandItem(1, addressListFragment.userCenter.getString(R.string.modify_address)));
        listItems.add(new CommandItem(2, addressListFragment.userCenter.getString(R.string.delete_address)));
    }

    @Override
    public String getPromptText() {
        return addressListFragment.userCenter.getString(R.string.address_operation_i);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        switch (commandItem.cmdStrId) {
            case 0:
                // Works on a JSON deep copy, so the listed address is flagged only after the
                // server confirms, in `SetDefaultCallback`.
                UserAddress edittingAddress = JSON.parseObject(JSON.toJSONString(address), UserAddress.class);
                edittingAddress.setApprove(true);
                CloudAccount.saveAddress(mActivity, edittingAddress, new SetDefaultCallback(this));
                break;
            case 1:
                // The listed object itself is passed. Since it has a server id,
                // `showAddressEditor` edits a copy and later swaps it into the same slot.
                addressListFragment.userCenter.showAddressEditor(addressListFragment.items, address);
                break;
            case 2:
                // Nothing is deleted unless the dialog reports ok to `DeleteConfirmListener`.
                ConfirmDialog.open(mActivity, addressListFragment.userCenter.getString(R.string.are_you_sure_del_address),
                        new DeleteConfirmListener(this));
                break;
        }
    }
}
