/*
 * Shows and edits one stored time switch, either timed shutdown or resume by alarm depending on
 * the shutdown flag. The switch is read as JSON from TimeSwitchPrefs when the fragment is built,
 * and the list offers on/off, time and reset rows. Time edits go to TimeSwitchEditFragment, whose
 * result comes back through an inner handler. Toggling, resetting and saving an edit all end with
 * TimeSwitchAlarms.refreshAlarm and a call to the caller's handler, which persists and schedules
 * the switch.
 */
package com.elvator.settings.timeswitch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class TimeSwitchDetailFragment extends CommonListFragment {
    private boolean shutdown = false;
    private TimeSwitch timeSwitch;

    public TimeSwitchDetailFragment(CommonListActivity activity, boolean shutdown, RefreshRequestHandler handler) {
        super(activity, handler);
        // shutdown must be set before loadTimeSwitch runs, because it picks which stored string is
        // read.
        this.shutdown = shutdown;
        timeSwitch = loadTimeSwitch();
    }

    /**
     * Returns null when the stored text throws JSONException; fillListView then builds a default
     * switch in its place.
     */
    private TimeSwitch loadTimeSwitch() {
        TimeSwitch timeSwitch = null;
        try {
            String s = shutdown ? TimeSwitchPrefs.getInstance(mActivity).getTimedShutdownTime()
                    : TimeSwitchPrefs.getInstance(mActivity).getResumeByAlarmTime();
            timeSwitch = JSON.parseObject(s, TimeSwitch.class);
        } catch (JSONException e) {
        }
        return timeSwitch;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // A missing or unparsable stored switch becomes a fresh one of this fragment's type, reset
        // to its defaults.
        if (timeSwitch == null) {
            timeSwitch = new TimeSwitch();
            timeSwitch.setType(shutdown ? TimeSwitchType.TIMED_SHOTDOWN : TimeSwitchType.RESUME_BY_ALARM);
            timeSwitch.reset();
        }
        list.add(timeSwitch.isLockOn() ? new CommandItem(R.string.close, mActivity.getString(R.string.close))
                : new CommandItem(R.string.open, mActivity.getString(R.string.switch_on)));
        list.add(new CommandItem(com.elvator.phoneapp.kc.R.string.settings_time,
                mActivity.getString(com.elvator.phoneapp.kc.R.string.settings_time), timeSwitch.getDescription()));
        list.add(new CommandItem(com.elvator.phoneapp.kc.R.string.time_settings_reset,
                mActivity.getString(com.elvator.phoneapp.kc.R.string.time_settings_reset)));
    }

    @Override
    public String getPromptText() {

        String promptString = shutdown ? mActivity.getString(com.elvator.phoneapp.kc.R.string.scheduled_shutdown_4)
                : mActivity.getString(com.elvator.phoneapp.kc.R.string.timed_startup_inter);

        return promptString;
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case R.string.close:
            case R.string.open:
                // onOrOff is the state before the click, so the row label, its id and the spoken
                // message all describe the new state: a switch that was on gets label switch_on,
                // id open and the message value_switch_off.
                boolean onOrOff = timeSwitch.isLockOn();
                timeSwitch.setLockOn(!onOrOff);

                item.cmdStr = onOrOff ? mActivity.getString(R.string.switch_on) : mActivity.getString(R.string.close);
                item.cmdStrId = onOrOff ? R.string.open : R.string.close;
                ConfigManager.getInstance().announce(onOrOff ?
                        mActivity.getString(R.string.value_switch_off) : mActivity.getString(R.string.value_switch_on));
                refreshModel();
                break;
            case com.elvator.phoneapp.kc.R.string.settings_time:
                mActivity.enter(new TimeSwitchEditFragment(mActivity, timeSwitch, new RefreshRequestHandler() {
                    @Override
                    public void onRefreshRequest(Object result) {
                        mActivity.back();
                        if (result instanceof TimeSwitch) {
                            timeSwitch = (TimeSwitch) result;
                            // Saving a time also turns the switch on. refreshAlarm gets the copy
                            // still held in prefs, read here before the handler stores the new
                            // one.
                            timeSwitch.setLockOn(true);
                            TimeSwitchAlarms.refreshAlarm(mActivity, loadTimeSwitch());
                            handler.onRefreshRequest(timeSwitch);
                        }
                    }
                }));
                // The return skips the shared tail below, because this branch already called
                // refreshAlarm and the handler itself.
                return;
            case com.elvator.phoneapp.kc.R.string.time_settings_reset:
                timeSwitch.reset();
                if (shutdown)
                    TimeSwitchPrefs.getInstance(mActivity).setTimedShutdownTime("");
                else
                    TimeSwitchPrefs.getInstance(mActivity).setResumeByAlarmTime("");

                ConfigManager.getInstance().announce(shutdown ? mActivity.getString(com.elvator.phoneapp.kc.R.string.scheduled_shutdown_2)
                        : mActivity.getString(com.elvator.phoneapp.kc.R.string.timed_power_on_rese));
                refreshListView();
                break;
            default:
                // Unknown ids return without touching alarms or the handler.
                return;
        }
        // Reached after toggle and reset: the pending alarm of this switch's type is cleared (the
        // stored copy is already blank after a reset), then the handler persists and schedules
        // the current object.
        TimeSwitchAlarms.refreshAlarm(mActivity, timeSwitch);
        handler.onRefreshRequest(timeSwitch);
    }
}
