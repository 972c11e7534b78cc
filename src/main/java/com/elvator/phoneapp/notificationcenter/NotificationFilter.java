/*
 * Decides whether notification reports are suppressed, and holds the per-app notification and
 * toast blacklists and the list of silent periods. All three are loaded from Config as JSON when
 * the single instance is built. Each toggle, add or remove edits the collection in memory, then
 * writes the whole collection back under the same key the constructor reads. isReportSuppressed
 * runs a fixed chain of global checks before it looks at silent periods. reset and onConfigChanged
 * swap in a newly loaded instance, so callers must call getInstance() again to see it.
 */
package com.elvator.phoneapp.notificationcenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneCallController;
import com.elvator.phoneapp.SettingsTable;
import com.elvator.phoneapp.notificationcenter.bean.NotifySilentPeriodListItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationFilter {
    /**
     * Checked in isReportSuppressed: when true, reports stop unless the mmqq in-call setting is
     * on.
     */
    private static boolean mmqqInCall;
    /**
     * Built when the class loads; reset and onConfigChanged replace it rather than change it.
     */
    private static NotificationFilter instance = new NotificationFilter();
    private Map<String, String> appBlackList;
    private Map<String, String> toastBlackList;
    private List<NotifySilentPeriodListItem> silentPeriods;

    private NotificationFilter() {
        String blackListJson = Config.getInstance().GString("app_notification_black_list", null);
        String toastJson = Config.getInstance().GString("app_toast_black_list", "{}");
        String periodsJson = Config.getInstance().GString("notify_silent_period_list", "[]");
        // A missing notification list key yields null and then an empty map, while the toast and
        // period keys fall back to "{}" and "[]".
        appBlackList = TextUtils.isEmpty(blackListJson) ? new HashMap<>() : JSON.parseObject(blackListJson, Map.class);
        toastBlackList = JSON.parseObject(toastJson, Map.class);
        silentPeriods = JSON.parseArray(periodsJson, NotifySilentPeriodListItem.class);
    }

    public static NotificationFilter getInstance() {
        return instance;
    }

    public Map<String, String> getAppBlackList() {
        return appBlackList;
    }

    public void addSilentPeriod(int start, int end) {
        NotifySilentPeriodListItem notifySilentPeriodListItem = new NotifySilentPeriodListItem(start, end);
        silentPeriods.add(notifySilentPeriodListItem);
        saveSilentPeriods();
    }

    /**
     * Flips membership for one package, and an empty package name is ignored with nothing written.
     * Adding a package stores its app label as the value, while filtering reads only the keys.
     */
    public void toggleAppBlack(Context context, String packt) {
        if (!TextUtils.isEmpty(packt)) {
            if (isAppBlack(packt)) {
                appBlackList.remove(packt);
            } else {
                String appLabel = AppUtils.getAppLabel(context, packt);
                appBlackList.put(packt, appLabel);
            }
            Config.getInstance().PString("app_notification_black_list", JSON.toJSONString(appBlackList));
        }
    }

    /**
     * Removal relies on the item's equals, and the list is saved even when nothing was removed.
     */
    public boolean removeSilentPeriod(NotifySilentPeriodListItem notifySilentPeriodListItem) {
        boolean remove = silentPeriods.remove(notifySilentPeriodListItem);
        saveSilentPeriods();
        return remove;
    }

    public boolean isAppBlack(String packt) {
        if (TextUtils.isEmpty(packt)) {
            return false;
        }
        return appBlackList.containsKey(packt);
    }

    /**
     * An earlier check wins over the later ones, so silent periods are consulted only when no
     * global condition applies, and passing true skips them entirely.
     */
    public boolean isReportSuppressed(boolean ignoreSilentPeriods) {
        if (TextUtils.equals("com.elvator.editor.TeleprompterActivity", MyAccessibilityService.getCurrentClassName())) {
            return true;
        }
        if (Config.getInstance().GBool("suspend_all_notification_report", false)) {
            return true;
        }
        if (SettingsTable.getInstance().getBoolean("VoiceClosed", Boolean.valueOf(false)) && !Config.getInstance().GBool("notification_report_when_dmphone_off", false)) {
            return true;
        }
        if (!MyAccessibilityService.screenOn && !Config.getInstance().GBool("notification_report_when_screen_off", true)) {
            return true;
        }
        if (PhoneCallController.isCallActive() && !Config.getInstance().GBool("notification_report_when_incall", false)) {
            return true;
        }
        if (mmqqInCall && !Config.getInstance().GBool("notification_report_when_mmqq_incall", false)) {
            return true;
        }
        if (ignoreSilentPeriods || silentPeriods == null || silentPeriods.isEmpty()) {
            return false;
        }
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so 14:30 gives 870.
        Calendar instance = Calendar.getInstance();
        // current time as minutes since midnight
        int minuteOfDay = (instance.get(11) * 60) + instance.get(12);
        Iterator<NotifySilentPeriodListItem> it = silentPeriods.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            NotifySilentPeriodListItem next = it.next();
            if (next.isEnable()) {
                int start = next.getStart();
                int end = next.getEnd();
                // When end is after start, the period is an inclusive same-day range; for example,
                // 480..1020 covers 08:00 to 17:00.
                if (end > start) {
                    if (end >= minuteOfDay && minuteOfDay >= start) {
                        return true;
                    }
                } else if (minuteOfDay < start && minuteOfDay > end) {
                    // period wraps past midnight and the current time lies outside it
                    continue;
                } else {
                    // Otherwise the period wraps past midnight or has start equal to end. With
                    // start 1320 and end 420, both 23:00 (1380) and 06:00 (360) are silent. Equal
                    // start and end can never reach the continue branch, so such a period silences
                    // the whole day.
                    return true;
                }
            }
        }
        return false;
    }

    public List<NotifySilentPeriodListItem> getSilentPeriods() {
        return silentPeriods;
    }

    public void toggleToastBlack(Context context, String packt) {
        if (!TextUtils.isEmpty(packt)) {
            if (isToastBlack(packt)) {
                toastBlackList.remove(packt);
            } else {
                String appLabel = AppUtils.getAppLabel(context, packt);
                toastBlackList.put(packt, appLabel);
            }
            Config.getInstance().PString("app_toast_black_list", JSON.toJSONString(toastBlackList));
        }
    }

    /**
     * Changes the item in place and then saves the whole list, so the change persists only if the
     * item belongs to silentPeriods. The method always returns true.
     */
    public boolean toggleSilentPeriod(NotifySilentPeriodListItem notifySilentPeriodListItem) {
        notifySilentPeriodListItem.setEnable(!notifySilentPeriodListItem.isEnable());
        saveSilentPeriods();
        return true;
    }

    public boolean isToastBlack(String packt) {
        if (TextUtils.isEmpty(packt)) {
            return false;
        }
        return toastBlackList.containsKey(packt);
    }

    public Map<String, String> getToastBlackList() {
        return toastBlackList;
    }

    /**
     * Only the two blacklist keys trigger a reload; a changed silent-period key does not.
     */
    public void onConfigChanged(String key) {
        if (TextUtils.equals("app_notification_black_list", key) || TextUtils.equals("app_toast_black_list", key)) {
            instance = new NotificationFilter();
        }
    }

    public boolean isReportSuppressedDefault() {
        return isReportSuppressed(false);
    }

    public void reset() {
        instance = new NotificationFilter();
    }

    public void saveSilentPeriods() {
        // Serialized through the item's propertyPreFilter and stored under the key the constructor
        // parses.
        String json = JSON.toJSONString(silentPeriods, NotifySilentPeriodListItem.propertyPreFilter);
        Config.getInstance().PString("notify_silent_period_list", json);
    }
}
