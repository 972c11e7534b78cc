/*
 * Builds the account center screen. It shows a header for the current account, then entries for
 * cloud clipboard, cloud services, personal information, account security and exiting the account.
 * Clicks are routed by the integer command id stored in each CommandItem. Depending on the id, a
 * click pushes another fragment onto the same CommonListActivity, starts a separate activity, or
 * asks for a password and starts a soft logout. That logout reports back through LogoutHandler.
 */
package com.elvator.settings.account;

import android.content.Intent;
import android.text.TextUtils;

import com.elvator.account.AccountSecurityActivity;
import com.elvator.account.CloudAccount;
import com.elvator.account.CloudClipboardActivity;
import com.elvator.account.CloudServicesActivity;
import com.elvator.account.bean.DMAccount;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class AccountCenterFragment extends SettingListFragment
{
	public AccountCenterFragment(CommonListActivity activity)
	{
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		DMAccount account = CloudAccount.loadCurrentAccount();
		// The header uses command id 0, which no case in onCmdItemClicked matches, so tapping it
		// does nothing. A null nickname is shown as an empty string, and the login name is
		// appended to the account-number label.
		listItems.add(new CommandItem(0, account.getNickName() == null ? "" : account.getNickName(),
				mActivity.getString(R.string.account_number) + account.getLoginname()) {
			@Override
			protected String getSpeakString()
			{
				// The spoken text is the nickname (when cmdStr is non-null), then the ",[n1]"
				// separator, then the description. A null cmdStr drops only the first part.
				StringBuilder builder = new StringBuilder();
				if (cmdStr != null) {
					builder.append(cmdStr);
				}
				builder.append(",[n1]").append(cmdDes);
				return builder.toString();
			}
		});
		// The header is added before the base class fills the rest, so it always comes first in
		// the list.
		super.fillListView(listItems);
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
		DMAccount account = CloudAccount.loadCurrentAccount();
		itemMap.put(SettingKey.S3, new CommandItem(CMD_CLOUD_CLIPBOARD,
				mActivity.getString(R.string.cloud_clipboard)));
		itemMap.put(SettingKey.S4, new CommandItem(CMD_CLOUD_SERVICES,
				mActivity.getString(R.string.cloud_services)));
		itemMap.put(SettingKey.S5, new CommandItem(CMD_PERSONAL_INFORMATION,
				mActivity.getString(R.string.personal_informatio)));
		// The low-security note appears when the emergency contact or the identify id is empty.
		// For example, a contact but no identify id still shows it. A null account shows no note.
		itemMap.put(SettingKey.S6, new CommandItem(CMD_ACCOUNT_SECURITY,
				mActivity.getString(R.string.account_security),
				account != null && (TextUtils.isEmpty(account.getEmergencyContact()) ||
				TextUtils.isEmpty(account.getIdentifyId())) ? mActivity.getString(R.string.low_security_level) : null));
		itemMap.put(SettingKey.S11, new CommandItem(CMD_EXIT_ACCOUNT,
				mActivity.getString(R.string.exit_account)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.account_center_inte);
	}

	/**
	 * These ids are what onCmdItemClicked switches on. They must stay distinct from each other and
	 * from the header's id 0.
	 */
	private final static int CMD_CLOUD_CLIPBOARD = 3;
	private final static int CMD_CLOUD_SERVICES = 4;
	private final static int CMD_PERSONAL_INFORMATION = 1;
	private final static int CMD_ACCOUNT_SECURITY = 2;
	private final static int CMD_AGREEMENT = 7;
	private final static int CMD_EXIT_ACCOUNT = 9;
	@Override
	public void onCmdItemClicked(CommandItem item) {
		switch (item.cmdStrId) {
			case CMD_PERSONAL_INFORMATION:
				mActivity.enter(new PersonalInfoFragment(mActivity));
				break;

			case CMD_ACCOUNT_SECURITY:
				mActivity.startActivity(new Intent(mActivity, AccountSecurityActivity.class));
				break;

			case CMD_CLOUD_CLIPBOARD:
				mActivity.startActivity(new Intent(mActivity, CloudClipboardActivity.class));
				break;

			case CMD_CLOUD_SERVICES:
				mActivity.startActivity(new Intent(mActivity, CloudServicesActivity.class));
				break;

			case CMD_AGREEMENT:
				openAgreementPage();
				break;

			case CMD_EXIT_ACCOUNT:
				// The text entered is passed to logoutSoft as its third argument. LogoutHandler
				// keeps a reference to this fragment so that, on success, it can clear local
				// account data and finish the activity.
				InputDialog.openInput(mActivity,
						mActivity.getString(R.string.please_enter_password_before_quit), null, null,
						33,
						InputDialog.DefaultValidator,
                        s -> CloudAccount.logoutSoft(mActivity, null, s, new LogoutHandler(this)));
				break;
		}
	}

	private void openAgreementPage() {
		mActivity.enter(new AgreementFragment(mActivity));
	}
}
