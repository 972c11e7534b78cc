/*
 * Binds a new phone number to the account. The user enters the number, asks for an SMS code to be
 * sent to it, enters the code, and submits. The number and code are kept in fields that the input
 * handlers fill. The submit row checks both and then calls `CloudAccount.switchPhone`, whose
 * callback re-registers the device account under the new number.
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

class BindNewPhoneFragment extends VerifyCodeFragment {
    /**
     * Set by `NewPhoneInputHandler`. It is read here for sending the code and submitting, and by
     * `BindPhoneCallback` as the new login name.
     */
    String newPhone;
    final UserCenterActivity userCenter;

    BindNewPhoneFragment(UserCenterActivity userCenterActivity, CommonListActivity commonList, SmsTemplate template) {
        super(commonList, template);
        userCenter = userCenterActivity;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // With no number yet, only the label is spoken. Otherwise the literal "[n1]" precedes the
        // number.
        listItems.add(new CommandItem(0, userCenter.getString(R.string.new_phone_number), newPhone) {
            @Override
            protected String getSpeakString() {
                if (cmdDes == null) return cmdStr;
                return cmdStr + ", " + "[n1]" + cmdDes;
            }
        });
        // The resend and enter-code rows come from `VerifyCodeFragment`. The cases marked in the
        // switch below handle them.
        listItems.add(resendCmd);
        listItems.add(enterCodeCmd);
        listItems.add(new CommandItem(2, userCenter.getString(R.string.ok)));
    }

    @Override
    public String getPromptText() {
        return userCenter.getString(R.string.bind_new_phone_numb);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        switch (commandItem.cmdStrId) {
            case 0:
                // The number dialog always opens empty, even when a number was already entered.
                InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_a_new_2), null, null,
                        3, AccountValidators.phoneValidator(),
                        new NewPhoneInputHandler(this, commandItem));
                break;
            case 2:
                // The phone is checked before the code, so only one prompt is spoken per press.
                if (TextUtils.isEmpty(newPhone)) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_enter_a_new_1));
                } else if (TextUtils.isEmpty(verificationCode)) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_enter_verifi_1));
                } else
                    CloudAccount.switchPhone(mActivity, newPhone, verificationCode, new BindPhoneCallback(this));
                break;
            // request a new code
            case 99:
                // A code cannot be requested before a number exists, because `sendCode` needs the
                // target phone.
                if (TextUtils.isEmpty(newPhone)) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_enter_a_new));
                } else sendCode(newPhone);
                break;
            // enter the verification code
            case 100:
                // Code entry is also blocked until a number is entered, which keeps the number and
                // code in step.
                if (TextUtils.isEmpty(newPhone)) {
                    Fusion.syncTTS(userCenter.getString(R.string.please_enter_a_new_1));
                } else
                    InputDialog.openInput(mActivity, userCenter.getString(R.string.please_enter_verifi), null,
                            verificationCode, 3, InputDialog.DefaultValidator,
                            new BindCodeInputHandler(this, commandItem));
                break;
        }
    }
}
