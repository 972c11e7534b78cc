/*
 * Builds the personal-information page from the currently loaded cloud account and routes its rows
 * to nickname editing, phone-number change and the fuller profile screen. fillSettingListItemMap
 * runs again on every list fill and every enterSetting call, so it reads the account afresh each
 * time. Rows 1 to 3 append the nickname, account ID and login name to their labels; with no
 * account only the bare labels appear. The phone-number and profile actions act on the current
 * activity when it is a UserCenterActivity; otherwise they start that activity with an action
 * string naming the screen to open.
 */
package com.elvator.settings.account;

import android.content.Intent;
import android.text.TextUtils;

import com.elvator.account.CloudAccount;
import com.elvator.account.UserCenterActivity;
import com.elvator.account.bean.DMAccount;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.Map;

public class PersonalInfoFragment extends SettingListFragment {

    public PersonalInfoFragment(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        DMAccount account = CloudAccount.loadCurrentAccount();
        if(account == null) {
            // Without a logged-in account the rows keep the same ids and keys as in the other
            // branch, so clicks route the same way, but no values are shown.
            itemMap.put(SettingKey.S60, new CommandItem(1, mActivity.getString(R.string.nickname)));
            itemMap.put(SettingKey.S61,new CommandItem(2,mActivity.getString(R.string.account_number_i_d)){
                @Override
                protected String getSpeakString(){
                    return "[n1]"+cmdStr;
                }
            });
            itemMap.put(SettingKey.S62,new CommandItem(3,mActivity.getString(R.string.mobile_number)){
                @Override
                protected String getSpeakString(){
                    return "[n1]"+cmdStr;
                }
            });
        }else {
            // An empty or null nickname is replaced by the not-set text, so the row reads as the
            // nickname label followed by that text.
            itemMap.put(SettingKey.S60, new CommandItem(1, mActivity.getString(R.string.nickname) + (TextUtils.isEmpty(account.getNickName())?mActivity.getString(R.string.not_set):account.getNickName())));
            // The account ID and login name are concatenated directly after their labels; the
            // speak string only puts the "[n1]" prefix in front of that combined text.
            itemMap.put(SettingKey.S61,new CommandItem(2,mActivity.getString(R.string.account_number_i_d)+account.getId()){
                @Override
                protected String getSpeakString(){
                    return "[n1]"+cmdStr;
                }
            });
            itemMap.put(SettingKey.S62,new CommandItem(3,mActivity.getString(R.string.mobile_number)+account.getLoginname()){
                @Override
                protected String getSpeakString(){
                    return "[n1]"+cmdStr;
                }
            });
        }
        // The profile row is the only one with a separate description, and it is identical in both
        // account states.
        itemMap.put(SettingKey.S63, new CommandItem(4, mActivity.getString(R.string.profile),
                mActivity.getString(R.string.include_name_gende)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.personal_informatio_1);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // Only ids 1, 3 and 4 have cases; a click on the account ID row (id 2) does nothing.
        switch (item.cmdStrId) {
            case 1:
                mActivity.enter(new NicknameFragment(mActivity));
                break;
            case 3: {
                // The account is reloaded at click time rather than read from the row, so the
                // dialog shows the current login name; with no account the click does nothing.
                final DMAccount cloudAccount = CloudAccount.loadCurrentAccount();
                if (cloudAccount == null) {
                    break;
                }
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.important_n , "\n"+cloudAccount.getLoginname()), new ConfirmDialog.OnConfirmHandler() {
                    @Override
                    public void onConfirm(boolean confirmOrNot) {
                        // Only a positive confirmation proceeds; declining leaves everything
                        // unchanged.
                        if(confirmOrNot){
                            // Inside UserCenterActivity, this branch only unregisters its SMS
                            // observer. Elsewhere, the action string tells the newly started
                            // UserCenterActivity which screen to open.
                            if (mActivity instanceof UserCenterActivity) {
                                ((UserCenterActivity) mActivity).unregisterSmsObserver();
                            } else {
                                // 进入修改手机号界面
                                Intent intent = new Intent(mActivity, UserCenterActivity.class);
                                intent.setAction("enterChangeTelFragment");
                                mActivity.startActivity(intent);
                            }
                        }
                    }
                });
                break;
            }
            case 4:
                // 进入个人信息更多
                if (mActivity instanceof UserCenterActivity) {
                    ((UserCenterActivity) mActivity).showPersonalInfo();
                } else {
                    // Same pattern as the phone-number row: a new UserCenterActivity is started
                    // with an action naming the profile screen.
                    Intent intent = new Intent(mActivity, UserCenterActivity.class);
                    intent.setAction("enterPersonalInfosFragment");
                    mActivity.startActivity(intent);
                }
                break;
        }
    }

}
