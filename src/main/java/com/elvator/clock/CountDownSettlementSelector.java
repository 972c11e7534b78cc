/*
 * Opens a chooser for the settlement category of a finished countdown, using JSON settings stored
 * under a config key. launchIfMultiple keeps only the categories whose minutes match the countdown
 * level and opens this screen only when more than one is left, while launchWithoutCategories opens
 * it with no list, so a yes/no dialog is shown instead. applyIntent handles the intent from
 * onCreate and from onNewIntent alike. Picking a category calls settleWith, which writes it to the
 * stored record for the same start time and minutes. A static activeInstance, set in onCreate and
 * cleared in onDestroy, lets finishActive close the screen from elsewhere.
 */
package com.elvator.clock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.clock.bean.CountdownSettlementInfo;
import com.elvator.clock.bean.SettlementCateEntity;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.Iterator;
import java.util.List;

public class CountDownSettlementSelector extends CommonListActivity {

    private long countdownStartTime;
    private int minutes;
    List<SettlementCateEntity> settlementCates;

    /**
     * Example: categories with countdownMinutes 30, 30 and 60 and level 30 leave two entries, so
     * the screen opens; level 60 leaves one and nothing opens. The filter removes items from the
     * parsed list in place.
     */
    public static void launchIfMultiple(Context context, long timestamp, int level) {
        String countdownSettlementInfoStr = Config.getInstance().GString("DMFinancial_CountdownSettlementInfo", null);
        if (TextUtils.isEmpty(countdownSettlementInfoStr))
            return;

        CountdownSettlementInfo countdownSettlementInfo = JSON.parseObject(countdownSettlementInfoStr, CountdownSettlementInfo.class);
        if (!countdownSettlementInfo.isEnable())
            return;

        List<SettlementCateEntity> settlementCates = countdownSettlementInfo.getSettlementCateEntities();
        if (Fusion.isEmpty(settlementCates))
            return;

        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        Iterator<SettlementCateEntity> iterator = settlementCates.iterator();
        while (iterator.hasNext()) {
            SettlementCateEntity settlementCateEntity = iterator.next();
            if (settlementCateEntity.countdownMinutes != level) {
                iterator.remove();
            }
        }

        // Zero or one matching category opens nothing, so the caller gets no chooser.
        if (settlementCates.size() <= 1)
            return;

        Intent intent = new Intent(context, CountDownSettlementSelector.class);
        intent.putExtra("countdown_starttime", timestamp);
        intent.putExtra("minutes", level);
        // The key is read back under this exact spelling in applyIntent, so both places must stay
        // the same.
        intent.putExtra("setllementcates", JSON.toJSONString(settlementCates));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // A non-Activity context is sent through a PendingIntent first; if send throws, control
        // falls through to startActivity with FLAG_ACTIVITY_NEW_TASK already set.
        if (!(context instanceof Activity)) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                contentIntent.send();
                return;
            } catch (Exception e) {
                // do nothing
            }
        }

        context.startActivity(intent);
    }

    /**
     * Requires only that the settings exist and are enabled; the categories are not checked, and
     * because no "setllementcates" extra is added, applyIntent shows the confirm dialog.
     */
    public static void launchWithoutCategories(Context context, long timestamp, int level) {
        String countdownSettlementInfoStr = Config.getInstance().GString("DMFinancial_CountdownSettlementInfo", null);
        if (TextUtils.isEmpty(countdownSettlementInfoStr))
            return;

        CountdownSettlementInfo countdownSettlementInfo = JSON.parseObject(countdownSettlementInfoStr, CountdownSettlementInfo.class);
        if (!countdownSettlementInfo.isEnable())
            return;

        Intent intent = new Intent(context, CountDownSettlementSelector.class);
        intent.putExtra("countdown_starttime", timestamp);
        intent.putExtra("minutes", level);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (!(context instanceof Activity)) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                contentIntent.send();
                return;
            } catch (Exception e) {
                // do nothing
            }
        }

        context.startActivity(intent);
    }

    /**
     * Holds at most one screen; a later onCreate overwrites it, and onDestroy clears it even if a
     * newer instance set it.
     */
    private static CountDownSettlementSelector activeInstance = null;

    public static void finishActive() {
        if (activeInstance != null) {
            activeInstance.finish();
        }
    }


    /**
     * Dismisses any open dialog first, so a new intent arriving through onNewIntent does not leave
     * the old question on screen.
     */
    private void applyIntent(Intent intent) {
        ifPlayEnterStringOnResume = false;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        this.countdownStartTime = intent.getLongExtra("countdown_starttime", 0);
        this.minutes = intent.getIntExtra("minutes", 0);

        if (intent.hasExtra("setllementcates")) {
            this.settlementCates = JSON.parseArray(intent.getStringExtra("setllementcates"), SettlementCateEntity.class);
            // Drops any list levels entered before, so the new category list starts at level 0.
            if (mCurrentLevel > 0) {
                mCurrentLevel = 0;
                mLevelList.clear();
            }
            SpeakServiceForApp.speakNowToEnd(getString(R.string.please_select_settl));
            enter(new CommonListFragment(this) {

                @Override
                public void fillListView(List<ListItem> listItems) {
                    for (int i = 0; i < settlementCates.size(); i++) {
                        SettlementCateEntity settlementCate = settlementCates.get(i);
                        // The command id is the list index, which onCmdItemClicked uses to find
                        // the category again.
                        listItems.add(new CommandItem(i, settlementCate.name));
                    }
                }

                @Override
                public String getPromptText() {
                    return CountDownSettlementSelector.this.getString(R.string.settlement_type_sel);
                }

                @Override
                public void onCmdItemClicked(CommandItem item) {
                    SettlementCateEntity settlementCateEntity = settlementCates.get(item.cmdStrId);
                    settleWith(settlementCateEntity);
                }
            });
        } else {
            confirmDialog = new ConfirmDialog(this, getString(R.string.generate_a_pending));
            confirmDialog.setOnResultListener(result -> {
                // A confirmed answer stores mode 0 and a declined one stores 1; the screen closes
                // when the answer is declined or when no list level is open.
                ClockProvider.updateRecordSettlementMode(countdownStartTime, minutes, result ? 0 : 1);
                if (mCurrentLevel == 0 || !result) {
                    finish();
                }
            });
            confirmDialog.show();
        }
    }

    private ConfirmDialog confirmDialog;

    /**
     * When no stored record was updated (count zero or less), the category is saved on the live
     * countdown state instead, but only if that state has the same start time and level. Success
     * is spoken and the screen closes in both cases.
     */
    private void settleWith(SettlementCateEntity settlementCateEntity) {
        int count = ClockProvider.updateRecordSettlement(countdownStartTime, minutes,
                settlementCateEntity.id);
        if (count <= 0) {
            RevertCounterActivity.RevertCounterState revertCounter = ClockServiceManager.getInstance(this).getRevertCounter(this);
            if (revertCounter != null && revertCounter.startTime == countdownStartTime && revertCounter.level == minutes) {
                ClockServiceManager.getInstance(this).saveRevertCounterHour(this,
                        revertCounter, settlementCateEntity.id);
            }
        }

        Fusion.syncForceTTS(getString(R.string.set_successfully));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks whether to use the first category and settles only
        // on yes; a no keeps the screen open.
        ConfirmDialog.open(this,
                getString(R.string.you_have_not_select) + settlementCates.get(0).getName()
                        + getString(R.string.service_items), (result) -> {
                    if (result) {
                        settleWith(this.settlementCates.get(0));
                    }
                });
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        applyIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With FLAG_ACTIVITY_REORDER_TO_FRONT an existing screen is reused and gets the new intent
        // here, so its fields are replaced.
        applyIntent(intent);
    }
}
