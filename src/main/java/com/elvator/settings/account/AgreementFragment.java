/*
 * Lists the user agreement and the privacy policy, and opens the chosen one through
 * AgreementType.openEditor. The same two command ids are used both in the plain list and in the
 * setting-key map, so a click resolves the same way from either path.
 */
package com.elvator.settings.account;

import com.elvator.account.enums.AgreementType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class AgreementFragment extends SettingListFragment
{
	public AgreementFragment(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		listItems.add(new CommandItem(CMD_USER_AGREEMENT, mActivity.getString(R.string.user_agreement)));
		listItems.add(new CommandItem(CMD_PRIVACY_POLICY, mActivity.getString(R.string.privacy_policy_1)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
		itemMap.put(SettingKey.S707, new CommandItem(CMD_USER_AGREEMENT,
				mActivity.getString(R.string.user_agreement)));
		itemMap.put(SettingKey.S708, new CommandItem(CMD_PRIVACY_POLICY,
				mActivity.getString(R.string.privacy_policy_1)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.privacy_center_main);
	}

	/**
	 * Ids 0 and 1 are the values onCmdItemClicked maps to an AgreementType.
	 */
	private final static int CMD_USER_AGREEMENT = 0;
	private final static int CMD_PRIVACY_POLICY = 1;
	@Override
	public void onCmdItemClicked(CommandItem item) {
		AgreementType type;
		switch(item.cmdStrId) {
			case CMD_USER_AGREEMENT:
				type = AgreementType.user_agreement;
				break;

			case CMD_PRIVACY_POLICY:
				type = AgreementType.privacy_clause;
				break;

			// An unknown id returns early, so type is always assigned before openEditor is
			// reached.
			default:
				return;
		}
		type.openEditor(mActivity);
	}
}
