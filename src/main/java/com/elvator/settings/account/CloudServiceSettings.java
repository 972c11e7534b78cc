/*
 * Shows the cloud-service settings screen: used cloud space for the current account, an entry into
 * backup and recovery, and a paged history of cloud log records. Clicking the space row queries
 * the backup space and opens a sub-list of per-category sizes. The history row opens
 * LogListFragment, whose items open a detail list. Opening backup and recovery sets needRefresh,
 * so the next fillListView call refreshes the account through CloudAccount.refreshAccount, saves
 * it and redraws the screen.
 */
package com.elvator.settings.account;

import android.location.Address;

import com.elvator.account.CloudAccount;
import com.elvator.account.PagedListFragment;
import com.elvator.account.bean.CloudSpase;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.bean.SecureLog;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class CloudServiceSettings extends SettingListFragment {
	/**
	 * Set only by openBackupRecovery and cleared by the next fillListView, so each visit to backup
	 * and recovery is followed by at most one account refresh.
	 */
	private boolean needRefresh = false;
	public CloudServiceSettings(CommonListActivity a) {
		super(a);
	}

    private void openBackupRecovery() {
        needRefresh = true;
        mActivity.enter(new CloudSyncFragment(mActivity));
    }

    private void showCloudSpace(final CloudSpase spase) {
        // One row per backup category, each showing that category's size from the given
        // CloudSpase, formatted by CommonUtils.formatSize. The rows carry id 0, and this sub-list
        // defines no onCmdItemClicked override.
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> listItems) {
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_contact),
                        CommonUtils.formatSize(mActivity, spase.getCONTACT())));
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_note),
						CommonUtils.formatSize(mActivity, spase.getNOTEPAD())));
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_desktop_icon),
						CommonUtils.formatSize(mActivity, spase.getICON())));
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_browser_web_url),
						CommonUtils.formatSize(mActivity, spase.getFAVOURITE())));
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_input_word),
						CommonUtils.formatSize(mActivity, spase.getINPUT_WORD())));
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_useful_expressions),
						CommonUtils.formatSize(mActivity, spase.getSENTENCE())));
                listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_new_settings),
						CommonUtils.formatSize(mActivity, spase.getSETTINGS())));

				listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_clock),
						CommonUtils.formatSize(mActivity, spase.getSYNC_CLOCK())));
				listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_book),
						CommonUtils.formatSize(mActivity, spase.getSYNC_BOOK())));
				listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_music),
						CommonUtils.formatSize(mActivity, spase.getSYNC_MUSIC())));
				listItems.add(new CommandItem(0, mActivity.getString(R.string.item_list_sync_remotecontroler),
						CommonUtils.formatSize(mActivity, spase.getSYNC_REMOTE_CONTROLER())));
			}

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.cloud_service_space);
            }
        });
    }

	/**
	 * Every row is display-only. The location row shows the first address line when an Address is
	 * given and a no-location text when address is null.
	 */
	final void showLogDetails(final SecureLog log, final Address address) {
        mActivity.enter(new CommonListFragment(mActivity) {

			@Override
			public void fillListView(List<ListItem> listItems) {
				listItems.add(new CommandListItem(0, mActivity.getString(R.string.operate_device), log.getModel()) {
					public boolean isClickable() {
						return false;
					}
				});
				// The API value is turned into text by concatenating it with an empty string.
				listItems.add(new CommandListItem(0, mActivity.getString(R.string.android_version), "" + log.getApiName()) {
					@Override
					public boolean isClickable() {
						return false;
					}
				});
				listItems.add(new CommandListItem(0, mActivity.getString(R.string.device_imei), log.getImei()) {
					@Override
					public boolean isClickable() {
						return false;
					}
				});
				listItems.add(new CommandListItem(0, mActivity.getString(R.string.device_mac_address), log.getMac()) {
					@Override
					public boolean isClickable() {
						return false;
					}
				});
				if (address != null) {
					listItems.add(new CommandListItem(0, mActivity.getString(R.string.operation_location), address.getAddressLine(0)) {
						@Override
						public boolean isClickable() {
							return false;
						}
					});
				} else {
					listItems.add(new CommandListItem(0, mActivity.getString(R.string.operation_location), mActivity.getString(R.string.no_location_informa)) {
						@Override
						public boolean isClickable() {
							return false;
						}
					});
				}
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.record_details_inte);
			}
		});
	}
	
	public void fillListView(List<ListItem> listItems)
    {
        // The flag is cleared before the request, so if refreshFragment re-runs this method it
        // does not start another refresh.
        if (needRefresh) {
            needRefresh = false;
            CloudAccount.refreshAccount(mActivity, new CloudAccount.DataCallback<DMAccount>() {
                @Override
                public boolean onSuccess3(DMAccount dmAccount) {
                    // A null account is not saved, but the screen is redrawn either way.
                    if (dmAccount != null) {
                        CloudAccount.saveAccount(dmAccount);
                    }
                    refreshFragment();
                    return true;
                }
            });
        }
		// Rows are built at once from the locally stored account without waiting for the refresh
		// above. The space row shows the used label followed by the formatted size.
		DMAccount act = CloudAccount.loadCurrentAccount();
		
		listItems.add(new CommandItem(0, mActivity.getString(R.string.cloud_service_space_1), mActivity.getString(R.string.used)
                + CommonUtils.formatSize(mActivity, act.getUseCloudSpace())));
		listItems.add(new CommandItem(1, mActivity.getString(R.string.backup_and_recovery)));
		listItems.add(new CommandItem(2, mActivity.getString(R.string.cloud_service_histo), mActivity.getString(R.string.view_the_last_20_cl)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
		// The search map holds the same three ids, but its space row has no used-space detail, so
		// no account is loaded here.
		map.put(SettingKey.S31, new CommandItem(0, mActivity.getString(R.string.cloud_service_space_1)));
		map.put(SettingKey.S32, new CommandItem(1, mActivity.getString(R.string.backup_and_recovery)));
		map.put(SettingKey.S33, new CommandItem(2, mActivity.getString(R.string.cloud_service_histo), mActivity.getString(R.string.view_the_last_20_cl)));
	}

	public String getPromptText() {
		return mActivity.getString(R.string.cloud_service_inter);
	}
	
	public void onCmdItemClicked(CommandItem cmdItem)
	{
        // Id 0 fetches the space breakdown first and opens the sub-list only from the success
        // callback; ids 1 and 2 open their screens directly.
        switch (cmdItem.cmdStrId) {
			case 0:
                CloudAccount.queryBackupSpace(mActivity, new CloudAccount.DataCallback<CloudSpase>() {
                    @Override
                    public boolean onSuccess3(CloudSpase cloudSpase) {
                        showCloudSpace(cloudSpase);
                        return true;
                    }
                });
				break;
			case 1:
				openBackupRecovery();
				break;
			case 2:
                mActivity.enter(new LogListFragment(mActivity));
                break;
		}
	}

	class LogListFragment extends PagedListFragment {
        LogListFragment(CommonListActivity a) {
            super(a);
        }

        @Override
        protected void loadPage(int page) {
            // Each page request gets a new LogQueryCallback, which appends the results under the
            // page number returned in the response.
            CloudAccount.queryBackupLogs(mActivity, page, new LogQueryCallback());
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.cloud_service_loggi);
        }

        @Override
        public void onDataItemClicked(final ListItem item) {
            // Items are cast to SecureLog, so the list must hold only SecureLog entries. Details
            // always open with a null address, so the location row shows the no-location text.
            final SecureLog log = (SecureLog) item;
            if (log.getLatitude() > 0 && log.getLongitude() > 0) {
                // no address lookup is done; details are shown without a location
            }
            showLogDetails(log, null);
        }

        class LogQueryCallback extends CloudAccount.QueryCallback<SecureLog> {
            @Override
            public boolean onSuccess4(QueryResponse<SecureLog> queryResponse) {
                appendPage(queryResponse.getItems(), queryResponse.getPage());
                return false;
            }

            @Override
            public boolean onFailWithResponse(QueryResponse<SecureLog> queryResponse) {
                // While pagination is still null the fragment leaves through back(), and the base
                // class then handles the failure.
                if (pagination == null) {
                    mActivity.back();
                }
                return super.onFailWithResponse(queryResponse);
            }
        }
    }
}
