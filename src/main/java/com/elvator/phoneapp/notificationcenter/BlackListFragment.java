/*
 * Main list page of the toast screen. It fills rows from either the saved toast records or the
 * content blacklist, depending on the activity's toastRecords flag. A tap toggles a row's check
 * mark in multi-select mode; otherwise it hands the row to the activity's item options. A right
 * fling in multi-select mode asks to unblock every checked row, then either prunes the list or
 * leaves the screen when nothing remains. Multi-select state and its header row come from the
 * outer MultiSelectFragment.
 */
package com.elvator.phoneapp.notificationcenter;

import android.database.Cursor;

import com.elvator.common.ListItem;
import com.elvator.common.view.ListItemView;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.bean.ToastNotifyBlackListItem;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.List;

class BlackListFragment extends ToastMsgBlackActivity.MultiSelectFragment {
    final ToastMsgBlackActivity activity;

    BlackListFragment(ToastMsgBlackActivity _activity, CommonListActivity activity) {
        // MultiSelectFragment is a non-static inner class, so its constructor must be qualified
        // with the outer activity instance. The second argument is the same activity, passed on as
        // the list host.
        _activity.super(activity);
        this.activity = _activity;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // A refill rebuilds the rows without the select-all header, so multi-select mode is reset
        // to match.
        multiMode = false;
        Cursor cursor;
        if (activity.toastRecords) cursor = ToastMsgProvider.queryRecords(); else cursor = ToastMsgProvider.queryBlacks();
        while (cursor.moveToNext()) {
            // With a null projection, column indexes follow the create-table order: 0 id, 1
            // content, 2 app, and for records also 3 pkg and 4 cdate.
            int id = cursor.getInt(0);
            String content = cursor.getString(1);
            String app = cursor.getString(2);

            String pkg = null;
            long cdate = -1L;

            // Blacklist rows keep pkg null and cdate -1, because that table has no such columns.
            if (activity.toastRecords) {
                pkg = cursor.getString(3);
                cdate = cursor.getLong(4);
            }

            listItems.add(new ToastNotifyBlackListItem(id, app, pkg, content, cdate));
        }
        cursor.close();
    }
    
    @Override
    public String getPromptText() {
        return activity.toastRecords ? activity.getString(R.string.bubble_history_list) : activity.getString(R.string.bubble_mask_list_in);
    }

    @Override
    public void onDataItemClicked(ListItem listItem) {
        super.onDataItemClicked(listItem);
        final ToastNotifyBlackListItem item = (ToastNotifyBlackListItem) listItem;
        if (multiMode) {
            boolean isSelected = item.isSelected();
            item.setSelected(!isSelected);
            // Unchecking any row means not everything is selected, so the header goes back to
            // select all even if it was showing quit select all.
            if (isSelected) {
                getListModel().set(0, selectAllItem);
            }
            SpeakServiceForApp.speakNow(isSelected ? activity.getString(com.elvator.support.R.string.uncheck) : activity.getString(R.string.selected));
            refreshModel();
        } else {
            activity.showItemOptions(item);
        }
    }
    
    @Override
    public void onRightFling() {
        if (multiMode) {
            final List<ToastNotifyBlackListItem> items = new ArrayList<>();
            List<ListItem> listdata = getListModel();
            // Starts at 1 because index 0 holds the select-all header while multi-select is on.
            for (int i = 1; i < listdata.size(); i ++) {
                ListItemView listItem = (ListItemView) listdata.get(i);
                if (!listItem.isSelected()) continue;
                if (listItem instanceof ToastNotifyBlackListItem) {
                    items.add((ToastNotifyBlackListItem) listItem);
                }
            }
            if (items.size() > 0) {
                ConfirmDialog.open(mActivity, activity.getString(R.string.are_you_sure_unblack_contents, items.size()),
                        confirmed -> {
                            if (confirmed) {
                                for (ToastNotifyBlackListItem item : items) {
                                    // Deleting blacklist entries fits here because toggleMultiMode
                                    // returns early in records mode, so multiMode can only be true
                                    // for the blacklist.
                                    ToastMsgProvider.removeBlackById(item.getId());
                                }
                                // If the last entry was removed the screen closes; otherwise only
                                // the removed rows are dropped from the current model.
                                if (ToastMsgProvider.isListEmpty(activity.toastRecords)) {
                                    mActivity.back();
                                } else {
                                    getListModel().removeAll(items);
                                    refreshModel();
                                }
                            }
                        });
            } else {
                SpeakServiceForApp.speakNow(activity.getString(R.string.no_items_selected));
            }
        }
    }
}
