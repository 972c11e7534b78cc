/*
 * Lets the user change the nickname or view the naming rules. Changing goes through three steps: a
 * confirmation dialog, then an input dialog prefilled with the current nickname and limited to 20
 * characters, then a server update. On success, the host activity's account is updated when it is
 * a UserCenterActivity, and the screen goes back.
 */
package com.elvator.settings.account;

import android.text.InputType;

import com.elvator.account.CloudAccount;
import com.elvator.account.UserCenterActivity;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.enums.AgreementType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class NicknameFragment extends CommonListFragment
{
	public NicknameFragment(CommonListActivity activity)
	{
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		// Ids 0 and 1 are the only values onCmdItemClicked handles.
		listItems.add(new CommandItem(0, mActivity.getString(R.string.modify_nickname)));
		listItems.add(new CommandItem(1, mActivity.getString(R.string.nickname_rules),
				mActivity.getString(R.string.view_nickname_modif)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.modify_nickname_int);
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		switch (item.cmdStrId) {
			case 0:
				ConfirmDialog.open(mActivity, mActivity.getString(R.string.the_nickname_is_use), mActivity.getString(R.string.start_modify),
						new FullScreenDialog.onResultListener() {
							@Override
							public void onResult(boolean isConfirm) {
								if(isConfirm) {
									DMAccount curAct = CloudAccount.loadCurrentAccount();
									// The current nickname is read only after the user confirms,
									// so the prefilled value is the latest saved one.
									InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_a_nick), null, curAct.getNickName(),
											InputType.TYPE_CLASS_TEXT, new Validator() {
												@Override
												public int getMaxLength() {
													return 20;
												}

												@Override
												public String getLimitString() {
													return mActivity.getString(R.string.the_nickname_cannot);
												}

												// Returns null when the input is valid and a message
												// otherwise. An empty input gets the empty-input
												// message, 20 characters passes, and 21 characters
												// gets the length message.
												@Override
												public String isValid(String input) {
													if (Fusion.isEmpty(input)) {
														return mActivity.getString(R.string.input_cannot_be_emp_1);
													} else if (input.length() <= 20) {
														return null;
													} else {
														return mActivity.getString(R.string.the_nickname_cannot);
													}
												}

												@Override
												public boolean isMultiLine() {
													return false;
												}

											}, new InputDialog.IInputHandler() {
												@Override
												public void onInput(String input) {
													// Only the nickname is sent. Every other profile
													// argument is null.
													CloudAccount.updateUserInfo(mActivity, input, null, null, null, null, null, null, new CloudAccount.DataCallback<DMAccount>() {
														@Override
														public boolean onSuccess3(DMAccount account) {
															if(mActivity instanceof UserCenterActivity) {
																((UserCenterActivity)mActivity).setAccount(account);
															}
															// Leaves the nickname screen only after the update
															// succeeds. A failed update keeps the user here.
															mActivity.back();
															return false;
														}
													});
												}
											});
								}
							}
						});
				break;
			case 1:
				AgreementType.naming_introduce.openEditor(mActivity);
				break;
		}
	}
}
