/*
 * Shows active status bar notifications and due schedules as spoken list pages. mainPage merges
 * due schedules with notifications from DMNotificationListenerService and folds every app with
 * three or more notifications into a NotificationGroupItem. expandedPage lists one group, and
 * NotificationActionFragment offers actions on a single notification. listenerService and
 * selectedGroup are shared between pages, and expandedPage reads selectedGroup, so
 * openNotificationGroup sets it before entering. The activity is the service's listener while
 * resumed. Each notification event schedules a debounced refresh as handler message 1, and message
 * 2 re-notifies the adapter every 15 seconds.
 */
package com.elvator.phoneapp.notificationcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.schedule.ScheduleItem;
import com.elvator.phoneapp.schedule.ScheduleGroupItem;
import com.elvator.phoneapp.schedule.ScheduleStore;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NotificationCenterActivity extends CommonListActivity implements DMNotificationListenerService.NotificationListener {

    /**
     * This flag is static, so only the first main page prompt in the process gets the longer text,
     * even across new activity instances.
     */
    private static boolean firstPrompt = true;

    DMNotificationListenerService listenerService;
    private NotificationGroupItem selectedGroup;

    private final NotificationHandler handler = new NotificationHandler(this);

    /**
     * The handler holds the activity through WeakReferenceHandler, and handleMessage receives it
     * as a parameter. Message 1 refreshes the current page, and message 2 is a repeating adapter
     * refresh.
     */
    private static class NotificationHandler extends WeakReferenceHandler<NotificationCenterActivity> {

        public NotificationHandler(NotificationCenterActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, NotificationCenterActivity activity) {
            if(msg.what == 1) {
                activity.refreshCurrentPage();
            } else if(msg.what == 2) {
                // Pending ticks are removed before rescheduling, so at most one is queued even if
                // onResume also sent one.
                removeMessages(2);
                activity.mListAdapter.notifyDataSetChanged();
                sendEmptyMessageDelayed(2, 15000);
            }
        }
    }

    private CommonListFragment mainPage = new CommonListFragment(this) {

        @Override
        public void fillListView(List<ListItem> model) {
            // More than two due schedules collapse into one ScheduleGroupItem built from the
            // first. One or two are listed directly. For example, 3 due schedules give one group
            // row, and 2 give two rows.
            List<ScheduleItem> scheduleItems = ScheduleStore.queryDueSchedules(mActivity);
            int pendingCount = scheduleItems == null ? 0 : scheduleItems.size();
            if (pendingCount > 2) {
                model.add(new ScheduleGroupItem(scheduleItems.get(0)));
            } else if (pendingCount > 0){
                model.addAll(scheduleItems);
            }

            // The listener service is fetched and hooked only when it is connected. Otherwise the
            // page shows schedules alone.
            if(DMNotificationListenerService.isConnected()) {
                listenerService = DMNotificationListenerService.getInstance();
                listenerService.setListener(NotificationCenterActivity.this);
                StatusBarNotification[] notificationArray = listenerService.getActiveNotifications();
                Map<String, Integer> appNotificationCounts = new HashMap<String, Integer>();
                List<String> applicationDuplicateList = new ArrayList<String>();

                for(StatusBarNotification statusBarNotification : notificationArray) {
                    String packageName = statusBarNotification.getPackageName();
                    // This app's own notifications are left out.
                    if(TextUtils.equals(packageName, mActivity.getPackageName())) {
                        continue;
                    }
                    StatusBarNotificationItem item = new StatusBarNotificationItem(mActivity, statusBarNotification);
                    if(item.isValid()) {
                        // Valid items are counted per package, and packages are recorded in
                        // first-seen order for the grouping pass below.
                        Integer count = appNotificationCounts.get(packageName);
                        appNotificationCounts.put(packageName, count == null ? 1 : count + 1);

                        if(!applicationDuplicateList.contains(packageName))
                            applicationDuplicateList.add(packageName);

                        model.add(item);
                    }
                }

                // Apps with three or more notifications are collapsed into one group item
                for(String packageName : applicationDuplicateList) {
                    // Every package in the list was counted above, so the unboxing lookup never
                    // meets null.
                    if(appNotificationCounts.get(packageName) >= 3) {
                        List<StatusBarNotificationItem> itemList = new ArrayList<StatusBarNotificationItem>();

                        // firstIndex ends up as the position of the first notification item of any
                        // package, taken before removal, and the group is inserted there. For
                        // example, [schedule, A, B, A, A] with A counted 3 gives firstIndex 1.
                        // Removing the A items leaves [schedule, B], and inserting gives
                        // [schedule, groupA, B].
                        int firstIndex = -1;
                        
                        for(Iterator<ListItem> iterator = model.iterator(); iterator.hasNext();) {
                            ListItem listItem = iterator.next();
                            if(listItem instanceof StatusBarNotificationItem) {
                                StatusBarNotificationItem item = (StatusBarNotificationItem) listItem;
                                if(firstIndex == -1) {
                                    firstIndex = model.indexOf(item);
                                }
                                if(TextUtils.equals(packageName, item.getPackageName())) {
                                    iterator.remove();
                                    itemList.add(item);

                                    item.updateSpeakTitle();
                                }
                            }
                        }
                        model.add(firstIndex, new NotificationGroupItem(packageName, itemList));
                    }
                }
            }
        }

        @Override
        public String getPromptText() {
            if(firstPrompt) {
                firstPrompt = false;
                return getString(R.string.in_the_notification);
            }

            return getString(R.string.notification_center_w);
        }

        @Override
        public void onDataItemClicked(ListItem listItem) {
            // Once the user opens an item, refreshCurrentPage stops speaking the empty hint when
            // the list empties.
            speakEmptyHint = false;
            if (listItem instanceof  ScheduleGroupItem) {
                openScheduleGroup((ScheduleGroupItem)listItem);
            } else if (listItem instanceof ScheduleItem) {
                openScheduleEditor((ScheduleItem)listItem);
            }
        }

        private void openScheduleGroup(ScheduleGroupItem groupItem) {
            enter(new CommonListFragment(mActivity) {
                @Override
                public void fillListView(List<ListItem> model) {
                    List<ScheduleItem> scheduleItems = ScheduleStore.queryDueSchedules(mActivity);
                    if (scheduleItems != null) {
                        model.addAll(scheduleItems);
                    }
                    // Once no due schedule remains, back() is posted 50 ms later rather than
                    // called during the fill, so the fill finishes first.
                    if (scheduleItems == null || scheduleItems.isEmpty()) {
                        // Leave this list once no schedule is left
                        NotificationCenterActivity.this.handler.postDelayed(() -> NotificationCenterActivity.this.back(), 50);
                    }
                }

                @Override
                public String getPromptText() {
                    return getString(R.string.schedule_reminder_l);
                }

                @Override
                public void onDataItemClicked(ListItem listItem) {
                    ScheduleItem scheduleItem = (ScheduleItem)listItem;
                    openScheduleEditor(scheduleItem);
                }
            });
        }

        private void openScheduleEditor(ScheduleItem scheduleItem) {
            Intent intent = new Intent();
            // The schedule editor is started by explicit package and class name, with the schedule
            // id as the extra.
            intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.clock.TimeSchedulesActivity");
            intent.putExtra("id", scheduleItem.getId());
            NotificationCenterActivity.this.startActivity(intent);
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            speakEmptyHint = false;
            if(item instanceof NotificationGroupItem) {
                openNotificationGroup((NotificationGroupItem) item);
            } else if(item instanceof StatusBarNotificationItem) {
                ((StatusBarNotificationItem)item).performClick(NotificationCenterActivity.this);
            }
        }

        @Override
        public void onRightFling() {
            // A right fling opens the deeper view for the selected row. A notification gets the
            // action menu, a notification group its expanded page, a schedule group its list, and
            // a schedule the editor. With nothing selected, a hint is spoken.
            ListItem item = mListView.getSelectedListItem();

            if(item != null) {
                if(item instanceof StatusBarNotificationItem) {
                    StatusBarNotificationItem notificationItem = (StatusBarNotificationItem)item;
                    openNotificationActions(notificationItem);
                } else if(item instanceof NotificationGroupItem) {
                    openNotificationGroup((NotificationGroupItem)item);
                } else if(item instanceof ScheduleGroupItem) {
                    openScheduleGroup((ScheduleGroupItem)item);
                } else if(item instanceof ScheduleItem) {
                    openScheduleEditor((ScheduleItem) item);
                }
            } else {
                SpeakServiceForApp.speakNow(getString(com.elvator.support.R.string.no_selected_items));
            }
        }
    };

    private void openNotificationActions(
            StatusBarNotificationItem notificationItem) {
        enter(new NotificationActionFragment(this, this, notificationItem));
    }

    private CommonListFragment expandedPage = new CommonListFragment(this) {

        @Override
        public void fillListView(List<ListItem> model) {
            // The group's rows are rebuilt from the live active notifications filtered by
            // selectedGroup's package, not from the items stored in the group, so cancelled
            // notifications drop out.
            for(StatusBarNotification statusBarNotification : listenerService.getActiveNotifications()) {
                if(TextUtils.equals(statusBarNotification.getPackageName(), selectedGroup.getPackageName())) {
                    StatusBarNotificationItem item = new StatusBarNotificationItem(mActivity, statusBarNotification);
                    if(item.isValid()) {
                        item.updateSpeakTitle();
                        model.add(item);
                    }
                }
            }
            // Sorting uses the natural ordering of the list items.
            Collections.sort(model);
        }

        @Override
        public String getPromptText() {
            return getString(R.string.expanded);
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            ((StatusBarNotificationItem)item).performClick(NotificationCenterActivity.this);
        }
        
        @Override
        public void onRightFling() {
            ListItem item = mListView.getSelectedListItem();

            if(item != null) {
                if(item instanceof StatusBarNotificationItem) {
                    StatusBarNotificationItem notificationItem = (StatusBarNotificationItem)item;
                    openNotificationActions(notificationItem);
                }
            } else {
                SpeakServiceForApp.speakNow(getString(com.elvator.support.R.string.no_selected_items));
            }
        }
    };

    private void openNotificationGroup(NotificationGroupItem item) {
        // selectedGroup must be set before entering, because expandedPage's fill reads it.
        selectedGroup = item;
        enter(expandedPage);
    }

    private void showMainPage() {
        enter(mainPage);
    }

    private void refreshCurrentPage() {
        CommonListLevel level = getCurrentLevel();
        if(level != null) {
            CommonListFragment currentPage = level.getCurrentPage();
            // Only the two notification pages are refreshed. Other pages, such as the action menu,
            // are left alone.
            if(currentPage == mainPage || currentPage == expandedPage) {
                currentPage.doSomethingWithItemList();
                // If the refreshed page has no items, it is popped, and the empty hint is spoken
                // only while speakEmptyHint is still true.
                if(getListItems().isEmpty()) {
                    back();
                    if (speakEmptyHint) {
                        Fusion.syncForceTTS(getString(R.string.notification_center_empty));
                    }
                } else {
                    currentPage.refreshModel();
                }
            }
        }
    }

    @Override
    public void onNotification(StatusBarNotification sbn) {
        // Each event cancels the pending refresh and schedules a new one, so a burst of
        // notifications yields a single refresh 500 ms after the last one.
        handler.removeMessages(1);
        // 500ms内没有响应，刷新
        handler.sendEmptyMessageDelayed(1, 500);
    }

    public void postDelayedTask(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is enabled before the main page is shown, because the main page queries the
        // service only when it is connected.
        CallAnswerHelper.instance.enableNotificationListener();
        
        // 进入主页面
        showMainPage();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(2);

        if(listenerService != null) {
            listenerService.setListener(null);
        }
        super.onDestroy();
    }


    /**
     * 退格键快捷方式
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // A delete key press shorter than 1000 ms between down and up acts as a right
                // fling on the current page. super.onKeyUp still runs afterwards.
                if (event.getEventTime() - event.getDownTime() < 1000) {
                    CommonListLevel level = getCurrentLevel();
                    if(level != null) {
                        level.getCurrentPage().onRightFling();
                    }
                }
                break;
            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the pending refresh is dropped and the listener is detached, so no page
        // refresh runs in the background. onResume refreshes once and then reattaches.
        if(listenerService != null) {
            handler.removeMessages(1);
            listenerService.setListener(null);
        }
        handler.removeMessages(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(listenerService != null) {
                refreshCurrentPage();
                listenerService.setListener(this);
            }
            // The 15-second adapter tick starts again on each resume. Any exception during resume
            // finishes the activity.
            handler.sendEmptyMessageDelayed(2, 15000);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Starts true and is cleared by the main page's item clicks. It gates the spoken empty hint in
     * refreshCurrentPage.
     */
    private boolean speakEmptyHint = true;
}
