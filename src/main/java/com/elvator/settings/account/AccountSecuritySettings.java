/*
 * Builds the account-security settings screen and the sub-screens it opens, which cover binding or
 * verifying an identity card, binding or unbinding an emergency contact, setting or changing the
 * login password, and browsing the login log. The outer fragment loads the current DMAccount once
 * in its constructor and shows masked summaries from it. A click enters one of the inner
 * fragments, and each inner fragment keeps a reference back to the outer one. Inner fragments
 * collect values through InputDialog handlers that write fields and refresh the list, then submit
 * them with a CloudAccount call. The success callback saves the account locally and goes back, and
 * most of these callbacks also update or replace the shared account field.
 */
package com.elvator.settings.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;

import com.elvator.account.AccountValidators;
import com.elvator.account.CloudAccount;
import com.elvator.account.CloudAccount.ApiCallback;
import com.elvator.account.CloudAccount.DataCallback;
import com.elvator.account.CloudAccount.QueryCallback;
import com.elvator.account.PagedListFragment;
import com.elvator.account.VerifyCodeFragment;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.bean.UserLog;
import com.elvator.account.enums.AccountAction;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.util.PasswordEncoder;
import com.elvator.phoneapp.bean.DataResponse;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputDialog.IInputHandler;
import com.elvator.support.app.Validator;
import com.elvator.support.auth.ApiResponse;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

/**
 * Top-level list of security options; command ids 0, 1, 3 and 4 on its rows are the values
 * onCmdItemClicked switches on.
 */
public class AccountSecuritySettings extends SettingListFragment {
    /**
     * Cached account read by the rows and by the inner fragments through their settings reference;
     * their success callbacks change it in place or replace it.
     */
    DMAccount account;
    public AccountSecuritySettings(CommonListActivity activity) {
        super(activity);

        // Loaded once here; afterwards the field changes only through the inner callbacks that set
        // or replace it.
        account = CloudAccount.loadCurrentAccount();
    }

    private void openIdCardSettings() {
        // verifyOnly is true when an identity id is already stored, so the sub-screen asks to
        // verify that id (which leads to unbinding) instead of entering a new one.
        mActivity.enter(new IdCardBindingFragment(this, mActivity, !TextUtils.isEmpty(account.getIdentifyId())));
    }

    private void openEmergencyContactSettings(boolean unbind) {
        // The template and the flag go together: unbind selects UNBINDEMERGENCYCONTACT, otherwise
        // EMERGENCYCONTACT, and the same flag later decides whether bindEmergencyContact binds or
        // unbinds.
        mActivity.enter(new EmergencyContactFragment(this, mActivity, unbind ? SmsTemplate.UNBINDEMERGENCYCONTACT : SmsTemplate.EMERGENCYCONTACT, unbind));
    }

    private void openLoginLog() {
        mActivity.enter(new LoginLogFragment(this, mActivity));
    }

    private void openPasswordSettings() {
        // isHasPw decides whether the password screen asks for the old password and whether it
        // uses change wording or set wording.
        mActivity.enter(new PasswordFragment(this, mActivity, account.isHasPw()));
    }

    /**
     * A row's second text is a hint shown only while the matching setting is still unset; the log
     * row never has one.
     */
    @Override
    public void fillListView(List<ListItem> listItems) {
        String idCard = account.getIdentifyId();
        // Masks the id down to its first and last characters, e.g. "12345678" becomes "1******8";
        // an empty id shows the to-be-perfected text instead.
        String idCardDes = (TextUtils.isEmpty(idCard) ? mActivity.getString(R.string.to_be_perfected) : idCard.charAt(0) + "******" + idCard.charAt(idCard.length() - 1));
        listItems.add(new CommandItem(0, mActivity.getString(R.string.identity_card) + idCardDes, TextUtils.isEmpty(idCard) ? mActivity.getString(R.string.binding_your_id_num) : null));

        String contact = account.getEmergencyContact();
        // Keeps the first three and last four characters, e.g. "13812345678" becomes "138***5678".
        String contactDes = (TextUtils.isEmpty(contact) ? mActivity.getString(R.string.to_be_perfected) : contact.substring(0, 3) + "***" + contact.substring(contact.length() - 4));
        listItems.add(new CommandItem(1, mActivity.getString(R.string.emergency_contact) + contactDes, TextUtils.isEmpty(account.getEmergencyContact()) ? mActivity.getString(R.string.setting_an_emergenc) : null));

        // Wording switches between set and change password on isHasPw, and the hint appears only
        // when no password exists yet.
        listItems.add(new CommandItem(3, mActivity.getString(!account.isHasPw() ? R.string.set_password: R.string.change_password), !account.isHasPw() ? mActivity.getString(R.string.setting_the_login_p) : null));
        listItems.add(new CommandItem(4, mActivity.getString(R.string.log_on_to_device_ma)));
    }

    /**
     * Fills the same entries keyed by SettingKey and adds row 5 for the security center; with no
     * loaded account it falls back to unmasked labels, the setup hints and the set-password
     * wording.
     */
    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        if (account != null) {
            String idCard = account.getIdentifyId();
            String idCardDes = (TextUtils.isEmpty(idCard) ? mActivity.getString(R.string.to_be_perfected) : idCard.charAt(0) + "******" + idCard.charAt(idCard.length() - 1));
            map.put(SettingKey.S48, new CommandItem(0, mActivity.getString(R.string.identity_card) + idCardDes, TextUtils.isEmpty(idCard) ? mActivity.getString(R.string.binding_your_id_num) : null));

            String contact = account.getEmergencyContact();
            String contactDes = (TextUtils.isEmpty(contact) ? mActivity.getString(R.string.to_be_perfected) : contact.substring(0, 3) + "***" + contact.substring(contact.length() - 4));
            map.put(SettingKey.S49, new CommandItem(1, mActivity.getString(R.string.emergency_contact) + contactDes, TextUtils.isEmpty(account.getEmergencyContact()) ? mActivity.getString(R.string.setting_an_emergenc) : null));

            map.put(SettingKey.S51, new CommandItem(3, mActivity.getString(!account.isHasPw() ? R.string.set_password: R.string.change_password), !account.isHasPw() ? mActivity.getString(R.string.setting_the_login_p) : null));
            map.put(SettingKey.S52, new CommandItem(4, mActivity.getString(R.string.log_on_to_device_ma)));
            map.put(SettingKey.S53, new CommandItem(5, mActivity.getString(R.string.security_center)));
        } else {
            map.put(SettingKey.S48, new CommandItem(0, mActivity.getString(R.string.identity_card), mActivity.getString(R.string.binding_your_id_num)));
            map.put(SettingKey.S49, new CommandItem(1, mActivity.getString(R.string.emergency_contact), mActivity.getString(R.string.setting_an_emergenc)));

            map.put(SettingKey.S51, new CommandItem(3, mActivity.getString(R.string.set_password)));
            map.put(SettingKey.S52, new CommandItem(4, mActivity.getString(R.string.log_on_to_device_ma)));
            map.put(SettingKey.S53, new CommandItem(5, mActivity.getString(R.string.security_center)));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.account_security_in);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case 0:
                // Identity-card settings require an existing login password because the next step
                // asks for it; without one the user only hears a prompt.
                if (!account.isHasPw()) {
                    Fusion.syncForceTTS(mActivity.getString(R.string.to_improve_the_secu));
                    return;
                }
                // The sub-screen is entered from the callback handed to inputPassword, not
                // directly from this click.
                CloudAccount.inputPassword(mActivity, result -> openIdCardSettings());
                break;
            case 1:
                // An existing contact turns this row into a delete action, and both the dialog
                // text and its button switch on the same flag.
                final boolean unbind = !TextUtils.isEmpty(account.getEmergencyContact());
                ConfirmDialog.open(mActivity, mActivity.getString(unbind ? R.string.you_have_already_se : R.string.setting_emergency_c), mActivity.getString(unbind ? R.string.delete : R.string.settings),
                        confirmed -> {
                            if (confirmed) {
                                openEmergencyContactSettings(unbind);
                            }
                        });
                break;
            case 3:
                openPasswordSettings();
                break;
            case 4:
                openLoginLog();
                break;
            default:
                break;
        }
    }

    /**
     * Sub-screen that binds or unbinds the emergency contact with an SMS verification code;
     * verificationCode is a member inherited from VerifyCodeFragment.
     */
    class EmergencyContactFragment extends VerifyCodeFragment {
        /**
         * Value that is sent the code and submitted to the server; it is prefilled from the stored
         * emergency contact, entered through row 0 and compared with the login name.
         */
        String contactName;
        String contactPhone;
        final boolean unbind;

        final AccountSecuritySettings settings;

        EmergencyContactFragment(AccountSecuritySettings accountSettings, CommonListActivity activity, SmsTemplate template, boolean unbind) {
            super(activity, template);
            this.settings = accountSettings;
            this.unbind = unbind;
            // Prefilling means unbind mode, which hides the entry rows, already has the stored
            // contact to send the code to and to submit.
            contactName = settings.account.getEmergencyContact();
        }

        @Override
        public void fillListView(List<ListItem> listItems) {
            // In unbind mode only the code rows and OK are listed, since the contact being removed
            // is the stored one.
            if (!unbind) {
                listItems.add(new CommandItem(0, mActivity.getString(R.string.emergency_contact_n), contactName) {
                    // The spoken text appends the current description after the label when one is
                    // set; otherwise only the label is spoken.
                    @Override
                    protected String getSpeakString() {
                        return cmdDes == null ? cmdStr : cmdStr + ", [n1]" + cmdDes;
                    }
                });
                listItems.add(new CommandItem(1, mActivity.getString(R.string.emergency_contact_n_1), contactPhone));
            }
            listItems.add(resendCmd);
            listItems.add(enterCodeCmd);
            listItems.add(new CommandItem(200, mActivity.getString(R.string.ok)));
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(unbind ? R.string.emergency_contact_d : R.string.emergency_contact_s);
        }

        /**
         * The input handlers here share one pattern: store the value on the fragment, copy it into
         * the clicked row's description so it is shown, then call refreshModel to redraw.
         */
        class EmergencyNameHandler implements IInputHandler {
            final CommandItem item;
            final EmergencyContactFragment fragment;
            EmergencyNameHandler(EmergencyContactFragment fragment, CommandItem item) {
                this.fragment = fragment;
                this.item = item;
            }
            @Override
            public void onInput(String input) {
                fragment.contactName = input;
                item.cmdDes = input;
                fragment.refreshModel();
            }
        }

        class EmergencyPhoneHandler implements IInputHandler {
            final CommandItem item;
            final EmergencyContactFragment fragment;
            EmergencyPhoneHandler(EmergencyContactFragment fragment, CommandItem item) {
                this.item = item;
                this.fragment = fragment;
            }
            @Override
            public void onInput(String input) {
                fragment.contactPhone = input;
                item.cmdDes = input;
                fragment.refreshModel();
            }
        }

        /**
         * Writes the inherited verificationCode, which the OK step checks before submitting.
         */
        class VerifyCodeHandler implements IInputHandler {
            final CommandItem item;
            final EmergencyContactFragment fragment;
            VerifyCodeHandler(EmergencyContactFragment fragment, CommandItem item) {
                this.item = item;
                this.fragment = fragment;
            }
            @Override
            public void onInput(String input) {
                fragment.verificationCode = input;
                item.cmdDes = input;
                fragment.refreshModel();
            }
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            switch (item.cmdStrId) {
                case 0:
                    // Row 0 takes the contact value with the phone keyboard and
                    // AccountValidators.phoneValidator, and the dialog is prefilled with the
                    // current value.
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_your_e), null, contactName, InputType.TYPE_CLASS_PHONE, AccountValidators.phoneValidator(),
                            new EmergencyNameHandler(EmergencyContactFragment.this, item));
                    break;
                case 1:
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_emerge), null, contactPhone, InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator,
                            new EmergencyPhoneHandler(EmergencyContactFragment.this, item));
                    break;
                case 99:
                    // The code is sent only to a non-empty value that differs from the account's
                    // own login name, so the user cannot set themselves as contact.
                    if (!TextUtils.isEmpty(contactName)) {
                        if (!TextUtils.equals(contactName, settings.account.getLoginname())) {
                            sendCode(contactName);
                        } else {
                            Fusion.syncTTS(mActivity.getString(R.string.cannot_set_yourself));
                        }
                    } else {
                        Fusion.syncTTS(mActivity.getString(R.string.please_enter_emerge_1));
                    }
                    break;
                case 100:
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_verifi), null, verificationCode,
                            InputType.TYPE_CLASS_PHONE, InputDialog.DefaultValidator, new VerifyCodeHandler(EmergencyContactFragment.this, item));
                    break;
                case 200:
                    if (!TextUtils.isEmpty(contactName)) {
                        if (!TextUtils.isEmpty(verificationCode)) {
                            // !unbind is passed as the bind flag, so one call serves both modes; a
                            // contact and then a code must both be present before it is made.
                            CloudAccount.bindEmergencyContact(mActivity, contactName, verificationCode, !unbind, new SaveEmergencyContactCallback(EmergencyContactFragment.this));
                        } else {
                            Fusion.syncTTS(mActivity.getString(R.string.please_obtain_and_e));
                        }
                    } else {
                        Fusion.syncTTS(mActivity.getString(R.string.please_enter_emerge_1));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Success handler for bindEmergencyContact in both modes; it reads the mode from the
         * fragment, not from the server response.
         */
        class SaveEmergencyContactCallback extends ApiCallback {
            final EmergencyContactFragment fragment;

            SaveEmergencyContactCallback(EmergencyContactFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onSuccess2(ApiResponse response) {
                boolean unbind = fragment.unbind;
                // Unbinding clears the stored contact and binding stores the entered value; the
                // shared account is changed in place and then persisted.
                fragment.settings.account.setEmergencyContact(unbind ? null : fragment.contactName);
                CloudAccount.saveAccount(fragment.settings.account);

                fragment.mActivity.back();
                return false;
            }
        }
    }

    /**
     * Sub-screen that sets a first password or changes an existing one; its fields are filled by
     * the input handlers and read only when OK (id 3) is pressed.
     */
    class PasswordFragment extends CommonListFragment {
        String oldPassword;
        String newPassword;
        String confirmedPassword;

        final AccountSecuritySettings settings;
        /**
         * Fixed at construction from isHasPw; it controls whether the old-password row exists and
         * which wording is used.
         */
        final boolean hasPassword;
        PasswordFragment(AccountSecuritySettings settings, CommonListActivity activity, boolean hasPassword) {
            super(activity);
            this.settings = settings;
            this.hasPassword = hasPassword;
        }

        @Override
        public void fillListView(List<ListItem> listItems) {
            if (hasPassword) {
                // Descriptions only say that a value was entered, never the value itself.
                listItems.add(new CommandItem(0, mActivity.getString(R.string.enter_old_password), TextUtils.isEmpty(oldPassword) ? null : mActivity.getString(R.string.entered)));
            }
            listItems.add(new CommandItem(1, mActivity.getString(hasPassword ? R.string.set_new_password : R.string.set_password), TextUtils.isEmpty(newPassword) ? null : mActivity.getString(R.string.entered)));
            listItems.add(new CommandItem(2, mActivity.getString(hasPassword ? R.string.confirm_new_passwor : R.string.confirm_password), TextUtils.isEmpty(confirmedPassword) ? null : mActivity.getString(R.string.entered)));
            listItems.add(new CommandItem(3, mActivity.getString(R.string.ok)));
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(hasPassword ? R.string.modify_password_int : R.string.set_password_interf);
        }

        class OldPasswordHandler implements IInputHandler {
            final CommandItem item;
            final PasswordFragment fragment;
            OldPasswordHandler(PasswordFragment fragment, CommandItem item) {
                this.item = item;
                this.fragment = fragment;
            }

            @Override
            public void onInput(String input) {
                fragment.oldPassword = input;
                item.cmdDes = fragment.mActivity.getString(R.string.entered);
                fragment.refreshModel();
            }
        }

        class NewPasswordHandler implements IInputHandler {
            final CommandItem item;
            final PasswordFragment fragment;
            NewPasswordHandler(PasswordFragment fragment, CommandItem item) {
                this.item = item;
                this.fragment = fragment;
            }

            @Override
            public void onInput(String input) {
                fragment.newPassword = input;
                // A new password invalidates any earlier confirmation, so both the field and the
                // confirm row's description are cleared.
                fragment.confirmedPassword = null;
                item.cmdDes = fragment.mActivity.getString(R.string.entered);
                ((CommandItem) fragment.getListModel().get(fragment.getListModel().size() - 2)).cmdDes = null;
                fragment.refreshModel();
            }
        }

        /**
         * Accepts the confirmation only when it equals the current newPassword exactly; isValid
         * returns null on success and the mismatch message otherwise.
         */
        class ConfirmPasswordValidator implements Validator {
            final PasswordFragment fragment;
            ConfirmPasswordValidator(PasswordFragment fragment) {
                this.fragment = fragment;
            }
            @Override
            public String isValid(String cmd) {
                return TextUtils.equals(fragment.newPassword, cmd) ? null : fragment.mActivity.getString(R.string.the_passwords_are_i);
            }
            @Override
            public String getLimitString() {
                return fragment.mActivity.getString(R.string.input_cannot_be_emp_1);
            }

            @Override
            public int getMaxLength() {
                return -1;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }
        }
        class ConfirmPasswordHandler implements IInputHandler {
            final CommandItem item;
            final PasswordFragment fragment;
            ConfirmPasswordHandler(PasswordFragment fragment, CommandItem item) {
                this.item = item;
                this.fragment = fragment;
            }

            @Override
            public void onInput(String input) {
                fragment.confirmedPassword = input;
                // Uses the confirmed wording rather than entered, since the match was already
                // enforced by ConfirmPasswordValidator.
                item.cmdDes = fragment.mActivity.getString(R.string.confirmed);
                fragment.refreshModel();
            }
        }

        /**
         * Handles the changePassword result: on success it mirrors the new password into the
         * Android AccountManager, marks the cached account as having a password and saves it, and
         * one server error code gets its own spoken message.
         */
        class SavePasswordCallback extends DataCallback<DMAccount> {
            final PasswordFragment  fragment;
            SavePasswordCallback(PasswordFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onSuccess3(DMAccount response) {
                AccountManager authnagr = AccountManager.get(fragment.mActivity);
                // Only the first account of this type is updated; if none exists, one is created
                // under the login name.
                Account[] accounts = authnagr.getAccountsByType("com.elvator.dmaccount");
                if (accounts != null && accounts.length > 0) {
                    // The password is stored through PasswordEncoder.encode, not as the typed
                    // text.
                    authnagr.setPassword(accounts[0], PasswordEncoder.encode(fragment.newPassword));
                } else {
                    Account account = new Account(fragment.settings.account.getLoginname(), "com.elvator.dmaccount");
                    authnagr.addAccountExplicitly(account, PasswordEncoder.encode(fragment.newPassword), null);
                    //关闭通讯录同步
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
                }
                // The server's account was stored on success; the cached copy is replaced by it.
                fragment.settings.account = CloudAccount.loadCurrentAccount();
                // Setting hasPw makes the security list offer change-password wording and lets the
                // identity-card row pass its isHasPw check.
                fragment.settings.account.setHasPw(true);
                CloudAccount.saveAccount(fragment.settings.account);

                fragment.mActivity.back();
                return false;
            }

            @Override
            public boolean onFailWithResponse(DataResponse<DMAccount> response) {
                // For this code the old-password message is spoken and true is returned; every
                // other failure, including a null response, goes to the default handling in super.
                if (response != null && response.getCode() == 9111) {//原密码验证错误
                    Fusion.syncTTS(fragment.mActivity.getString(R.string.old_password_valida));
                    return true;
                }
                return super.onFailWithResponse(response);
            }
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            switch (item.cmdStrId) {
                case 0:
                    // Password dialogs use text input with the email-address variation and open
                    // empty rather than prefilled.
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_old_pa), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            InputDialog.DefaultValidator, new OldPasswordHandler(PasswordFragment.this, item));
                    break;
                case 1:
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_a_set), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            AccountValidators.passwordValidator(), new NewPasswordHandler(PasswordFragment.this, item));
                    break;
                case 2:
                    // The confirmation dialog stays closed until a new password exists, because
                    // its validator compares against newPassword.
                    if (TextUtils.isEmpty(newPassword)) {
                        Fusion.syncTTS(mActivity.getString(R.string.please_set_password));
                        break;
                    }
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_the_se), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            new ConfirmPasswordValidator(PasswordFragment.this), new ConfirmPasswordHandler(PasswordFragment.this, item));
                    break;
                case 3:
                    // Checks run in the order old, new, confirm, so the user hears the first
                    // missing step; with no existing password, oldPassword stays null and is
                    // passed as such.
                    if (hasPassword && TextUtils.isEmpty(oldPassword)) {
                        Fusion.syncTTS(mActivity.getString(R.string.please_enter_the_ol));
                    } else if (TextUtils.isEmpty(newPassword)) {
                        Fusion.syncTTS(mActivity.getString(R.string.please_set_the_pass));
                    } else if (TextUtils.isEmpty(confirmedPassword)) {
                        Fusion.syncTTS(mActivity.getString(R.string.please_confirm_the_1));
                    } else {
                        // The new password is passed before the old one.
                        CloudAccount.changePassword(mActivity, newPassword, oldPassword, new SavePasswordCallback(PasswordFragment.this));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sub-screen with two modes chosen by verifyOnly: binding mode collects a name, an id and its
     * confirmation and calls bindIdentify, while verify mode asks for the stored id again and,
     * after a confirm dialog, calls unbindIdentify.
     */
    class IdCardBindingFragment extends CommonListFragment {
        String name;
        String idCard;
        String confirmedIdCard;

        final AccountSecuritySettings settings;
        final boolean verifyOnly;
        IdCardBindingFragment(AccountSecuritySettings settings, CommonListActivity activity, boolean verifyOnly) {
            super(activity);

            this.settings = settings;
            this.verifyOnly = verifyOnly;
            // The name is prefilled from the account so binding can reuse a stored identity name.
            name = settings.account.getIdentifyName();
        }

        @Override
        public void fillListView(List<ListItem> listItems) {
            if (verifyOnly) {
                // Verify mode lists only the verify row and OK.
                listItems.add(new CommandItem(0, mActivity.getString(R.string.verify_id)));
            } else {
                listItems.add(new CommandItem(3, mActivity.getString(R.string.enter_name), name));
                listItems.add(new CommandItem(1, mActivity.getString(R.string.add_id), TextUtils.isEmpty(idCard) ? null : mActivity.getString(R.string.entered)));
                // Shows the confirmed text only when a confirmation exists and matches idCard;
                // idCard is set whenever confirmedIdCard is, since confirming requires idCard and
                // a new idCard clears the confirmation.
                listItems.add(new CommandItem(2, mActivity.getString(R.string.confirm_id), TextUtils.isEmpty(confirmedIdCard) || !idCard.equals(confirmedIdCard) ? null : mActivity.getString(R.string.confirmed)));
            }
            listItems.add(new CommandItem(100, mActivity.getString(R.string.ok)));
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(verifyOnly ? R.string.id_card_solution : R.string.id_card_binding_int);
        }

        /**
         * Rejects empty input, then accepts only input that equals the account's stored id once
         * upper-cased, so a stored id ending in X also matches input ending in x.
         */
        class VerifyIdCardValidator implements Validator {
            @Override
            public String isValid(String cmd) {
                return Fusion.isEmpty(cmd) ? mActivity.getString(R.string.input_cannot_be_emp_1) :
                        (TextUtils.equals(cmd.toUpperCase(), settings.account.getIdentifyId()) ? null : mActivity.getString(R.string.incorrect_id_number));
            }
            @Override
            public String getLimitString() {
                return mActivity.getString(R.string.input_cannot_be_emp_1);
            }

            @Override
            public int getMaxLength() {
                return 18;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }
        }
        /**
         * Compares the upper-cased confirmation with idCard, which is itself stored upper-cased,
         * so letter case never causes a mismatch.
         */
        class ConfirmIdCardValidator implements Validator {
            @Override
            public String isValid(String cmd) {
                return TextUtils.equals(idCard, cmd.toUpperCase()) ? null : mActivity.getString(R.string.the_id_card_number);
            }
            @Override
            public String getLimitString() {
                return mActivity.getString(R.string.input_cannot_be_emp_1);
            }

            @Override
            public int getMaxLength() {
                return -1;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }
        }

        /**
         * Success handler for bindIdentify; the returned DMAccount is not read, and the values
         * come from the fragment's fields.
         */
        class BindIdCardCallback extends DataCallback<DMAccount> {
            final IdCardBindingFragment fragment;
            BindIdCardCallback(IdCardBindingFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onSuccess3(DMAccount response) {
                // Persists through the account returned by loadCurrentAccount, which then replaces
                // settings.account.
                DMAccount account = CloudAccount.loadCurrentAccount();
                // confirmedIdCard is stored rather than idCard; they are equal because the confirm
                // validator accepts only a match.
                account.setIdentifyId(fragment.confirmedIdCard);
                account.setIdentifyName(fragment.name);
                CloudAccount.saveAccount(account);
                fragment.settings.account = account;

                fragment.mActivity.back();
                return false;
            }
        }

        class UnbindIdCardCallback extends DataCallback<DMAccount> {
            final IdCardBindingFragment fragment;
            UnbindIdCardCallback(IdCardBindingFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onSuccess3(DMAccount response) {
                DMAccount account = CloudAccount.loadCurrentAccount();
                // Clears the stored id on a freshly loaded account and saves that account.
                account.setIdentifyId(null);
                CloudAccount.saveAccount(account);

                fragment.mActivity.back();
                return false;
            }
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            switch (item.cmdStrId) {
                case 0:
                    // The handler runs only for input that passed VerifyIdCardValidator, so idCard
                    // then holds the stored id in upper case.
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_the_bo), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true,
                            new VerifyIdCardValidator(), new IInputHandler() {
                                @Override
                                public void onInput(String input) {
                                    idCard = input.toUpperCase();
                                    item.cmdDes = mActivity.getString(R.string.entered);
                                    refreshModel();
                                }
                            });
                    break;
                case 1:
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_the_co), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true,
                            AccountValidators.idNumberValidator(), new IInputHandler() {
                                @Override
                                public void onInput(String input) {
                                    idCard = input.toUpperCase();
                                    confirmedIdCard = null;
                                    item.cmdDes = mActivity.getString(R.string.entered);
                                    // Index 2 is the confirm row in binding mode, where the rows
                                    // are name, id, confirm, OK; its description is cleared along
                                    // with the field so an old confirmation is not shown.
                                    CommandItem confirmItem = (CommandItem) getListModel().get(2);
                                    confirmItem.cmdDes = null;
                                    refreshModel();
                                }
                            });
                    break;
                case 2:
                    // Confirmation is blocked until an id is entered, because
                    // ConfirmIdCardValidator compares against idCard.
                    if (TextUtils.isEmpty(idCard)) {
                        Fusion.syncTTS(mActivity.getString(R.string.please_set_id_numbe));
                        break;
                    }
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_reconfirm_yo), null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true,
                            new ConfirmIdCardValidator(), new IInputHandler() {
                                @Override
                                public void onInput(String input) {
                                    confirmedIdCard = input.toUpperCase();
                                    item.cmdDes = mActivity.getString(R.string.confirmed);
                                    refreshModel();
                                }
                            });
                    break;
                case 3:
                    // The name row uses plain text input with AccountValidators.nameValidator and
                    // is prefilled with the current name.
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_your_n_1), null, name, InputType.TYPE_CLASS_TEXT,
                            AccountValidators.nameValidator(), new IInputHandler() {
                                @Override
                                public void onInput(String input) {
                                    name = input;
                                    item.cmdDes = input;
                                    refreshModel();
                                }
                            });
                    break;
                case 100:
                    // Binding mode needs a name, an id and a confirmation, while verify mode needs
                    // only the verified id; checks stop at the first missing value and speak a
                    // matching prompt.
                    if (!verifyOnly && TextUtils.isEmpty(name)) {
                        Fusion.syncTTS(mActivity.getString(R.string.please_enter_your_n));
                    } else if (TextUtils.isEmpty(idCard)) {
                        Fusion.syncTTS(mActivity.getString(verifyOnly ? R.string.please_enter_the_bi : R.string.please_add_id_card));
                    } else if (verifyOnly || !TextUtils.isEmpty(confirmedIdCard)) {
                        if (!verifyOnly) {
                            CloudAccount.bindIdentify(mActivity, idCard, name, new BindIdCardCallback(IdCardBindingFragment.this));
                        } else {
                            // Unbinding asks for confirmation first, and declining leaves
                            // everything unchanged.
                            ConfirmDialog.open(mActivity, mActivity.getString(R.string.unbind_jie3_wil), confirmed -> {
                                if (confirmed) {
                                    CloudAccount.unbindIdentify(mActivity, idCard, new UnbindIdCardCallback(IdCardBindingFragment.this));
                                }
                            });
                        }
                    } else {
                        Fusion.syncTTS(mActivity.getString(R.string.please_confirm_your));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Paged list of the login history; loadPage requests one page, and the callback appends its
     * items with the page number.
     */
    class LoginLogFragment extends PagedListFragment {
        LoginLogFragment(AccountSecuritySettings settings, CommonListActivity activity) {
            super(activity);
        }

        class LoginLogCallback extends QueryCallback<UserLog> {
            final LoginLogFragment fragment;
            LoginLogCallback(LoginLogFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public boolean onSuccess4(QueryResponse<UserLog> response) {
                // Both the items and the page number come from the query response.
                fragment.appendPage(response.getItems(), response.getPage());
                return false;
            }
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.log_in_to_the_devic);
        }

        @Override
        protected void loadPage(int pageId) {
            // Only LOGIN actions are requested for the given page.
            CloudAccount.queryLogonHistory(mActivity, pageId, AccountAction.LOGIN, new LoginLogCallback(LoginLogFragment.this));
        }

        @Override
        public void onDataItemClicked(final ListItem item) {
            // Data items are UserLog entries added through appendPage, which is what the cast
            // relies on.
            final UserLog log = (UserLog) item;
            mActivity.enter(new CommonListFragment(mActivity) {
                @Override
                public void fillListView(List<ListItem> listItems) {
                    // Detail rows show device model, device id, login time, IP and location; an
                    // empty device, id or location shows as blank text.
                    listItems.add(new CommandItem(0, "设备型号: " + (TextUtils.isEmpty(log.getDevice()) ? "" : log.getDevice())));
                    listItems.add(new CommandItem(0, "设备I D: " + (TextUtils.isEmpty(log.getImei()) ? "" : log.getImei())));
                    listItems.add(new CommandItem(0, "登录时间: " + CloudAccount.formatTime(log.getCdate())));
                    listItems.add(new CommandItem(0, "登录I P: " + log.getIp()));
                    listItems.add(new CommandItem(0, "登录地点: " + (!TextUtils.isEmpty(log.getAddress()) ? log.getAddress() : "")));
                }

                @Override
                public String getPromptText() {
                    return mActivity.getString(R.string.device_information);
                }
            });
        }
    }
}
