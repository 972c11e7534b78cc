/*
 * Hosts the list of apps blocked from either notification reports or bubble announcements; an
 * intent flag chooses which. onCreate() picks the matching map from NotificationFilter, and
 * AppNotifyBlackListPage reads it through the blackListMap field to build its rows. An empty map
 * is announced by speech and closes the activity before any page is entered.
 */
package com.elvator.phoneapp.notificationcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.phoneapp.MultiSelectListFragment;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListLevel;

import java.util.Map;

public class AppNotifyBlackActivity extends CommonListActivity {

    /**
     * Maps package name to app label. AppNotifyBlackListPage reads it only in fillListView().
     */
    Map<String, String> blackListMap;
    boolean isNotificationMode = true;//通知中心，否则为气泡设置

    /**
     * The caller chooses the mode, and the flag travels as the "notification_blacks" extra.
     */
    public static void launch(Activity context, boolean isNotificationMode) {
        Intent intent = new Intent(context, AppNotifyBlackActivity.class);
        intent.putExtra("notification_blacks", isNotificationMode);
        context.startActivity(intent);
    }

    private void enterListPage() {
        AppNotifyBlackListPage listPage = new AppNotifyBlackListPage(this, this);
        enter(listPage);
    }

    /**
     * Runs from the touch gesture. Only a current page that is a MultiSelectListFragment is
     * toggled; any other page is left alone.
     */
    private void refreshCurrentPage() {
        CommonListLevel currentLevel = getCurrentLevel();
        if (currentLevel != null && currentLevel.getCurrentPage() instanceof MultiSelectListFragment) {
            ((MultiSelectListFragment) currentLevel.getCurrentPage()).toggleMultiSelect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to notification mode.
        isNotificationMode = getIntent().getBooleanExtra("notification_blacks", true);
        blackListMap = isNotificationMode ? NotificationFilter.getInstance().getAppBlackList() : NotificationFilter.getInstance().getToastBlackList();

        if (blackListMap.isEmpty()) {
            SpeakServiceForApp.speakNowToEnd(getString(R.string.the_mask_list_is_em));
            finish();
            return;
        }

        mListView.setGesturesEnabled(true, 1300);
        // Touch action 23 switches the current page in or out of multi-select mode.
        mListView.setTouchActionListener(23, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                refreshCurrentPage();
            }
        });

        enterListPage();
    }
}
