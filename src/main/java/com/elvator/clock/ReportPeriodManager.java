/*
 * Keeps a list of daily time periods, stored as JSON under a preferences key, and reports whether
 * the current time falls inside any of them. One eagerly built instance loads the list once. Each
 * mutator changes the in-memory list and then calls savePeriods, which sorts the whole list and
 * writes it back. resetInstance builds a new instance, so the list is read again from preferences.
 */
package com.elvator.clock;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.clock.bean.PeriodOfTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportPeriodManager {
    private final List<PeriodOfTime> mPeriods;
    private static ReportPeriodManager instance = new ReportPeriodManager();

    private ReportPeriodManager() {
        String string = ClockPrefs.getInstance().getString("reportperiodoftimes_v2", null);
        // With nothing stored, a single period is built from the legacy start and end settings
        // (defaults 8:00 to 20:00). It is not written under the new key until something calls
        // savePeriods.
        if (TextUtils.isEmpty(string)) {
            // 尚未保存时段时，使用老的配置作为默认值
            int hs = ClockActivity.ClockSettings.getInt("Report_HoursStart", 8);
            int ms = ClockActivity.ClockSettings.getInt("Report_MinutesStart", 0);
            int he = ClockActivity.ClockSettings.getInt("Report_HoursEnd", 20);
            int me = ClockActivity.ClockSettings.getInt("Report_MinutesEnd", 0);
            PeriodOfTime p = new PeriodOfTime(hs, ms, he, me);
            mPeriods = new ArrayList<>();
            mPeriods.add(p);
        } else {
            mPeriods = JSON.parseArray(string, PeriodOfTime.class);
        }
    }

    public static ReportPeriodManager getInstance() {
        return instance;
    }

    public static void resetInstance() {
        instance = new ReportPeriodManager();
    }

    /**
     * Returns the live list, so changes made through it are persisted only when savePeriods runs
     * afterwards.
     */
    public List<PeriodOfTime> getPeriods() {
        return mPeriods;
    }

    public void addPeriod(int hs, int ms, int he, int me) {
        PeriodOfTime p = new PeriodOfTime(hs, ms, he, me);
        mPeriods.add(p);
        savePeriods();
    }

    public void removePeriod(PeriodOfTime p) {
        mPeriods.remove(p);
        savePeriods();
    }

    public void updatePeriod(PeriodOfTime p, int hs, int ms, int he, int me) {
        // The values are set on p in place, so the save includes them only if p is an element of
        // mPeriods.
        p.setHourStart(hs);
        p.setMinuteStart(ms);
        p.setHourEnd(he);
        p.setMinuteEnd(me);
        savePeriods();
    }

    public boolean isNowInPeriod() {
        for (PeriodOfTime p : mPeriods) {
            if (p.isInRange()) return true;
        }
        return false;
    }

    public void savePeriods() {
        // 保存时进行排序，比较开始时间
        Collections.sort(mPeriods, (p1, p2) -> (p1.getHourStart() * 60 + p1.getMinuteStart()) - (p2.getHourStart() * 60 + p2.getMinuteStart()));
        ClockPrefs.getInstance().putString("reportperiodoftimes_v2", com.alibaba.fastjson.JSON.toJSONString(mPeriods));
    }
}
