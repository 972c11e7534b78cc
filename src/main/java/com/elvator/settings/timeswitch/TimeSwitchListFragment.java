/*
 * Top-level list of both time switches: it shows a summary of each switch as stored in
 * TimeSwitchPrefs and opens a TimeSwitchDetailFragment for the chosen one. Changes come back
 * through timeSwitchHandler, which closes the detail screen and saves the switch as JSON under its
 * type's key. The handler then schedules the switch if it is on and reports its description by
 * toast and speech. The rows are re-read from prefs on each fill, so they reflect the latest save.
 */
package com.elvator.settings.timeswitch;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class TimeSwitchListFragment extends CommonListFragment {
    public TimeSwitchListFragment(CommonListActivity activity) {
        super(activity);
    }

    RefreshRequestHandler timeSwitchHandler = new RefreshRequestHandler() {
        @Override
        public void onRefreshRequest(Object result) {
            // refreshListView afterwards re-parses the prefs, so the rows show what
            // applyTimeSwitch has just stored.
            mActivity.back();
            if (result instanceof TimeSwitch)
            {
                TimeSwitch timeSwitch = (TimeSwitch)result;
                applyTimeSwitch(timeSwitch);
                refreshListView();
            }
        }
    };

    @Override
    public void fillListView(List<ListItem> list) {
        TimeSwitch timedShutdown = null, resumeByAlarm = null;
        try
        {
            timedShutdown = JSON.parseObject(TimeSwitchPrefs.getInstance(mActivity).getTimedShutdownTime(), TimeSwitch.class);
        }
        catch (JSONException e)
        {

        }
        try
        {
            resumeByAlarm = JSON.parseObject(TimeSwitchPrefs.getInstance(mActivity).getResumeByAlarmTime(), TimeSwitch.class);
        }
        catch (JSONException e)
        {

        }

        // A switch whose stored text threw JSONException stays null and shows the fixed
        // time7_00_closed label instead of a description.
        list.add(new CommandItem(R.string.resume_by_Alarm, mActivity.getString(R.string.resume_by_Alarm),
                resumeByAlarm == null?mActivity.getString(R.string.time7_00_closed):resumeByAlarm.getDescription2()));
        list.add(new CommandItem(R.string.timed_shutdown, mActivity.getString(R.string.timed_shutdown),
                timedShutdown == null?mActivity.getString(R.string.time7_00_closed):timedShutdown.getDescription2()));
    }

    @Override
    public String getPromptText() {
        String promptString = mActivity.getString(R.string.timed_startup_and_s);

        return promptString;
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId)
        {
            case R.string.resume_by_Alarm: mActivity.enter(new TimeSwitchDetailFragment(mActivity, false, timeSwitchHandler)); break;
            case R.string.timed_shutdown: mActivity.enter(new TimeSwitchDetailFragment(mActivity, true, timeSwitchHandler)); break;
        }
    }

    private void applyTimeSwitch(TimeSwitch timeSwitch) {
        // The type alone picks both the prefs key and the scheduler. A switch that is off is still
        // saved but not scheduled.
        if (timeSwitch.getType() == TimeSwitchType.TIMED_SHOTDOWN) {
            TimeSwitchPrefs.getInstance(mActivity).setTimedShutdownTime(JSON.toJSONString(timeSwitch));
            if (timeSwitch.isLockOn()) {
                TimeSwitchAlarms.scheduleShutdown(mActivity, timeSwitch);
            }
        }
        else {
            TimeSwitchPrefs.getInstance(mActivity).setResumeByAlarmTime(JSON.toJSONString(timeSwitch));
            if (timeSwitch.isLockOn()) {
                TimeSwitchAlarms.schedulePowerOn(mActivity, timeSwitch);
            }
        }
        String s = timeSwitch.getDescriptionAll();
        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
        ConfigManager.getInstance().announce(s);
    }
}
