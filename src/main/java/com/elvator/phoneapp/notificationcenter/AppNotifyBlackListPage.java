/*
 * Lists blocked apps and lets the user unblock them one at a time by tapping, or in bulk by
 * selecting rows in multi-select mode and flinging right. Before unblocking it checks whether the
 * related announcement feature is off. If it is off, the app is unblocked without asking and a
 * dialog leads to a mode picker. Otherwise the user must confirm first. Unblocking calls
 * NotificationFilter's toggle methods and then removes the row, and the activity backs out once no
 * app rows remain. In multi-select mode row 0 holds the select-all command, and the index and size
 * checks below account for it.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.MultiSelectListFragment;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.bean.AppNotifyBlackListItem;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class AppNotifyBlackListPage extends MultiSelectListFragment {

    /**
     * Source of the mode flag and the blocked-app map.
     */
    final AppNotifyBlackActivity blackActivity;

    AppNotifyBlackListPage(AppNotifyBlackActivity blackActivity, CommonListActivity context) {
        super(context);
        this.blackActivity = blackActivity;
    }

    @Override
    public void fillListView(List<ListItem> itemList) {
        // Rebuilding the list always leaves multi-select mode.
        allSelected = false;
        List<AppNotifyBlackItem> resultList = new ArrayList<>();
        for (Map.Entry<String, String> entry : blackActivity.blackListMap.entrySet()) {
            String pkgName = entry.getKey();
            String appLabel = entry.getValue();

            AppNotifyBlackItem item = new AppNotifyBlackItem(this, pkgName, appLabel);
            resultList.add(item);
        }
        // An empty map leaves the page at once instead of showing an empty list.
        if (resultList.isEmpty()) {
            mActivity.back();
        } else {
            // Ordered by AppNotifyBlackItem's natural ordering before the rows are added.
            Collections.sort(resultList);
            itemList.addAll(resultList);
        }
    }

    @Override
    public String getPromptText() {
        return blackActivity.isNotificationMode ? blackActivity.getString(R.string.notification_mask_w) : blackActivity.getString(R.string.bubble_mask_list_in);
    }

    @Override
    public void onDataItemClicked(ListItem item) {
        super.onDataItemClicked(item);
        final AppNotifyBlackListItem appNotifyBlackItem = (AppNotifyBlackListItem) item;

        // In multi-select mode a tap only flips the row's selection, announces the new state and
        // redraws.
        if (allSelected) {
            boolean isSelected = appNotifyBlackItem.isSelected();

            appNotifyBlackItem.setSelected(!isSelected);

            // Deselecting any row resets row 0 to selectAllCommand.
            if (isSelected) {
                this.getListModel().set(0, selectAllCommand);
            }

            SpeakServiceForApp.speakNow(blackActivity.getString(isSelected ? com.elvator.support.R.string.uncheck : R.string.selected));

            refreshModel();
        } else {

            // notification info reporting is off, or toast mode 2 (closed)
            boolean needToEnable = blackActivity.isNotificationMode
                    ? !ConfigManager.getInstance().getBoolean("AllowReportNotificationInfo", false)
                    : ConfigManager.getInstance().getInt("toast_notify_mode", 0) == 2;

            // The feature is off, so the app is unblocked at once without confirmation, and the
            // dialog's listener then decides whether to open the mode picker.
            if (needToEnable) {
                if (blackActivity.isNotificationMode) {
                    NotificationFilter.getInstance().toggleAppBlack(mActivity, appNotifyBlackItem.getPkgName());
                } else {
                    NotificationFilter.getInstance().toggleToastBlack(mActivity, appNotifyBlackItem.getPkgName());
                }
                getListModel().remove(item);
                if (blackActivity.isNotificationMode) {
                    ConfirmDialog.open(mActivity, blackActivity.getString(R.string.you_need_to_enable), new NotifyInfoDialogListener(this));
                } else {
                    ConfirmDialog.open(mActivity, blackActivity.getString(R.string.you_need_to_turn_on), new ToastDialogListener(this));
                }
                return;
            }

            String ask = blackActivity.isNotificationMode
                    ? blackActivity.getString(R.string.are_you_sure_unblack_app_notification, appNotifyBlackItem.getAppLabel())
                    : blackActivity.getString(R.string.are_you_sure_unblack_app_toast, appNotifyBlackItem.getAppLabel());

            // On confirmation: unblock, announce, remove the row, then back out if the list is now
            // empty, otherwise redraw.
            ConfirmDialog.open(mActivity, ask, result -> {
                if (result) {
                    if (blackActivity.isNotificationMode) {
                        NotificationFilter.getInstance().toggleAppBlack(mActivity, appNotifyBlackItem.getPkgName());
                    } else {
                        NotificationFilter.getInstance().toggleToastBlack(mActivity, appNotifyBlackItem.getPkgName());
                    }

                    SpeakServiceForApp.speakNow(blackActivity.getString(R.string.undo_successfully));

                    getListModel().remove(item);

                    if (getListModel().isEmpty()) {
                        mActivity.back();
                    } else {
                        refreshModel();
                    }
                }
            });

        }
    }

    /**
     * Bulk unblock; it does nothing outside multi-select mode.
     */
    @Override
    public void onRightFling() {
        if (allSelected) {
            // The selection is copied here, so the confirmation callback acts on the rows that
            // were selected at fling time.
            final List<AppNotifyBlackListItem> selectedList = new ArrayList<>();
            List<ListItem> list = this.getListModel();
            // Starts at 1 to skip the command row at index 0. The instanceof check also skips any
            // non-app row.
            for (int i = 1; i < list.size(); i++) {
                ListItem listItem = list.get(i);
                if (listItem.isSelected() && listItem instanceof AppNotifyBlackListItem) {
                    selectedList.add((AppNotifyBlackListItem) listItem);
                }
            }
            if (selectedList.size() > 0) {

                boolean needToEnable = blackActivity.isNotificationMode
                        ? !ConfigManager.getInstance().getBoolean("AllowReportNotificationInfo", false)
                        : ConfigManager.getInstance().getInt("toast_notify_mode", 0) == 2;

                if (needToEnable) {
                    for (final AppNotifyBlackListItem appNotifyBlackItem : selectedList) {
                        if (blackActivity.isNotificationMode) {
                            NotificationFilter.getInstance().toggleAppBlack(mActivity, appNotifyBlackItem.getPkgName());
                        } else {
                            NotificationFilter.getInstance().toggleToastBlack(mActivity, appNotifyBlackItem.getPkgName());
                        }
                        getListModel().remove(appNotifyBlackItem);
                    }
                    // Size 1 means only the command row is left. For example, three rows with both
                    // apps selected drop to one, and the page backs out.
                    if (getListModel().size() <= 1) {
                        mActivity.back();
                    }
                    if (blackActivity.isNotificationMode) {
                        // The multi-select listeners lead to the Multi variants of the mode
                        // pickers.
                        ConfirmDialog.open(mActivity, blackActivity.getString(R.string.you_need_to_enable), new NotifyModeResultListener(this));
                    } else {
                        ConfirmDialog.open(mActivity, blackActivity.getString(R.string.you_need_to_turn_on), new ToastModeResultListener(this));
                    }
                    return;
                }

                String str = blackActivity.isNotificationMode
                        ? blackActivity.getString(R.string.are_you_sure_notification_unblack_apps, selectedList.size())
                        : blackActivity.getString(R.string.are_you_sure_toast_unblack_apps, selectedList.size());

                ConfirmDialog.open(mActivity, str, result -> {
                    if (result) {
                        for (final AppNotifyBlackListItem appNotifyBlackItem : selectedList) {
                            if (blackActivity.isNotificationMode) {
                                NotificationFilter.getInstance().toggleAppBlack(mActivity, appNotifyBlackItem.getPkgName());
                            } else {
                                NotificationFilter.getInstance().toggleToastBlack(mActivity, appNotifyBlackItem.getPkgName());

                            }
                            getListModel().remove(appNotifyBlackItem);
                        }

                        // Same rule as above: at most the command row left means no apps remain,
                        // so go back instead of redrawing.
                        if (getListModel().size() <= 1) {
                            mActivity.back();
                        } else {
                            refreshModel();
                        }
                    }
                });
            } else {
                SpeakServiceForApp.speakNow(blackActivity.getString(R.string.no_items_selected));
            }
        }
    }
}
