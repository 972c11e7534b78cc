/*
 * Confirms the user owns the current phone before the number is changed. The user requests an SMS
 * code to the current login, enters it, and presses OK. `CloudAccount.verifyCode` checks it, and
 * on success `OldTelVerifyCallback` opens `BindNewPhoneFragment`.
 */
package com.elvator.account;

import android.text.TextUtils;

import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

class OldTelVerifyFragment extends VerifyCodeFragment {
    final UserCenterActivity userCenter;

    OldTelVerifyFragment(UserCenterActivity userCenterActivity, CommonListActivity commonList, SmsTemplate template) {
        super(commonList, template);
        userCenter = userCenterActivity;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // The resend and enter-code rows come from `VerifyCodeFragment`. The OK row uses id 2.
        listItems.add(resendCmd);
        listItems.add(enterCodeCmd);
        listItems.add(new CommandItem(2, userCenter.getString(R.string.ok)));
    }

    @Override
    public String getPromptText() {
        return userCenter.getString(R.string.authentication_inte);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        switch (commandItem.cmdStrId) {
            // enter the verification code
            case 100:
                // The dialog is prefilled with any code entered earlier.
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_verifi), null, verificationCode,
                        3, InputDialog.DefaultValidator,
                        new OldTelInputHandler(this, commandItem));
                break;
            case 2:
                // Without a code, a prompt is spoken and no request is sent.
                if (TextUtils.isEmpty(verificationCode))
                    Fusion.syncTTS(mActivity.getString(R.string.please_obtain_and_e));
                else
                    CloudAccount.verifyCode(mActivity, userCenter.account.getLoginname(),
                            accountType, verificationCode, new OldTelVerifyCallback(this));
                break;
            // request a new code
            case 99:
                // No phone needs to be entered here, because the code always goes to the current
                // login name.
                sendCode(userCenter.account.getLoginname());
                break;
        }
    }
}
