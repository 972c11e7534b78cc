/*
 * Screen that shows either the toast history or the content blacklist, chosen by a boolean extra
 * that launch sets and onCreate reads into toastRecords, which the inner pages also read. An empty
 * list makes the screen speak a message and close at once. The main page is BlackListFragment, and
 * a tapped row goes to showItemOptions. In blacklist mode that confirms an unblock directly. In
 * records mode it pushes a four-command page to block the content, block the app's toasts, delete
 * the record or clear all records. A custom gesture toggles multi-select on the current page, but
 * only when that page is a MultiSelectFragment.
 */
package com.elvator.phoneapp.notificationcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.gesture.GestureAction.TouchAction;
import com.elvator.common.gesture.GestureHost.TouchActionListener;
import com.elvator.common.view.ListItemView;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.bean.ToastNotifyBlackListItem;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import java.util.List;

public class ToastMsgBlackActivity extends CommonListActivity {
    /**
     * Set once in onCreate from the launch extra: true shows saved records, false shows the
     * blacklist.
     */
    boolean toastRecords = false;
    
    public static void launch(Activity activity, boolean toastRecords) {
        Intent intent = new Intent(activity, ToastMsgBlackActivity.class);
        // The key must match the one read in onCreate, which defaults to the blacklist when it is
        // absent.
        intent.putExtra("isToastRecords", toastRecords);
        activity.startActivity(intent);
    }

    final void showItemOptions(ToastNotifyBlackListItem item) {
        // Blacklist rows have only one action, so they go straight to an unblock confirmation
        // instead of a submenu.
        if (!toastRecords) {
            ConfirmDialog.open(this, getString(R.string.are_you_sure_unblack_content, item.getContent()),
                    confirmed -> {
                        if (confirmed) {
                            ToastMsgProvider.removeBlackById(item.getId());
                            Fusion.syncTTS(getString(R.string.undo_successfully));
                            // Closes the screen once the last blacklist entry has been removed.
                            if (ToastMsgProvider.isListEmpty(toastRecords)) {
                                back();
                            }
                        }
                    });
            return;
        }
        // Records mode pushes an options page, and back() returns from it to the main list.
        enter(new CommonListFragment(this) {

            @Override
            public void fillListView(List<ListItem> listItems) {
                // Labels are recomputed on every fill, so after refreshFragment each command names
                // the opposite of the current state; for example, once the content is blacked,
                // command 0 reads as unmask.
                listItems.add(new CommandItem(0, ToastMsgBlackActivity.this.getString(ToastMsgProvider.isBlacked(item.getContent()) ? R.string.unmask_toastcontent : R.string.mask_toastcontent)));
                listItems.add(new CommandItem(1, ToastMsgBlackActivity.this.getString(NotificationFilter.getInstance().isToastBlack(item.getPkgName()) ? R.string.unmask_from_app_toast : R.string.shield_from_app_toast, item.getApp())));
                listItems.add(new CommandItem(2, ToastMsgBlackActivity.this.getString(R.string.delete)));
                listItems.add(new CommandItem(3, ToastMsgBlackActivity.this.getString(R.string.empty)));
            }
            
            @Override
            public String getPromptText() {
                return ToastMsgBlackActivity.this.getString(R.string.bubble_history_oper);
            }

            @Override
            public void onCmdItemClicked(CommandItem item2) {
                // The ids 0 to 3 given to the CommandItems in fillListView come back here as
                // cmdStrId.
                switch (item2.cmdStrId) {
                case 0:
                    // Captured before the dialog opens, so the action taken and the spoken result
                    // both follow the state the user was shown.
                    final boolean isBlacked = ToastMsgProvider.isBlacked(item.getContent());
                    String confirmText = isBlacked ? ToastMsgBlackActivity.this.getString(R.string.are_you_sure_unblack_content, item.getContent())
                            : ToastMsgBlackActivity.this.getString(R.string.are_you_sure_black_content, item.getContent());
                    ConfirmDialog.open(mActivity, confirmText, confirmed -> {
                        if (confirmed) {
                            if (isBlacked) {
                                ToastMsgProvider.removeBlackByContent(item.getContent());
                            } else {
                                ToastMsgProvider.addBlack(item.getApp(), item.getContent());
                            }
                            Fusion.syncTTS(ToastMsgBlackActivity.this.getString(isBlacked ? R.string.unblacked : R.string.blacked));
                            refreshFragment();
                        }
                    });
                    break;

                case 1:
                    final NotificationFilter filter = NotificationFilter.getInstance();
                    boolean isBlacked2 = filter.isToastBlack(item.getPkgName());
                    confirmText = isBlacked2 ? ToastMsgBlackActivity.this.getString(R.string.are_you_sure_unblack_app_toast, item.getApp())
                            : ToastMsgBlackActivity.this.getString(R.string.are_you_sure_black_app_toast, item.getApp());

                    ConfirmDialog.open(mActivity, confirmText, confirmed -> {
                        if (confirmed) {
                            // App-level blocking is toggled through NotificationFilter by package
                            // name and is not stored in this provider's tables.
                            filter.toggleToastBlack(mActivity, item.getPkgName());
                            Fusion.syncTTS(ToastMsgBlackActivity.this.getString(isBlacked2 ? R.string.unblacked : R.string.blacked));
                            refreshFragment();
                        }
                    });
                    break;

                case 2:
                    ConfirmDialog.open(mActivity, ToastMsgBlackActivity.this.getString(R.string.are_you_sure_you_wa_18), confirmed -> {
                        if (confirmed) {
                            ToastMsgProvider.deleteRecordById(item.getId());
                            Fusion.syncForceTTS(ToastMsgBlackActivity.this.getString(R.string.deleted_successfull));
                            // The first back leaves the options page; the second also leaves the
                            // main list when no records remain.
                            mActivity.back();
                            if (ToastMsgProvider.isListEmpty(toastRecords)) {
                                mActivity.back();
                            }
                        }
                    });
                    break;

                case 3:
                    ConfirmDialog.open(mActivity, ToastMsgBlackActivity.this.getString(R.string.are_you_sure_you_wa_15), confirmed -> {
                        if (confirmed) {
                            ToastMsgProvider.clearRecords();
                            Fusion.syncForceTTS(ToastMsgBlackActivity.this.getString(R.string.empty_successfully_1));
                            // All records are gone, so back is called twice: out of the options
                            // page, then out of the main list.
                            mActivity.back();
                            mActivity.back();
                        }
                    });
                    break;
                }
            }
        });
    }
    
    /**
     * Base for pages with multi-select. It is non-static so it can read toastRecords. While
     * multiMode is true, index 0 of the model is reserved for a header command that is either
     * selectAllItem or quitSelectAllItem.
     */
    abstract class MultiSelectFragment extends CommonListFragment {
        protected boolean multiMode = false;
        
        public MultiSelectFragment(CommonListActivity activity) {
            super(activity);
        }

        /**
         * Field initializers run after the super constructor returns, so they see mActivity as
         * that constructor left it. The command's id is the string resource id, and
         * onCmdItemClicked matches it by identity.
         */
        protected final CommandItem selectAllItem = new CommandItem(R.string.select_all, mActivity.getString(R.string.select_all)) {
            @Override
            public boolean isInMultiMode() { return true; }

            @Override
            public boolean isLongClickable() { return true; }

            @Override
            public boolean isMultiSelectable() { return true; }
        };

        protected final CommandItem quitSelectAllItem = new CommandItem(R.string.quit_select_all, mActivity.getString(R.string.quit_select_all)) {
            @Override
            public boolean isInMultiMode() { return true; }

            @Override
            public boolean isLongClickable() { return true; }

            @Override
            public boolean isMultiSelectable() { return true; }
        };

        public void toggleMultiMode() {
            // Multi-select is only offered for the blacklist, which is why the bulk action in
            // BlackListFragment removes blacklist entries.
            if (toastRecords) return;
            multiMode = !multiMode;
            List<ListItem> list = getListModel();
            // Clears every check, so both entering and leaving multi-select start with nothing
            // selected.
            for (final ListItem item : list) {
                ((ListItemView) item).setSelected(false);
                ((ListItemView) item).setSelectable(multiMode);
            }
            if (multiMode) {
                list.add(0, selectAllItem);
            } else {
                // Leaving drops index 0, which relies on a header command having been inserted
                // when the mode was entered.
                list.remove(0);
            }
            SpeakServiceForApp.speakNow(multiMode ? ToastMsgBlackActivity.this.getString(com.elvator.support.R.string.switch_to_multi_sel) : ToastMsgBlackActivity.this.getString(com.elvator.support.R.string.exit_multi_select_m));
            refreshModel();
        }        

        @Override
        public void onCmdItemClicked(CommandItem cmdItem) {
            // Identity comparison against the two header objects. The header slot is swapped so it
            // always offers the opposite action to the one just taken.
            if (cmdItem == selectAllItem) {
                selectAll(true);
                getListModel().set(0, quitSelectAllItem);
            } else if (cmdItem == quitSelectAllItem) {
                selectAll(false);
                getListModel().set(0, selectAllItem);
            }
            refreshModel();
        }

        protected void selectAll(boolean selected) {
            List<ListItem> items = getListModel();
            // Skips index 0, which holds the header command.
            for (int i = 1; i < items.size(); i ++) {
                ((ListItemView) items.get(i)).setSelected(selected);
            }
        }
    }
    
    private void showMainList() {
        enter(new BlackListFragment(this, this));
    }

    private void toggleCurrentMultiMode() {
        CommonListLevel level = getCurrentLevel();
        // Only pages that support multi-select react; on the options page the gesture does
        // nothing.
        if (level != null && level.getCurrentPage() instanceof MultiSelectFragment) {
            ((MultiSelectFragment) level.getCurrentPage()).toggleMultiMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastRecords = getIntent().getBooleanExtra("isToastRecords", false);
        // Checked before any page is built, so an empty history or blacklist never shows an empty
        // screen.
        if (ToastMsgProvider.isListEmpty(toastRecords)) {
            SpeakServiceForApp.speakNowToEnd(getString(R.string.bubble_message_list));
            ToastMsgBlackActivity.this.finish();
            return;
        }
        mListView.setGesturesEnabled(true, 1300);
        // gesture 23 toggles multi-select on the current page
        mListView.setTouchActionListener(23, new TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent e, TouchAction gestureAction) {
                toggleCurrentMultiMode();
            }});
        // The main page is entered last, after the gesture listener is in place.
        showMainList();
    }
}
