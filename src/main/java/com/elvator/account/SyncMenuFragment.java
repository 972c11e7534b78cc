/*
 * Runs batch commands on the entries chosen in multi-select mode; openSyncMenu opens it for more
 * than one entry. fillListView offers syncing to each cloud list other than the shown tab, plus
 * delete. onCmdItemClicked copies the beans' contents and ids into plain lists, checks the
 * 50-entry limit for syncs, and starts batch adds through runAfterLogin so that a login comes
 * first. Deletes go to the server on the cloud tabs and to a local content provider on tab 0, and
 * their callbacks update the caches, the search result list and the menu level.
 */
package com.elvator.account;

import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.enums.CloudType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

class SyncMenuFragment extends CommonListFragment {
    final List beans;
    final boolean fromSource;
    final List sourceList;
    final CloudClipboardActivity activity;

    SyncMenuFragment(CloudClipboardActivity activity, CommonListActivity parent, List beans, boolean fromSource, List sourceList) {
        super(parent);
        this.activity = activity;
        this.beans = beans;
        this.fromSource = fromSource;
        this.sourceList = sourceList;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Tab 1 entries are already phrases, so only the cloud clipboard is offered, and the
        // reverse holds on tab 2; tab 0 gets both.
        if (activity.currentTab != 1) {
            list.add(new CommandItem(0, activity.getString(R.string.sync_to_cloud_phras)));
        }
        if (activity.currentTab != 2) {
            list.add(new CommandItem(1, activity.getString(R.string.sync_to_cloud_clipb)));
        }
        list.add(new CommandItem(2, activity.getString(R.string.delete)));
    }

    @Override
    public String getPromptText() {
        return activity.getString(R.string.operation_menu_inte);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // The first bean's isZhiJianIme flag picks the provider for the whole local batch delete.
        ClipboardBean bean1 = (ClipboardBean) beans.get(0);
        boolean zhijian = bean1.isZhiJianIme();

        // Contents feed the batch add and ids feed the batch delete, both in selection order.
        final List<String> dataList = new ArrayList<>();
        final List<Integer> idList = new ArrayList<>();
        for (Object bean : beans) {
            ClipboardBean clip = (ClipboardBean) bean;
            dataList.add(clip.getContent());
            idList.add(clip.getId());
        }
        RefreshRequestHandler refreshRequestHandler = null;
        int warnRes = 0;
        switch (item.cmdStrId) {
            case 0:
            {

                int existCnt = activity.cloudPhrases != null ? activity.cloudPhrases.size() : 0;
                // The limit check is strict: with 45 cached phrases, 4 selected entries pass (49)
                // and 5 are refused (50). A null cache counts as 0.
                if (dataList.size() + existCnt < 50) {
                    // The request is only wrapped here; it starts at the end of the method, after
                    // the login check.
                    refreshRequestHandler = o -> CloudAccount
                            .batchAddClips(mActivity, CloudType.SENTENCE, dataList,
                                    new CloudPhraseAddCallback(SyncMenuFragment.this));
                } else {
                    warnRes = R.string.the_number_exceeds;
                }
            }
                break;
            case 1:
            {
                // Same strict limit for the cloud clipboard: with 48 cached clips, 1 entry passes
                // and 2 are refused.
                int existCnt = activity.cloudClips != null ? activity.cloudClips.size() : 0;
                if (dataList.size() + existCnt < 50) {
                    refreshRequestHandler = o -> CloudAccount
                            .batchAddClips(mActivity, CloudType.CLIP, dataList,
                                    new CloudClipAddCallback(SyncMenuFragment.this));
                } else {
                    warnRes = R.string.the_number_of_piece;
                }
            }
                break;
            case 2:
            {
                // Server deletes send the id list; the Remove callbacks then drop the same beans
                // from the cache and from any search result list.
                if (activity.currentTab == 1) {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_del_cloud_phrases), activity.getString(R.string.delete),
                            confirmed -> {
                                if (confirmed) {
                                    CloudAccount.batchDeleteClips(mActivity, idList,
                                            new CloudPhraseRemoveCallback(SyncMenuFragment.this, beans, fromSource, sourceList));
                                }
                            });
                } else if (activity.currentTab == 2) {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_you_wa_27), activity.getString(R.string.delete),
                            confirmed -> {
                                if (confirmed) {
                                    CloudAccount.batchDeleteClips(mActivity, idList,
                                            new CloudClipRemoveCallback(SyncMenuFragment.this, beans, fromSource, sourceList));
                                }
                            });
                } else {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_del_clipboard_contents), activity.getString(R.string.delete),
                            confirmed -> {
                                if (confirmed) {
                                    // Builds an SQL IN clause from the ids: ids 7, 9 and 12 give
                                    // "id in (7,9,12)". idList is never empty here because
                                    // beans.get(0) above already needed one entry.
                                    StringBuilder cond = new StringBuilder("id in (");
                                    cond.append(idList.get(0));
                                    for (int i = 1; i < idList.size(); ++i) {
                                        cond.append(",");
                                        cond.append(idList.get(i));
                                    }
                                    cond.append(")");
                                    // Success is judged by the provider's deleted-row count. Zero
                                    // rows means no announcement, and the menu stays open.
                                    if (activity.getContentResolver()
                                            .delete(zhijian ? activity.zhiJianClipsUri : activity.inputMethodClipsUri,
                                                    cond.toString(), null) > 0) {
                                        Fusion.syncForceTTS(activity.getString(R.string.deleted_successfull));
                                        if (fromSource) {
                                            sourceList.removeAll(beans);
                                            if (sourceList.isEmpty()) {
                                                mActivity.notifyBackToPreviousLevel(mActivity, 2);
                                            }
                                        }
                                        mActivity.back();
                                    }
                                }
                            });
                }
            }
                // Delete returns here because its dialogs start the requests themselves, without
                // runAfterLogin.
                return;
            default:
                return;
        }
        // A sync either speaks its limit warning or runs the prepared request after login. The
        // command's text (cmdStr) names the operation in the login warning.
        if (warnRes != 0) {
            Fusion.syncTTS(activity.getString(warnRes));
        } else {
            activity.runAfterLogin(refreshRequestHandler, item.cmdStr);
        }
    }
}
