/*
 * Edits the hour, minute, repeat mode and weekdays of a TimeSwitch handed in by the caller,
 * changing that object in place. The time row opens SelectorWidget with request code 9, and
 * onActivityResult writes the picked values back. The week row opens WeekSelectFragment, whose
 * handler stores the chosen days. The save row sets the once-only fire time and passes the same
 * object to the caller's handler.
 */
package com.elvator.settings.timeswitch;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class TimeSwitchEditFragment extends CommonListFragment {
    private TimeSwitch timeSwitch;

    public TimeSwitchEditFragment(CommonListActivity activity, TimeSwitch ts, RefreshRequestHandler handler) {
        super(activity, handler);
        timeSwitch = ts;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        list.add(new CommandItem(R.string.settings_time, mActivity.getString(R.string.settings_time), timeSwitch.getTime()));
        // Once-only switches show "no" and hide the weekday row. Repeating ones show "yes" plus
        // the weekdays, or not_selected when getShowWeek is empty.
        if (timeSwitch.isOnlyonce()) {
            list.add(new CommandItem(R.string.settings_isbegin, mActivity.getString(R.string.settings_isbegin), mActivity.getString(R.string.no)));
        }
        else {
            list.add(new CommandItem(R.string.settings_isbegin, mActivity.getString(R.string.settings_isbegin), mActivity.getString(R.string.yes)));
            list.add(new CommandItem(R.string.settings_week, mActivity.getString(R.string.settings_week),
                    timeSwitch.getShowWeek().isEmpty() ? mActivity.getString(R.string.not_selected) :timeSwitch.getShowWeek()));
        }
        list.add(new CommandItem(R.string.ok, mActivity.getString(R.string.save)));
    }

    @Override
    public String getPromptText() {
        if (timeSwitch.getType() == TimeSwitchType.TIMED_SHOTDOWN)
        {
            return mActivity.getString(R.string.scheduled_shutdown_1);
        }
        else
        {
            return mActivity.getString(R.string.timed_startup_setup);
        }
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId)
        {
            case R.string.settings_time: selectTime(); break;
            case R.string.settings_isbegin: {
                boolean beginOr = timeSwitch.isOnlyonce();
                timeSwitch.setOnlyonce(!beginOr); // true: only once
                // beginOr is the old once-only flag, so true here means the switch now repeats,
                // and "opened" is announced.
                ConfigManager.getInstance().announce(beginOr ? mActivity.getString(R.string.opened) : mActivity.getString(R.string.closed));
                refreshListView();
            }
            break;
            case R.string.settings_week: selectWeek(); break;
            case R.string.ok:
                // Repeating switches store 0. Only once-only switches store the next fire time
                // from getSwitchTime(), recomputed from the hour and minute now shown.
                long time = 0;
                if (timeSwitch.isOnlyonce())
                {
                    // The previous once-only time is zeroed before getSwitchTime runs, so that
                    // call sees 0 rather than the last saved value.
                    timeSwitch.setOnlyonceTime(0);
                    time = timeSwitch.getSwitchTime();
                }
                timeSwitch.setOnlyonceTime(time);
                handler.onRefreshRequest(timeSwitch);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9 ties this result to the request made in selectTime; a cancelled picker
        // leaves the switch untouched.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK)
        {
            // Missing extras fall back to 0.
            int hour = data.getIntExtra("SelectResult1", 0);
            int minute = data.getIntExtra("SelectResult2", 0);
            timeSwitch.setHour(String.valueOf(hour));
            // Minutes are stored as two digits and hours without padding: 7 and 5 become "7" and
            // "05".
            timeSwitch.setMinute(minute < 10 ? ("0" + minute) : String.valueOf(minute));
            refreshListView();
        }
    }

    private void selectTime()
    {
        Intent intent = new Intent(mActivity, SelectorWidget.class);
        intent.putExtra("SpecialForDate", true);
        intent.putExtra("Selectors", 2);
        intent.putExtra("StartValue1", 0);
        intent.putExtra("EndValue1", 23);
        // The hour and minute strings must parse as integers, or Integer.parseInt throws
        // NumberFormatException before the picker opens.
        intent.putExtra("CurrentValue1", Integer.parseInt(timeSwitch.getHour()));
        intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_when_the));
        intent.putExtra("StartValue2", 0);
        intent.putExtra("EndValue2", 59);
        intent.putExtra("CurrentValue2", Integer.parseInt(timeSwitch.getMinute()));
        intent.putExtra("CounterPrompt2", mActivity.getString(R.string.please_set_the_minu));

        mActivity.startActivityForResult(intent, 9);
    }

    private void selectWeek()
    {
        mActivity.enter(new WeekSelectFragment(mActivity, timeSwitch.getWeek(), new RefreshRequestHandler() {
            @Override
            public void onRefreshRequest(Object result) {
                mActivity.back();
                // WeekSelectFragment returns an ArrayList of the picked days in Monday-to-Sunday
                // order; the cast to List<DayWeekType> is unchecked.
                if (result instanceof List)
                {
                    List<DayWeekType> days = (List<DayWeekType>)result;
                    timeSwitch.setWeek(days);
                    refreshListView();
                }
            }
        }));
    }
}
