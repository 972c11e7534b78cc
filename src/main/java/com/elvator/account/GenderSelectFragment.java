/*
 * Lists every `Gender` value as a row. A choice is sent straight to the server as the third
 * `updateUserInfo` value, and the picker closes once the save succeeds.
 */
package com.elvator.account;

import com.elvator.account.enums.Gender;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class GenderSelectFragment extends CommonListFragment {
    final PersonalInfoFragment personalInfoFragment;

    GenderSelectFragment(PersonalInfoFragment fragment, CommonListActivity commonList) {
        super(commonList);
        personalInfoFragment = fragment;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        Gender[] genders = Gender.values();
        // Each row id equals the value's index in `Gender.values()`, so the first value gets id 0,
        // the second id 1, and so on.
        for (int i = 0; i < genders.length; i++)
            listItems.add(new CommandItem(i, genders[i].getDisplayName()));
    }

    @Override
    public String getPromptText() {
        return personalInfoFragment.userCenter.getString(R.string.gender_selection_in);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        // Maps the row id back to the enum by the same index, so rows must keep being numbered
        // from 0 in `values()` order.
        Gender gender = Gender.values()[commandItem.cmdStrId];
        CloudAccount.updateUserInfo(
                mActivity, null, null,
                gender, null, null, null, null,
                new GenderSaveCallback(this));
    }
}
