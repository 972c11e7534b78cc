/*
 * Keeps an in-memory list of launchable apps that can be looked up by display label. init must run
 * before any lookup: it rebuilds the list from the package manager, and getApp and getAppNames
 * only read it.
 */
package com.telvemex.soundrecorder.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManager {

    private static final ApplicationManager INSTANCE = new ApplicationManager();

    private final List<App> appList = new ArrayList<>();

    public class App {
        public String packageName;
        private String label;
        public String activityName; //只有电话和工具箱才会用到该字段
    }

    public static ApplicationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context){
        // Clearing first makes a repeated init replace the list rather than append duplicates.
        appList.clear();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> applications = pm.getInstalledPackages(0);
        for(int i=0; i< applications.size(); i++){
            PackageInfo pkgInfo = applications.get(i);
            String appLabel = pm.getApplicationLabel(pkgInfo.applicationInfo).toString();
            String packageName = pkgInfo.applicationInfo.packageName;
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            // Packages with no launch intent are skipped, along with any special handling below.
            if (launchIntent == null){
                continue;
            }

            App app = new App();
            app.label = appLabel;
            app.packageName = packageName;
            appList.add(app);

            // For these two packages, every ACTION_MAIN activity is also added as its own entry
            // with the activity's label and class name, besides the package entry, so each
            // activity can be matched by name.
            if(TextUtils.equals(packageName, "com.elvator.toolbox.kc") || TextUtils.equals(packageName, "com.elvator.phoneapp.kc")){
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setPackage(packageName);
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                for(ResolveInfo info: infos){
                    app = new App();
                    app.label = info.loadLabel(pm).toString();
                    app.packageName = packageName;
                    app.activityName = info.activityInfo.name;
                    appList.add(app);
                }
            }
        }
    }

    public App getApp(String appName) {
        for (App app : appList) {
            // The label must match exactly. When labels repeat, the earliest entry wins, which for
            // the two special packages is the package entry ahead of its activities.
            if(TextUtils.equals(appName, app.label)) {
                return app;
            }
        }
        return null;
    }

    public String getAppNames() {
        StringBuilder sb = new StringBuilder();
        for (App app : appList) {
            if(sb.length() > 0) {
                // Labels are joined with "、", e.g. "Phone、Clock"; an empty list gives "".
                sb.append("、");
            }
            sb.append(app.label);
        }
        return sb.toString();
    }
}
