/*
 * Builds the list of launchable activities on a background HandlerThread and caches it as two
 * lists: one for packages with the checked name prefix and one for all others. queryApps hands
 * back a copy of the cached list at once, records which list is wanted and one listener, and
 * queues a reload. The worker then rebuilds both lists in loadApps and passes a fresh copy to that
 * listener through loadAndDeliver. Rebuilding and querying both hold this object's lock, so a
 * caller never copies a half-built list.
 */
package com.elvator.settings.appsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.gesture.R;

import java.util.ArrayList;
import java.util.List;

public class AppListManager {
    /**
     * Called on the worker thread, not the UI thread, with a copy that the receiver may keep.
     */
    public static interface AppListListener {
        public void onAppsLoaded(List<AppInfo> apps);
    }

    private final Context mContext;
    private final HandlerThread mWorkerThread;
    private final Handler mHandler;

    /**
     * Cleared and rebuilt from scratch on every load, and touched only while this object's lock is
     * held.
     */
    private List<AppInfo> mDmApps = new ArrayList<AppInfo>();
    private List<AppInfo> mOtherApps = new ArrayList<AppInfo>();
    /**
     * Chooses which list the pending listener receives; the last queryApps call decides.
     */
    private boolean mDmMode = false;
    /**
     * One-shot: it is cleared after a delivery, and a new queryApps call replaces any listener
     * still waiting, which then gets nothing.
     */
    private AppListListener mListener = null;

    private static AppListManager sInstance = null;

    public AppListManager(Context context) {
        mContext = context;
        mWorkerThread = new HandlerThread("AppsManagerWorker");
        mWorkerThread.setPriority(Thread.NORM_PRIORITY);
        // The thread must be started before getLooper, which waits until the looper exists.
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // This is the only message handled; each one triggers a full reload and
                    // delivery.
                    case 1:
                        loadAndDeliver();
                }
            }
        };
    }

    /**
     * Only the first caller's context is stored; later calls return that same instance and ignore
     * their context.
     */
    public static AppListManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppListManager(context);
        }
        return sInstance;
    }

    private void loadApps() {
        mDmApps.clear();
        mOtherApps.clear();

        PackageManager pm = mContext.getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> result = pm.queryIntentActivities(it, 0);
        boolean foundPhone = true;
        final int n = result.size();
        for (int i = 0; i < n; ++i) {
            ResolveInfo ri = result.get(i);
            if (ri == null || ri.activityInfo == null) {
                continue;
            }
            String table = ri.activityInfo.packageName;
            String item = ri.activityInfo.name;
            AppInfo info = new AppInfo(ri.activityInfo.loadLabel(pm).toString(), table, item);
            List<AppInfo> target = null;
            // Packages with this prefix go to mDmApps. Three of them are replaced or extended by
            // fixed entries and skip the final add through continue; the rest fall through and are
            // added as found.
            if (table.startsWith("com.elvator.")) {
                target = mDmApps;
                if (table.equals("com.elvator.phonepackage.kc")) {
                    // 电话包只展开一次，拆分为电话、短信、联系人和通话记录四项
                    if (foundPhone) {
                        String humanPkgName = mContext
                                .getString(R.string.dm_phone);
                        item = table + ".PhoneCallActivity";
                        info = new AppInfo(humanPkgName, table, item);
                        mDmApps.add(info);

                        humanPkgName = mContext.getString(R.string.dm_sms);
                        item = table + ".SmsActivity";
                        info = new AppInfo(humanPkgName, table, item);
                        mDmApps.add(info);

                        humanPkgName = mContext.getString(R.string.dm_contacts);
                        item = table + ".ContactActivity";
                        info = new AppInfo(humanPkgName, table, item);
                        mDmApps.add(info);

                        humanPkgName = mContext
                                .getString(R.string.dm_call_history);
                        item = table + ".CallHistoryActivity";
                        info = new AppInfo(humanPkgName, table, item);
                        mDmApps.add(info);
                        foundPhone = false;
                    }
                    continue;

                } else if (TextUtils.equals("com.elvator.toolbox.kc", table)) {
                    // The toolbox entry is kept and followed by six fixed activities of the same
                    // package, so one resolved activity yields seven rows.
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.bookkeeping), table, "com.elvator.financial.MainActivity");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.notepad), table, "com.elvator.notepad.Notepad");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.file_manager), table, "com.elvator.filemanager.FileManagerActivity");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.calculator), table, "com.elvator.calculator.CalculatorSimple");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.remote_control), table, "com.elvator.remotecontroller.MainActivity");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.recorder), table, "com.elvator.recorder.RecorderActivity");
                    mDmApps.add(info);
                    continue;

                } else if (table.equals("com.elvator.phoneapp.kc")) {
                    // The same pattern: the found entry plus four fixed ones, five rows in all.
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.dm_settings), table, "com.elvator.settings.SystemSettingActivity");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.dm_market), table, "com.elvator.market.AppMarket");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.dm_voice), table, "com.elvator.dmvoice.MainActivity");
                    mDmApps.add(info);

                    info = new AppInfo(mContext.getString(R.string.dm_clock), table, "com.elvator.clock.ClockActivity");
                    mDmApps.add(info);
                    continue;
                }
            } else {
                target = mOtherApps;
            }
            // Reached only by packages that were not expanded; target is never null here because
            // both branches set it.
            target.add(info);
        }
        // 应用管理入口单独添加，放在列表末尾
        AppInfo listInfo = new AppInfo(mContext.getString(R.string.app_management), "com.elvator.desktop.kc", "com.elvator.desktop.AppList");
        mDmApps.add(listInfo);
    }

    /**
     * Runs on the worker thread. Holding the lock across loadApps keeps queryApps from copying a
     * list while it is being cleared and refilled. The listener gets a copy, so later reloads
     * never change what it holds.
     */
    private synchronized void loadAndDeliver() {
        loadApps();
        if (mListener != null) {
            mListener.onAppsLoaded(new ArrayList<AppInfo>(mDmMode ? mDmApps : mOtherApps));
            mListener = null;
        }
    }

    /**
     * Returns a copy of whatever is cached, which is empty before the first load finishes. For
     * example, the very first call returns an empty list, and the real list arrives later through
     * the listener.
     */
    public synchronized List<AppInfo> queryApps(boolean dmMode, AppListListener listener) {
        List<AppInfo> query = new ArrayList<AppInfo>();
        query.addAll(dmMode ? mDmApps : mOtherApps);
        mDmMode = dmMode;
        mListener = listener;
        // 先返回当前缓存的列表，后台重新加载完成后再回调监听器。
        requestReload();
        return query;
    }

    public synchronized void requestReload() {
        // Removing any pending reload first makes several quick requests collapse into one queued
        // load.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }
}
