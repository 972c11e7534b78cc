/*
 * Lists the account operations, each tied to a string resource for its label. getDisplayName
 * resolves that label through PhoneApp.instance on every call, so the text comes from the app
 * resources in effect at that moment.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum AccountAction {
    LOGIN(R.string.login), RESETPASSWORD(R.string.reset_password), BDING(R.string.switch_the_phone), CHANGEIMG(
            R.string.modify_user_profile), CHANGEINFO(R.string.modify_user_profile_1), UNBINDIDENTIFY(
            R.string.unbind_id), BINDIDENTIFY(R.string.bind_id), BINDCONTRACT(
            R.string.set_emergency_conta), UNBINDCONTRACT(R.string.disconnect_emergenc), CHANGEPASSWORD(
            R.string.modify_password), Register(R.string.register), FORBEN(
            R.string.account_freeze), UNFORBEN(R.string.account_unfreeze), ACCOUNTINVALID(
            R.string.account_cancellatio), ADMINFORBEN(R.string.account_temporarily), ADMINUNFORBEN(
            R.string.administrator_unfre);

    private final int labelRes;

    AccountAction(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Requires PhoneApp.instance to be set before the first call.
     */
    public String getDisplayName() {
        return PhoneApp.instance.getString(labelRes);
    }
}
