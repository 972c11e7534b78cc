/*
 * Shows an editable form for one delivery address. Each row opens a picker or an input dialog, and
 * a handler object writes the result back into `address` and the row. On the submit row, the
 * required fields are checked in a fixed order. Only when all of them are present is the address
 * sent to `CloudAccount.saveAddress`. `SaveAddressCallback` then puts the server's copy into the
 * shared `addresses` list and leaves the screen.
 */
package com.elvator.account;

import android.text.TextUtils;

import com.elvator.account.bean.UserAddress;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class AddressEditFragment extends CommonListFragment {
    final UserCenterActivity userCenter;
    /**
     * True when `showAddressEditor` saw an id of 0. It picks the submit label and prompt text, and
     * it decides whether `SaveAddressCallback` appends or replaces.
     */
    final boolean isNew;
    /**
     * The object the rows edit. For a new address it is the same object as `original`. Otherwise
     * it is a JSON copy, so the list entry is not touched until the save succeeds.
     */
    final UserAddress address;
    /**
     * The address list's own items, shared with `AddressListFragment`, which `SaveAddressCallback`
     * changes in place.
     */
    final List addresses;
    /**
     * The entry as it sits in `addresses`, used to find the slot to replace after an edit is
     * saved.
     */
    final UserAddress original;

    AddressEditFragment(UserCenterActivity userCenterActivity, CommonListActivity commonList, boolean isNewItem, UserAddress editingItem, List items, UserAddress addr) {
        super(commonList);
        userCenter = userCenterActivity;
        isNew = isNewItem;
        address = editingItem;
        addresses = items;
        original = addr;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // Row ids 0 to 6 are the switch cases in `onCmdItemClicked`. The region row must stay at
        // list position 2, because the region picker callback looks it up by that position.
        listItems.add(new CommandItem(0, userCenter.getString(R.string.name), address.getName()));
        listItems.add(new CommandItem(1, userCenter.getString(R.string.phone), address.getTel()) {
            @Override
            protected String getSpeakString() {
                // With no number entered, only the label is spoken. Otherwise the literal "[n1]"
                // is placed right before the number.
                if (cmdDes == null) return cmdStr;
                return cmdStr + ", " + "[n1]" + cmdDes;
            }
        });
        listItems.add(new CommandItem(2, userCenter.getString(R.string.region), address.getArea()));
        listItems.add(new CommandItem(3, userCenter.getString(R.string.detailed_address), address.getParticula()));
        listItems.add(new CommandItem(4, userCenter.getString(R.string.zip_code), address.getPostalCode()));
        // The tag may still be null on a new address, so the description is left empty instead of
        // calling `getDisplayName` on null.
        listItems.add(new CommandItem(5, userCenter.getString(R.string.label), address.getTag() == null ? null : address.getTag().getDisplayName()));
        listItems.add(new CommandItem(6, isNew ? userCenter.getString(R.string.add_1) :
                userCenter.getString(R.string.modify)));
    }

    @Override
    public String getPromptText() {
        return isNew ? userCenter.getString(R.string.add_address) :
                userCenter.getString(R.string.modify_address);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        switch (commandItem.cmdStrId) {
            case 0:
                // Each dialog is prefilled with the current value. The handler receives the row so
                // it can update that row's description.
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_a_name), null, address.getName(),
                        1, AccountValidators.nameValidator(),
                        new AddressNameHandler(this, commandItem));
                break;
            case 1:
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_your_p_1), null, address.getTel(),
                        3, AccountValidators.phoneValidator(),
                        new AddressTelHandler(this, commandItem));
                break;
            case 2:
                // The picker returns a `String[]` ordered province, city, county, then an optional
                // town. With only three entries, town is cleared to null.
                RegionSelectFragment regionSelectFragment = new RegionSelectFragment(mActivity, o -> {
                    String[] arr = (String[]) o;
                    address.setProvince(arr[0]);
                    address.setCity(arr[1]);
                    address.setCounty(arr[2]);
                    address.setTown(arr.length > 3 ? arr[3] : null);
                    ((CommandItem) userCenter.getListItems().get(2)).cmdDes = address.getArea();
                    refreshModel();
                });
                userCenter.enter(regionSelectFragment);
                break;
            case 3:
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_detail), null, address.getParticula(),
                        1, InputDialog.DefaultValidator,
                        new AddressDetailHandler(this, commandItem));
                break;
            case 4:
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_zip_co), null, address.getPostalCode(),
                        3, InputDialog.DefaultValidator,
                        new AddressPostalHandler(this, commandItem));
                break;
            case 5:
                LabelSelectFragment labelSelectFragment = new LabelSelectFragment(this, mActivity);
                userCenter.enter(labelSelectFragment);
                break;
            case 6:
                // Checks stop at the first gap and speak a prompt for it. For example, a missing
                // phone is reported even when the region is also empty. The postal code is never
                // required.
                if (TextUtils.isEmpty(address.getName())) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_fill_in_name));
                } else if (TextUtils.isEmpty(address.getTel())) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_fill_in_your));
                } else if (TextUtils.isEmpty(address.getArea())) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_fill_in_the_1));
                } else if (TextUtils.isEmpty(address.getParticula())) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_fill_in_the));
                } else if (address.getTag() == null) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_select_a_lab));
                } else
                    CloudAccount.saveAddress(mActivity, address, new SaveAddressCallback(this));
                break;
        }
    }
}
