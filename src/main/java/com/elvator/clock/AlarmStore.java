/*
 * Keeps one process-wide list of AlarmInfo objects. The list is loaded once from shared
 * preferences as a JSON array and is written back whole after each change. New alarms are also
 * sent as explicit broadcasts to the clock plugin's receiver, and broadcastAllAlarms resends every
 * stored alarm, one broadcast each.
 */
package com.elvator.clock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.Iterator;
import java.util.List;

/**
 * 存储闹表，并广播给闹表插件
 */
public class AlarmStore {
    private static AlarmStore instance;
    private List<AlarmInfo> alarmInfos;
    private SharedPreferences preferences = ClockPrefs.getInstance().getPrefs();
    private AlarmStore(Context context) {
        // A missing key falls back to "[]", so a first run parses to an empty list.
        String str = preferences.getString("alarminfos_save_key", "[]");
        alarmInfos = JSON.parseArray(str, AlarmInfo.class);
    }

    public static AlarmStore getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmStore(context);
        }
        return instance;
    }

    private void sendAlarmBroadcast(Context context, AlarmInfo alarmInfo) {
        Intent intent = new Intent();
        intent.setClassName("com.elvator.dmclockplugin", "com.elvator.dmclockplugin.ClockBroadcastReceiver");
        // The receiver is named by explicit class, and the alarm travels as a JSON string extra
        // under "alarmInfo".
        intent.putExtra("alarmInfo", JSON.toJSONString(alarmInfo));
        context.sendBroadcast(intent);
    }

    /**
     * Matches by AlarmInfo.equals and returns the stored instance, so removeAlarm can remove that
     * exact object.
     */
    public synchronized AlarmInfo findAlarm(AlarmInfo info) {
        for (AlarmInfo cur : alarmInfos) {
            if (cur.equals(info)) {
                return cur;
            }
        }
        return null;
    }

    public void save() {
        String str = JSON.toJSONString(alarmInfos);
        // commit() writes synchronously and blocks the caller until the preference file is stored.
        preferences.edit().putString("alarminfos_save_key", str).commit();
    }

    public void broadcastAllAlarms(Context context) {
        if (alarmInfos != null) {
            for (AlarmInfo alarmInfo : alarmInfos) {
                sendAlarmBroadcast(context, alarmInfo);
            }
        }
    }


    public synchronized void addAlarm(Context context, AlarmInfo info) {
        alarmInfos.add(info);
        // The list is saved before the broadcast, so the plugin only hears of alarms that are
        // already persisted.
        save();
        sendAlarmBroadcast(context, info);
    }

    public synchronized boolean hasAlarmOfType(String type) {
        for (AlarmInfo alarmInfo : alarmInfos) {
            if (type.equals(alarmInfo.getType())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeAlarmsOfType(String type) {
        Iterator<AlarmInfo> it = alarmInfos.iterator();
        while (it.hasNext()) {
            if (type.equals(it.next().getType())) {
                it.remove();
            }
        }
        save();
    }

    /**
     * Saves even when nothing matched, and returns true only if an entry was found and removed.
     */
    public synchronized boolean removeAlarm(AlarmInfo info) {
        AlarmInfo alarmInfo = findAlarm(info);
        boolean bres = false;
        if (alarmInfo != null) {
            bres = alarmInfos.remove(alarmInfo);
        }
        save();
        return bres;
    }
}
