/*
 * Wraps one stored timer run as a list item: its id, countdown or count-up type, start time,
 * target duration and an editable remark. The type, start and duration texts are formatted once in
 * the constructor, and describe joins them with the remark for both display and speech. describe
 * needs PhoneApp.instance to be set.
 */
package com.elvator.clock.bean;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.clock.AlarmHelper;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.text.SimpleDateFormat;

public class TimerRecord extends ListItem {

    private final int id;
    private final String startText;
    private final String targetText;
    private final String typeLabel;
    private final long startMillis;
    private final long targetMillis;
    private String remark;

    static {
        new SimpleDateFormat("yyyy-MM-dd");
    }

    public TimerRecord(Context context, int id, int type, long startMillis, long targetMillis, String remark) {
        super();
        this.id = id;
        // Type 1 selects the countdown label; any other value gives the positive-timing label.
        this.typeLabel = context.getString(type == 1 ? R.string.countdown : R.string.positive_timing);
        this.startText = CommonUtils.formatTime(context, startMillis, false);
        this.startMillis = startMillis;
        this.targetMillis = targetMillis;
        // targetMillis is formatted as a duration by AlarmHelper, while startMillis goes through
        // CommonUtils.formatTime.
        this.targetText = AlarmHelper.formatDuration(targetMillis);
        this.remark = remark;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        // The remark and its period are added only when the remark is non-empty. A remark changed
        // through setRemark shows up here, while the other texts stay as built in the constructor.
        if (!TextUtils.isEmpty(remark)) {
            sb.append(remark);
            sb.append(".");
        }
        sb.append(typeLabel);
        sb.append(",");
        sb.append(PhoneApp.instance.getString(R.string.start_time_cumulative_durati, startText, targetText));
        return sb.toString();
    }

    public long getTargetMillis() {
        return targetMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public int getId() {
        return id;
    }

    @Override
    protected String getItem() {
        return describe();
    }

    public String getRemark() {
        return remark;
    }

    @Override
    protected String getSpeakString() {
        return describe();
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
