/*
 * After a name is saved, stores the returned account and sets the clicked row's description to the
 * typed name. It then redraws the profile list.
 */
package com.elvator.account;

import com.elvator.account.bean.DMAccount;

class NameSaveCallback extends CloudAccount.DataCallback<DMAccount> {
    final NameInputHandler nameHandler;
    /**
     * The text that was submitted, kept because the dialog's value is otherwise gone by the time
     * the reply arrives.
     */
    final String name;

    NameSaveCallback(NameInputHandler handler, String name) {
        nameHandler = handler;
        this.name = name;
    }

    @Override
    public boolean onSuccess3(DMAccount dmAccount) {
        nameHandler.personalInfoFragment.userCenter.setAccount(dmAccount);
        nameHandler.item.cmdDes = name;
        nameHandler.personalInfoFragment.refreshModel();
        return false;
    }
}
