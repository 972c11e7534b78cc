/*
 * Shows the user's profile fields, each labelled with its value or a not-set text, plus a link to
 * the address list. Name, contact and email are edited through input dialogs, gender and region
 * through pickers, and the birthday through a separate date-selector activity. Every change is
 * sent to `CloudAccount.updateUserInfo`. Its callbacks store the returned account on `userCenter`
 * and redraw, and some of them reselect rows by fixed position.
 */
package com.elvator.account;

import android.content.Intent;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.Calendar;
import java.util.List;

class PersonalInfoFragment extends CommonListFragment {
    final UserCenterActivity userCenter;

    PersonalInfoFragment(UserCenterActivity userCenterActivity, CommonListActivity commonList) {
        super(commonList);
        userCenter = userCenterActivity;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // Row ids and positions are both 0 to 6. `RegionSaveCallback`, `ContactSaveCallback` and
        // `EmailSaveCallback` reselect positions 3, 4 and 5, so this order must be kept.
        listItems.add(new CommandItem(0, userCenter.getString(R.string.name_2) +
                (TextUtils.isEmpty(userCenter.account.getIdentifyName()) ? userCenter.getString(R.string.not_set) :
                        userCenter.account.getIdentifyName())));
        listItems.add(new CommandItem(1, userCenter.getString(R.string.gender) +
                (userCenter.account.getGender() == null ? userCenter.getString(R.string.not_set) :
                        userCenter.account.getGender().getDisplayName())));
        listItems.add(new CommandItem(2, userCenter.getString(R.string.date_of_birth) +
                (TextUtils.isEmpty(userCenter.account.getBirthday()) ? userCenter.getString(R.string.not_set) :
                        userCenter.account.getBirthday())));
        listItems.add(new CommandItem(3, userCenter.getString(R.string.region_1) +
                (TextUtils.isEmpty(userCenter.account.getArea()) ? userCenter.getString(R.string.not_set) :
                        userCenter.account.getArea())));
        listItems.add(new CommandItem(4, userCenter.getString(R.string.contact_number) +
                (TextUtils.isEmpty(userCenter.account.getTel()) ? userCenter.getString(R.string.not_set) :
                        userCenter.account.getTel())));
        listItems.add(new CommandItem(5, userCenter.getString(R.string.email_address) +
                (TextUtils.isEmpty(userCenter.account.getEmail()) ? userCenter.getString(R.string.not_set) :
                        userCenter.account.getEmail())));
        listItems.add(new CommandItem(6, userCenter.getString(R.string.my_address)));
    }

    @Override
    public String getPromptText() {
        return userCenter.getString(R.string.profile_interface);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        switch (commandItem.cmdStrId) {
            case 0:
                // The name dialog is prefilled with the current name. The contact and email
                // dialogs below open empty.
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_your_n), null, userCenter.account.getIdentifyName(),
                        1, AccountValidators.nameValidator(),
                        new NameInputHandler(this, commandItem));
                break;
            case 1:
                GenderSelectFragment genderSelectFragment = new GenderSelectFragment(this, mActivity);
                userCenter.enter(genderSelectFragment);
                break;
            case 2:
                // The date selector is set up with three counters: year from 1900 to this year,
                // month 1 to 12, and day 1 to 31 for every month. Each starts at today's value.
                Calendar c = Calendar.getInstance();
                Intent intent = new Intent(mActivity, SelectorWidget.class);
                intent.putExtra("SpecialForDate", true);
                intent.putExtra("Selectors", 3);
                intent.putExtra("StartValue1", 1900);
                intent.putExtra("EndValue1", c.get(Calendar.YEAR));
                intent.putExtra("CurrentValue1", c.get(Calendar.YEAR));
                intent.putExtra("CounterPrompt1", userCenter.getString(R.string.please_set_the_year));

                intent.putExtra("StartValue2", 1);
                intent.putExtra("EndValue2", 12);
                // One is added because `Calendar.MONTH` counts January as 0. For example, March is
                // read as 2 and shown as 3.
                intent.putExtra("CurrentValue2", c.get(Calendar.MONTH) + 1);
                intent.putExtra("CounterPrompt2", userCenter.getString(R.string.please_set_the_mont));

                intent.putExtra("StartValue3", 1);
                intent.putExtra("EndValue3", 31);
                intent.putExtra("CurrentValue3", c.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("CounterPrompt3", userCenter.getString(R.string.please_set_the_day));

                // Request code 1 is the one `UserCenterActivity.onActivityResult` checks before
                // saving the birthday.
                userCenter.startActivityForResult(intent, 1);
                break;
            case 3:
                // Joins the non-empty region parts with no separator. For example, {"A", "", "C"}
                // becomes "AC". The joined text is sent as the sixth value.
                RegionSelectFragment regionSelectFragment = new RegionSelectFragment(mActivity, o -> {
                    String[] arr = (String[]) o;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arr.length; i++) {
                        if (!TextUtils.isEmpty(arr[i])) {
                            sb.append(arr[i]);
                        }
                    }
                    CloudAccount.updateUserInfo(
                            mActivity, null, null, null, null, null, sb.toString(), null,
                            new RegionSaveCallback(this));
                });
                userCenter.enter(regionSelectFragment);
                break;
            case 4:
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_a_cont), null, null,
                        3, AccountValidators.phoneValidator(),
                        new ContactInputHandler(this));
                break;
            case 5:
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_email), null, null,
                        33, InputDialog.DefaultValidator,
                        new EmailInputHandler(this));
                break;
            case 6:
                // Opens the address list screen, which is the last case in the switch.
                userCenter.showAddressList();
        }
    }
}
