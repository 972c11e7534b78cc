/*
 * Builds and runs the operation menu for one clipboard entry. fillListView picks commands from the
 * shown tab, from whether the entry came from a search result list, and from the entry's position
 * in the cached cloud list. onCmdItemClicked maps each command id to an input dialog, a confirm
 * dialog, a content-provider delete or a CloudAccount request. The callback objects for those
 * requests update the activity's cached lists, persist them and go back. Command ids 0 to 11 are
 * shared by both methods, so a new command must be added to both.
 */
package com.elvator.account;

import android.content.Intent;
import android.text.InputType;

import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.enums.CloudType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

class ClipboardItemMenuFragment extends CommonListFragment {
    final ClipboardBean bean;
    /**
     * fromSource is true when the entry was opened from a search result list, and sourceList is
     * that list. The delete paths shrink it and leave the result page once it is empty.
     */
    final boolean fromSource;
    final List sourceList;
    final CloudClipboardActivity activity;

    ClipboardItemMenuFragment(CloudClipboardActivity activity, CommonListActivity parent, ClipboardBean bean,
            boolean fromSource, List sourceList) {
        super(parent);
        this.activity = activity;
        this.bean = bean;
        this.fromSource = fromSource;
        this.sourceList = sourceList;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // On tab 0 the entry with id -100 is the system clipboard text built by
        // ClipboardListFragment, not a provider row, so it gets only the two sync commands in the
        // else branch.
        if (activity.currentTab != 0 || bean.getId() != -100) {
            // Search and empty act on the whole tab, so they are offered only when the menu was
            // not opened from search results.
            if (!fromSource) {
                list.add(new CommandItem(11, activity.getString(com.elvator.support.R.string.search)));
            }
            // Adding a new phrase is offered only on the phrase tab (1).
            if (!fromSource && activity.currentTab == 1) {
                list.add(new CommandItem(0, activity.getString(R.string.add_cloud_phrase)));
            }
            list.add(new CommandItem(1, activity.getString(R.string.edit)));
            // Syncing to either cloud list is offered only for local entries on tab 0.
            if (activity.currentTab == 0) {
                list.add(new CommandItem(2, activity.getString(R.string.sync_to_cloud_phras)));
                list.add(new CommandItem(3, activity.getString(R.string.sync_to_cloud_clipb)));
            }
            list.add(new CommandItem(4, activity.getString(R.string.delete)));
            if (!fromSource) {
                list.add(new CommandItem(5, activity.getString(R.string.empty)));
            }
            // Refresh and the move commands exist only for the cloud tabs, and each move command
            // depends on where the bean sits in the cached list. Example: in a list of 3, index 0
            // gets move to bottom and move down, index 2 gets move to top and move up, and index 1
            // gets all four.
            if (!fromSource && activity.currentTab != 0) {
                list.add(new CommandItem(6, activity.getString(R.string.refresh)));
                List data = null;
                if (activity.currentTab == 1) {
                    data = activity.cloudPhrases;
                } else {
                    data = activity.cloudClips;
                }
                if (data != null) {
                    int index = data.indexOf(bean);
                    // A bean missing from the cached list (indexOf gives -1) gets no move
                    // commands.
                    if (index != -1) {
                        if (index > 0) {
                            list.add(new CommandItem(7, activity.getString(R.string.move_to_top)));
                        }
                        if (index < data.size() - 1) {
                            list.add(new CommandItem(8, activity.getString(R.string.move_to_bottom)));
                        }
                        if (index > 0) {
                            list.add(new CommandItem(9, activity.getString(R.string.move_up)));
                        }
                        if (index < data.size() - 1) {
                            list.add(new CommandItem(10, activity.getString(R.string.move_down)));
                        }
                    }
                }
            }
        } else {
            list.add(new CommandItem(2, activity.getString(R.string.sync_to_cloud_phras)));
            list.add(new CommandItem(3, activity.getString(R.string.sync_to_cloud_clipb)));
        }
    }

    @Override
    public String getPromptText() {
        return activity.getString(R.string.operation_menu_inte);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // Only the cases that end with break reach the warning check at the bottom; every case
        // that returns skips it.
        int warnRes = 0;
        switch (item.cmdStrId) {
            case 0:
            {

                // At 50 or more cached phrases the add is refused with a spoken warning and no
                // dialog opens.
                if (activity.cloudPhrases != null && activity.cloudPhrases.size() >= 50) {
                    warnRes = R.string.the_number_exceeds;
                } else {
                    InputDialog.openInput(mActivity,
                            activity.getString(R.string.please_enter_the_cl), null, null, InputType.TYPE_CLASS_TEXT,
                            InputDialog.DefaultValidator, content -> {
                                // The save passes -1 as the id. On success
                                // CloudPhraseAddItemCallback puts the new phrase at the head of
                                // cloudPhrases, persists it and goes back.
                                CloudAccount.saveClip(mActivity, CloudType.SENTENCE, -1, content,
                                        new CloudPhraseAddItemCallback(ClipboardItemMenuFragment.this));
                            });
                }
            }
                break;
            case 11:
            {
                InputDialog.openInput(mActivity,
                        activity.getString(R.string.please_enter_search), null, null, InputType.TYPE_CLASS_TEXT,
                        InputDialog.DefaultValidator, key -> {
                            // Punctuation is stripped from the key before matching, so "hi,
                            // there!" is searched as "hi there".
                            activity.searchClipboard(key.replaceAll("[\\p{Punct}]", ""));
                        });
            }
                return;
            case 1:
            {
                // Opens the editor with the bean's id, the shown tab and the current content; a
                // result with pos 1 is handled in onActivityResult below.
                ContentDetailEditor
                        .startFromClipboard(mActivity, bean.getId(),
                                activity.currentTab, bean.getContent(), 1);
            }
                return;
            case 2:
            case 3:
            {
                // Command 2 targets phrases (SENTENCE) and 3 targets the cloud clipboard (CLIP);
                // each target has its own 50-entry limit and its own warning string.
                CloudType type = item.cmdStrId == 2 ? CloudType.SENTENCE : CloudType.CLIP;
                if (type == CloudType.SENTENCE && activity.cloudPhrases != null && activity.cloudPhrases.size() >= 50) {
                    warnRes = R.string.the_number_exceeds;
                } else if (type == CloudType.CLIP && activity.cloudClips != null && activity.cloudClips.size() >= 50) {
                    warnRes = R.string.the_number_of_piece;
                } else {
                    // The content is saved as a new cloud item with id -1. CopyToCloudCallback
                    // adds the result to the head of the matching cached list, but only when that
                    // list is loaded.
                    CloudAccount.saveClip(mActivity, type, -1, bean.getContent(),
                            new CopyToCloudCallback(ClipboardItemMenuFragment.this, type));
                }
            }
                break;
            case 4:
            {
                // Delete has three paths. Tabs 1 and 2 delete on the server and update the cached
                // list in their callbacks, while tab 0 deletes the row directly from a local
                // content provider.
                if (activity.currentTab == 1) {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_del_cloud_phrase), activity.getString(R.string.delete),
                            confirmed -> {
                                if (confirmed) {
                                    CloudAccount.deleteClip(mActivity, bean.getId(),
                                            new CloudPhraseDeleteCallback(ClipboardItemMenuFragment.this, bean,
                                                    fromSource, sourceList));
                                }
                            });
                } else if (activity.currentTab == 2) {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_del_cloud_clipboard),
                            activity.getString(R.string.delete), confirmed -> {
                                if (confirmed) {
                                    CloudAccount.deleteClip(mActivity, bean.getId(),
                                            new CloudClipDeleteCallback(ClipboardItemMenuFragment.this, bean, fromSource,
                                                    sourceList));
                                }
                            });
                } else {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_you_wa_23), activity.getString(R.string.delete),
                            confirmed -> {
                                // The row is deleted from the provider the bean came from:
                                // zhiJianClipsUri when isZhiJianIme is set, otherwise
                                // inputMethodClipsUri. If no row is deleted, nothing is spoken and
                                // the menu stays open.
                                if (confirmed
                                        && activity.getContentResolver()
                                        .delete(bean.isZhiJianIme() ? activity.zhiJianClipsUri : activity.inputMethodClipsUri,
                                                "id=" + bean.getId(), null) > 0) {
                                    Fusion
                                            .syncForceTTS(activity.getString(R.string.deleted_successfull));
                                    // When the menu was opened from search results, the bean also
                                    // leaves that list. An emptied list calls
                                    // notifyBackToPreviousLevel with 2 before back() closes this
                                    // menu.
                                    if (fromSource) {
                                        sourceList.remove(bean);
                                        if (sourceList.isEmpty()) {
                                            mActivity.notifyBackToPreviousLevel(mActivity, 2);
                                        }
                                    }
                                    mActivity.back();
                                }
                            });
                }
                return;
            }
            case 5:
            {
                if (activity.currentTab == 1) {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_you_wa_24), activity.getString(R.string.empty),
                            confirmed -> {
                                if (confirmed) {
                                    CloudAccount.clearClips(mActivity, CloudType.SENTENCE,
                                            new CloudPhraseClearCallback(ClipboardItemMenuFragment.this));
                                }
                            });
                } else if (activity.currentTab == 2) {
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_you_wa_28), activity.getString(R.string.empty),
                            confirmed -> {
                                if (confirmed) {
                                    CloudAccount.clearClips(mActivity, CloudType.CLIP,
                                            new CloudClipClearCallback(ClipboardItemMenuFragment.this));
                                }
                            });
                } else {
                    // On tab 0, empty deletes every row (selection "1=1") from the provider chosen
                    // by this bean's isZhiJianIme flag.
                    ConfirmDialog.open(mActivity,
                            activity.getString(R.string.are_you_sure_clear_cloud_clipboard), activity.getString(R.string.empty),
                            confirmed -> {
                                if (confirmed
                                        && activity.getContentResolver()
                                        .delete(bean.isZhiJianIme() ? activity.zhiJianClipsUri : activity.inputMethodClipsUri,
                                                "1=1", null) > 0) {
                                    Fusion.syncForceTTS(
                                            activity.getString(R.string.empty_successfully_1));
                                    mActivity.back();
                                }
                            });
                }
            }
                return;
            case 6:
                activity.refreshFromServer();
                return;
            case 7:
            case 8:
            case 9:
            case 10:
                // The cached list is chosen here without a null check; the move commands are
                // offered only after fillListView found the bean in that same list.
                List items;
                if (activity.currentTab == 1) {
                    items = activity.cloudPhrases;
                } else {
                    items = activity.cloudClips;
                }
                // index is read before the bean is removed from the copy. Example: [a,b,c,d] with
                // the bean c at index 2. Removing it gives [a,b,d]; move up inserts at 1 giving
                // [a,c,b,d], and move down inserts at 3 giving [a,b,d,c].
                int index = items.indexOf(bean);
                // The reorder is built on a copy, so the cached list keeps its order until
                // CloudReorderCallback swaps in newlist after the server confirms.
                List newlist = new ArrayList(items);
                newlist.remove(bean);
                switch (item.cmdStrId) {
                    case 7:
                        newlist.add(0, bean);
                        break;
                    case 8:
                        newlist.add(bean);
                        break;
                    case 9:
                        newlist.add(index - 1, bean);
                        break;
                    case 10:
                        newlist.add(index + 1, bean);
                        break;
                }
                // Only the ids, in the new display order, are sent to the server.
                List<Integer> orders = new ArrayList<>();
                for (Object o : newlist) {
                    orders.add(((ClipboardBean) o).getId());
                }
                CloudAccount.orderClips(mActivity, orders,
                        new CloudReorderCallback(ClipboardItemMenuFragment.this, newlist));
                return;
        }
        // Only the limit checks set warnRes; a request that starts normally leaves it at 0, so
        // nothing is spoken here.
        if (warnRes != 0) {
            Fusion.syncTTS(activity.getString(warnRes));
        }
    }

    @Override
    public void onActivityResult(int pos, int ret, Intent data) {
        // ret -1 is Activity.RESULT_OK. The edited text replaces the bean's content in place,
        // which is why the cached lists are persisted. pendingBack makes the activity's onResume
        // call back() once to close this menu.
        if (pos == 1 && ret == -1) {
            String content = data.getStringExtra("ContentDetail");
            bean.setContent(content);
            activity.persistLists();
            activity.pendingBack = true;
        }
    }
}
