/*
 * Lists cloud backup-and-restore entries, one per SyncItem, and hands each one to the app that
 * performs its sync. A click first maps the string-resource command id to a SyncItem. It then
 * queries the package manager for activities that answer the sync action and category, picks the
 * one belonging to the item's package, and launches it with the current auth token. Contacts,
 * clock and useful expressions are handled in place instead. When no matching app is found, or
 * launching fails, the user is offered a download and install of that app.
 */
package com.elvator.settings.account;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import c.l.a.a_2;
import c.l.a.b_2;
import c.l.a.c_2;
import c.l.a.e_2;

import com.elvator.account.enums.SyncItem;
import com.elvator.account.sync.ContactListItem;
import com.elvator.account.sync.SyncMenu;
import com.elvator.clock.syncv1.SyncActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.tools.tasks.AppDownloadAndInstallTask1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudSyncFragment extends SettingListFragment
{
    public CloudSyncFragment(CommonListActivity app)
    {
        super(app);
    }

    /**
     * Returns the entry whose package name equals packageName as soon as it is seen. Otherwise it
     * returns the last toolbox entry whose activity class name starts with packageName, or null
     * when neither exists.
     */
    private ContactListItem findSyncApp(List<ContactListItem> items, String packageName) {
        ContactListItem toolboxSyncApp = null;
        for (ContactListItem app : items) {
            // The toolbox may provide the sync entry for other packages; use it only as a fallback
            if (TextUtils.equals(app.getName(), "com.elvator.toolbox.kc") && app.getSummary().startsWith(packageName)) {
                toolboxSyncApp = app;
            }
            if (app.getName().equals(packageName)) {
                return app;
            }
        }
        return toolboxSyncApp;
    }

    /**
     * Each resolved activity becomes a ContactListItem whose fields are reused. The name holds the
     * package, the summary holds the activity class, the phone holds the application label, and
     * the label holds the activity label. An empty or null query result yields an empty list.
     */
    private List<ContactListItem> querySyncApps() {
        List<ContactListItem> result = new ArrayList<>();
        PackageManager p = this.mActivity.getPackageManager();
        Intent mainIntent = new Intent("com.elvator.action.ELVATOR.SYNC", null);
        mainIntent.addCategory("com.elvator.category.ELVATOR.SYNC");
        List<ResolveInfo> apps = p.queryIntentActivities(mainIntent, 0);
        if (!Fusion.isEmpty(apps)) {
            for (ResolveInfo info : apps) {
                try {
                    // If the package can't be read, the exception skips only this entry and the
                    // rest are still collected.
                    String name = p.getPackageInfo(info.activityInfo.packageName, 0).applicationInfo.loadLabel(p).toString();
                    ContactListItem application = new ContactListItem();
                    application.setPhone(name);
                    application.setSummary(info.activityInfo.name);
                    application.setName(info.activityInfo.packageName);
                    application.setLabel(info.loadLabel(p).toString());
                    result.add(application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The package list is queried on every click, so an app installed since the last click is
     * found without reopening the screen.
     */
    private void syncModule(SyncItem item) {
        List<ContactListItem> apps = querySyncApps();
        ContactListItem app = findSyncApp(apps, item.getPackageName());
        if (app == null) {
            promptInstallApp(mActivity.getString(item.getAppNameRes()), item.getPackageName());
        } else {
            launchSyncApp(app);
        }
    }

    /**
     * The explicit component is built from the package and activity class stored by querySyncApps,
     * so the intent reaches exactly the activity that was found.
     */
    private void launchSyncApp(ContactListItem app) {
        Intent intent = new Intent("com.elvator.action.ELVATOR.SYNC");
        intent.setComponent(new ComponentName(app.getName(), app.getSummary()));
        intent.putExtra("token", NewDAuth.getInstance().getAuthToken());
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            promptInstallApp(app.getPhone(), app.getName());
        }
    }

    /**
     * Installation starts only after the user confirms. Cancelling leaves everything unchanged.
     */
    private void promptInstallApp(String appName, String packageName) {
        ConfirmDialog.open(this, mActivity.getString(R.string.you_have_not_instal_newversion_app, appName),
                isConfirm -> {
                    if (isConfirm) {
                        AppDownloadAndInstallTask1.execute(mActivity, packageName, appName);
                    }
                }
        );
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        // Indexed in parallel with keys below: items[i] is stored under keys[i]. Both arrays must
        // keep the same length and order, here 13 entries each.
        SyncItem[] items = new SyncItem[] {
                SyncItem.CONTACT,
                SyncItem.NOTEPAD,
                SyncItem.ICON,
                SyncItem.FAVOURITE,
                SyncItem.WORD,
                SyncItem.SENTENCE,
                SyncItem.NEW_SETTINGS,
                SyncItem.CLOCK,
                SyncItem.BOOK,
                SyncItem.MUSIC,
                SyncItem.STOCK,
                SyncItem.REMOTECONTROLLER,
                SyncItem.FINANCIAL,
        };
        SettingKey[] keys = new SettingKey[] {
                SettingKey.S34,
                SettingKey.S35,
                SettingKey.S37,
                SettingKey.S38,
                SettingKey.S39,
                SettingKey.S40,
                SettingKey.S42,
                SettingKey.S43,
                SettingKey.S44,
                SettingKey.S45,
                SettingKey.S46,
                SettingKey.S47,
                SettingKey.S4711
        };

        for (int i = 0; i < items.length; i ++) {
            SyncItem item = items[i];
            SettingKey key = keys[i];
            // A SyncItem whose name resource is 0 gets no entry. The name resource id also serves
            // as the command id, which is why onCmdItemClicked switches on R.string values.
            if (item.getSyncNameRes() != 0) {
                itemMap.put(key, new CommandItem(item.getSyncNameRes(), mActivity.getString(item.getSyncNameRes()) + mActivity.getString(R.string.cloud_sync)));
            }
        }
    }

    @Override
    public String getPromptText()
    {
        return mActivity.getString(R.string.backup_and_restore);
    }

    @Override
    public void onCmdItemClicked(CommandItem item)
    {
        // Cases that set syncItem go through the shared syncModule lookup at the end. Cases that
        // handle the click themselves leave it null.
        SyncItem syncItem = null;
        switch (item.cmdStrId) {
            case R.string.item_list_sync_note:
                syncItem = SyncItem.NOTEPAD;
                break;

            case R.string.item_list_sync_contact:
                // Contact sync needs both read and write contact access. If either is missing,
                // both are requested before the contact sync menu opens.
                if (!b_2.a(mActivity, "android.permission.WRITE_CONTACTS") ||
                        !b_2.a(mActivity, "android.permission.READ_CONTACTS")) {
                    e_2.b_2 builder = b_2.a(mActivity);
                    builder.a("android.permission.READ_CONTACTS",
                            "android.permission.WRITE_CONTACTS");
                    // The first callback opens contact sync once access is available. The second
                    // speaks a message that access could not be obtained.
                    builder.a(110, new c_2() {
                                @Override
                                public void a() {
                                    SyncMenu.showContactSync(mActivity);
                                }

                                @Override
                                public void a(a_2 result) {
                                    Fusion.syncTTS(mActivity.getString(R.string.unable_to_obtain_th));
                                }
                            }
                    );
                } else {
                    SyncMenu.showContactSync(mActivity);
                }
                break;

            case R.string.item_list_sync_input_word:
                syncItem = SyncItem.WORD;
                break;

            case R.string.item_list_sync_browser_web_url:
                syncItem = SyncItem.FAVOURITE;
                break;

            case R.string.item_list_sync_new_settings:
                syncItem = SyncItem.NEW_SETTINGS;
                break;

            case R.string.item_list_sync_desktop_icon:
                syncItem = SyncItem.ICON;
                break;

            // Clock sync is served by this app's own SyncActivity, so it is started directly, with
            // no package lookup.
            case R.string.item_list_sync_clock: {
                Intent intent = new Intent("com.elvator.action.ELVATOR.SYNC");
                intent.setClass(mActivity, SyncActivity.class);
                intent.putExtra("token", NewDAuth.getInstance().getAuthToken());
                mActivity.startActivity(intent);
                break;
            }
            case R.string.item_list_sync_music:
                syncItem = SyncItem.MUSIC;
                break;

            case R.string.item_list_sync_book:
                syncItem = SyncItem.BOOK;
                break;

            case R.string.item_list_sync_financial:
                syncItem = SyncItem.FINANCIAL;
                break;

            case R.string.item_list_sync_remotecontroler:
                syncItem = SyncItem.REMOTECONTROLLER;
                break;

            case R.string.item_list_sync_useful_expressions:
                SyncMenu.showExpressionSync(mActivity);
                break;

        }
        // Ids that match no case leave syncItem null and do nothing.
        if (syncItem != null) {
            syncModule(syncItem);
        }
    }

}
