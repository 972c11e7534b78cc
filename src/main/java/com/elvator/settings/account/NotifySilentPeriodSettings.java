/*
 * Shows and edits the list of do-not-disturb periods, each stored as start and end minutes since
 * midnight. Adding or editing runs two SelectorWidget launches in a row with request code 39, the
 * first for the start and the second for the end, with timePickStep telling them apart.
 * onActivityResult keeps the first value, starts the second pick, then saves through
 * NotificationFilter. Tapping a period opens an inline sub-list to toggle, edit or delete it. The
 * silentPeriod field is shared by the outer and inner fragments and names the period being worked
 * on, or is null for a new one.
 */
package com.elvator.settings.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.NotificationFilter;
import com.elvator.phoneapp.notificationcenter.bean.NotifySilentPeriodListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.googlecode.eyesfree.utils.WeakReferenceHandler;

import java.util.List;
import java.util.Map;

public class NotifySilentPeriodSettings extends SettingListFragment {
    /**
     * Null while adding a new period; set by editPeriod and by onDataItemClicked.
     */
    private NotifySilentPeriodListItem silentPeriod;
    // 0 while picking the start time, 1 while picking the end time
    private int timePickStep = 0;
    /**
     * Both are minutes since midnight, hour*60+minute; for example 22:30 gives 1350.
     */
    private int startTime;
    private int endTime;

    public NotifySilentPeriodSettings(CommonListActivity parent) {
        super(parent);
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        CommandItem item0 = new CommandItem(0, mActivity.getString(R.string.add_period));
        listItems.add(item0);
        // The add command comes first and the stored periods follow as data items, so clicks split
        // between onCmdItemClicked and onDataItemClicked.
        listItems.addAll(NotificationFilter.getInstance().getSilentPeriods());
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        CommandItem item0 = new CommandItem(0, mActivity.getString(R.string.add_period));
        // Only the add command is keyed; the periods themselves have no SettingKey entry.
        itemMap.put(SettingKey.S149, item0);
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.do_not_disturb_time);
    }

    // A null item adds a new period, otherwise the given one is edited
    private void editPeriod(NotifySilentPeriodListItem item) {
        silentPeriod = item;
        // Starts at -1 because showTimePicker increments before use, so the first picker runs at
        // step 0.
        timePickStep = -1;
        showTimePicker();
    }

    private void showTimePicker() {
        // Each launch advances the step: 0 picks the start and 1 picks the end.
        ++timePickStep;

        int StartValue1 = 0, CurrentVaule1 = 0;
        int StartValue2 = 0, CurrentVaule2 = 0;
        NotifySilentPeriodListItem listItem = silentPeriod;
        if (listItem != null) {
            // Splits the stored minutes into hour and minute; for example 1350 gives 22 and 30. A
            // new period opens at 0:00.
            CurrentVaule1 = (timePickStep == 0 ? listItem.getStart() : listItem.getEnd()) / 60;
            CurrentVaule2 = (timePickStep == 0 ? listItem.getStart() : listItem.getEnd()) % 60;
        }

        // The first selector covers hours 0 to 23 and the second covers minutes 0 to 59.
        int EndValue1 = 23;
        int EndValue2 = 59;
        Intent intent = new Intent(mActivity, SelectorWidget.class);
        intent.putExtra("SpecialForDate", true);
        intent.putExtra("Selectors", 2);
        intent.putExtra("StartValue1", StartValue1);
        intent.putExtra("EndValue1", EndValue1);
        intent.putExtra("CurrentValue1", CurrentVaule1);
        intent.putExtra("CounterPrompt1", (timePickStep == 0 ? mActivity.getString(R.string.start_time) : mActivity.getString(R.string.end_time)) + mActivity.getString(R.string.please_set_when_the));
        intent.putExtra("StartValue2", StartValue2);
        intent.putExtra("EndValue2", EndValue2);
        intent.putExtra("CurrentValue2", CurrentVaule2);
        intent.putExtra("CounterPrompt2", mActivity.getString(R.string.please_set_the_minu));
        // onActivityResult matches this request code 39 to tell the picker's result apart.
        mActivity.startActivityForResult(intent, 39);
    }

    private SilentPeriodHandler handler = null;

    /**
     * Holds the fragment through WeakReferenceHandler; message 1 calls mActivity.back().
     */
    private static class SilentPeriodHandler extends WeakReferenceHandler<NotifySilentPeriodSettings> {

        public SilentPeriodHandler(NotifySilentPeriodSettings o) {
            super(o);
        }

        @Override
        protected void handleMessage(Message msg, NotifySilentPeriodSettings o) {
            if (msg.what == 1) {
                o.mActivity.back();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker saves nothing and leaves timePickStep where it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 39) {
                // Joins the picker's two results back into minutes; for example 7 and 5 gives 425.
                int time = (intent.getIntExtra("SelectResult1", 0) * 60 + intent.getIntExtra("SelectResult2", 0));
                if (timePickStep == 0) {
                    startTime = time;
                    showTimePicker();
                } else {
                    endTime = time;
                    // Equal start and end are rejected with a spoken failure and nothing is
                    // stored; the user must start the add or edit again.
                    if (startTime == endTime) {
                        Fusion.syncForceTTS(
                                (silentPeriod == null ? mActivity.getString(R.string.add) :
                                        mActivity.getString(R.string.edit)) +
                                mActivity.getString(R.string.failed_start_time));
                        return;
                    }
                    // Adding goes through NotificationFilter and refreshes this list in place.
                    // Editing changes the item object directly and then persists the whole list
                    // with saveSilentPeriods.
                    if (silentPeriod == null) {
                        NotificationFilter.getInstance().addSilentPeriod(startTime, endTime);
                        Fusion.syncForceTTS(mActivity.getString(R.string.added_successfully));
                        refreshFragment();
                    } else {
                        silentPeriod.setStart(startTime);
                        silentPeriod.setEnd(endTime);
                        NotificationFilter.getInstance().saveSilentPeriods();
                        Fusion.syncForceTTS(mActivity.getString(R.string.edit_succeeded));
                        if (handler == null) {
                            handler = new SilentPeriodHandler(this);
                        }
                        // The edit path is reached from the per-period sub-list, and the back()
                        // call is posted 500 ms after the spoken confirmation.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        }
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // The only command item is the add entry, so any command click starts a new period.
        editPeriod(null);
    }

    @Override
    public void onDataItemClicked(ListItem item) {
        // Stores the tapped period in the outer field, which the anonymous sub-fragment reads for
        // all three actions.
        silentPeriod = (NotifySilentPeriodListItem) item;
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> listItems) {
                // The label offers the opposite of the period's current state.
                listItems.add(new CommandItem(0, mActivity.getString(silentPeriod.isEnable() ? R.string.disable : R.string.enable)));
                listItems.add(new CommandItem(1, mActivity.getString(R.string.edit)));
                listItems.add(new CommandItem(2, mActivity.getString(R.string.delete)));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.do_not_disturb_peri_1);
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                switch (item.cmdStrId) {
                    case 0:
                        NotificationFilter.getInstance().toggleSilentPeriod(silentPeriod);
                        // isEnable() is read after the toggle, so the spoken word is the new
                        // state.
                        Fusion.syncForceTTS(mActivity.getString(silentPeriod.isEnable() ? R.string.enabled : R.string.disabled));
                        mActivity.back();
                        break;
                    case 1:
                        editPeriod(silentPeriod);
                        break;
                    case 2:
                        // The period is removed only when the dialog is confirmed; declining
                        // leaves the sub-list open.
                        ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_del_period_time), (confirm) -> {
                            if (confirm) {
                                NotificationFilter.getInstance().removeSilentPeriod(silentPeriod);
                                Fusion.syncForceTTS(mActivity.getString(R.string.deleted_successfull));
                                mActivity.back();
                            }
                        });
                        break;
                }
            }
        });
    }
}
