/*
 * Builds and drives the top-level settings menu. itemListUpdater fills mItemList from a fixed list
 * of string IDs, filtered by device support, service state and launch extras, and
 * itemClickListener maps a tapped item's ID to a sub-list level, another activity or a background
 * UI-automation sequence. onCreate binds the phone service through serviceConnection, which stores
 * the proxy in the static accessService and rebuilds the menu once the service connects while the
 * first level is shown. Items that need storage go through requestExternalStoragePermission, which
 * asks for confirmation and then either opens the all-files access screen (finished in
 * onActivityResult under request code 100) or requests the runtime permissions through
 * PermissionCallback. Key events are copied to a KeyEventDispatcher that the activity registers
 * with as its listener.
 */
package com.elvator.settings;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.accessibility.IfCluster;
import com.elvator.account.CloudAccount;
import com.elvator.account.UserCenterActivity;
import com.elvator.common.AppUpdater;
import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common2.KeyEventDispatcher;
import com.elvator.dm2019useguidance.ZX30GuidanceActivity;
import com.elvator.market.AppMarket;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneServiceInterface;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.AboutPhoneSettings;
import com.elvator.settings.account.UserManualList;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.elvator.settings.subsettings.KeyShortcutSettings;
import com.elvator.settings.subsettings.OcrSettingsFragment;
import com.elvator.settings.subsettings.ShortcutSettingsActivity;
import com.elvator.settings.subsettings.SystemSettingsFragment;
import com.elvator.settings.subsettings.TtsSettingsFragment;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import app.automation.AccessTask;
import app.automation.TaskSequence;
import app.permission.PermissionRequest;
import app.permission.PermissionUtil;
import app.remote.operation.SystemOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NewApi lint warnings are suppressed for the whole class, so API-level guards such as the SDK_INT
 * branch in requestExternalStoragePermission are not checked by the build.
 */
@SuppressLint("NewApi")
public class SystemSettingActivity extends CommonListActivity implements KeyEventDispatcher.KeyEventListener {
    /**
     * Set to the newest activity in onCreate; openCheckConfig and the device_info and user_manual
     * click cases use it in place of this.
     */
    private static SystemSettingActivity instance;
    /**
     * Proxy to the phone service, set in serviceConnection.onServiceConnected and cleared on
     * disconnect. It stays null until binding completes, which is why isEvaluationVersion and
     * onDestroy both test it.
     */
    public static PhoneServiceInterface accessService;

    /**
     * Assigned only at the end of onCreate's normal path, so it is not created when onCreate
     * returns early; onActivityResult calls checkUpdate on it for request code 1000.
     */
    private AppUpdater appHelper;

    /**
     * Asks the bound service when one is connected, otherwise reads the integer setting, where
     * only the value 1 counts as true. If either lookup throws, the method falls back to true. A
     * RemoteException does not fall through to the Settings read.
     */
    public static boolean isEvaluationVersion(Context context) {
        if (accessService != null) {
            try {
                return accessService.isEvaluation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return Settings.System.getInt(context.getContentResolver(), "com.elvator.setting.EvaluationVersion") == 1;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Read from the show_dmmarket extra with a default of false; it selects the enter prompt in
     * onCreate and is one of the two conditions for listing the dmmaket item.
     */
    private boolean showDmMarket;
    /**
     * True when the intent carries enterHelpsFragment. The top level is then never entered, and
     * onResume skips rebuilding the menu.
     */
    private boolean fromHelpsFragment;

    /**
     * Binding completes asynchronously in serviceConnection, so accessService is still null right
     * after this returns.
     */
    private void bindAccessService() {
        ConfigManager.bindService(this, serviceConnection);
    }

    /**
     * Carries the caller's handler across the all-files access screen: it is stored before
     * startActivityForResult with code 100 and called from onActivityResult if access was granted.
     */
    private CommonListFragment.RefreshRequestHandler pendingRefreshHandler;

    /**
     * Reached from onKeyTap on the delete key. It does nothing when there is no current level or
     * the level has no page.
     */
    private void dispatchRightFling() {
        CommonListLevel level = this.getCurrentLevel();
        if (level == null) {
            return;
        }

        if (level.getCurrentPage() != null) {
            level.getCurrentPage().onRightFling();
        }
    }

    /**
     * Sends the evaluation flag as an extra; any exception from starting the activity is only
     * printed.
     */
    private void openCheckConfig() {
        try {
            Intent intent = new Intent(instance, CheckConfigActivity.class);
            intent.putExtra("isEvaluationVersion", isEvaluationVersion(this));
            startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * When the installed com.google.android.tts version code is above this value, upgradeGoogleTts
     * force-stops that package before running the store automation.
     */
    private static final int GOOGLE_TTS_NEWST_VERSIONCODE = 210392765;

    /**
     * Has two independent parts. If the installed TTS version is above the constant, it binds an
     * option service that force-stops the package. Then, whatever the version, it queues a store
     * automation that searches for the package, opens the matching result, opens more options,
     * taps the checked entry and finishes with back steps. The bind is asynchronous, so the force
     * stop has no fixed order against the automation.
     */
    private void upgradeGoogleTts() {
        int version = AppUtil.getVersionCode(this, "com.google.android.tts");
        if (version > GOOGLE_TTS_NEWST_VERSIONCODE) {
            Intent intent = new Intent("com.elvator.SystemOptionService");
            intent.setPackage("com.elvator.dmoption");
            bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, android.os.IBinder service) {
                    SystemOperation systemOperation = SystemOperation.Stub.asInterface(service);
                    try {
                        systemOperation.forceStop("com.google.android.tts");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        // Unbinding in finally makes this a one-shot connection that is released
                        // whether or not forceStop throws.
                        SystemSettingActivity.this.unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

            }, Context.BIND_AUTO_CREATE);
        }

        // 启动Google Play的语音合成
        TaskSequence taskSequence = new TaskSequence();
        taskSequence.setContext(this);

        // 启动Google Play的语音合成
        taskSequence.addTask(AccessTask.launchActivityWithData("com.android.vending",
                Intent.ACTION_VIEW, Uri.parse("market://search?q=com.google.android.tts"),
                new int[] {Intent.FLAG_ACTIVITY_CLEAR_TASK}));

        // 点击搜索出来的第一个应用
        String jsonForTTSEntry = "{\"childCount\":0,\"className\":\"android.view.View\",\"desc\":\"Speech Recognition & Synthesis\",\"index\":-1}";
        // The wait and the click use the same descriptor string, so both steps target the same
        // node.
        taskSequence.addTask(AccessTask.waittingNode(jsonForTTSEntry, 10000));
        taskSequence.addTask(AccessTask.clickNode(jsonForTTSEntry, -1));

        // 点击选项按钮（“更多选项”按钮）
        String jsonForMoreOptions = "{\"childCount\":0,\"className\":\"android.view.View\",\"desc\":\"" + getString(R.string.vending_more_options) + "\",\"index\":0}";
        taskSequence.addTask(AccessTask.waittingNode(jsonForMoreOptions, 10000));
        taskSequence.addTask(AccessTask.clickNode(jsonForMoreOptions));

        String jsonForTTSChecked = "{\"childCount\":0,\"className\":\"android.view.View\",\"desc\":\"" + getString(R.string.vending_checked) + "\",\"index\":0}";
        // Unlike the two earlier nodes, this click has no wait step before it.
        taskSequence.addTask(AccessTask.clickNode(jsonForTTSChecked));

        // Three trailing back steps are queued with minimum error indices 0, 1 and 3 passed to
        // setExecuteWhileErrorIndexMin; that setting, not only their position, decides whether
        // each one runs.
        AccessTask backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(0);
        taskSequence.addTask(backTask);

        backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(1);
        taskSequence.addTask(backTask);

        backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(3);
        taskSequence.addTask(backTask);

        // execute is called on a new thread rather than on the UI thread that delivered the click.
        new Thread() {
            @Override
            public void run() {
                taskSequence.execute(ConfigManager.getInstance());
            }
        }.start();
    }

    /**
     * Queues a UI automation on com.google.android.youtube. It launches the app with CLEAR_TASK,
     * opens the me tab and then settings, finds the play label inside a RecyclerView, waits for
     * the picture-in-picture option and branches on that option's checked state. It ends with four
     * back steps. Like upgradeGoogleTts, it runs the sequence on a new thread.
     */
    private void turnOffYoutubePip() {
        TaskSequence taskSequence = new TaskSequence();
        taskSequence.setContext(this);

        // 1, 打开Youtube APP，进入“我”界面
        taskSequence.addTask(AccessTask.launchActivity(
                "com.google.android.youtube.app.honeycomb.Shell$HomeActivity",
                "com.google.android.youtube",
                Intent.FLAG_ACTIVITY_CLEAR_TASK));
        String json = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"matcheWithEquals\":true,\"text\":\"" + getString(R.string.youtube_me) + "\"}";
        taskSequence.addTask(AccessTask.waittingNode(json, 10000));
        taskSequence.addTask(AccessTask.clickNode(json, -1));

        // 2, 点击设置按钮
        String jsonForSettings = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"" + getString(R.string.youtube_setting) + "\",\"index\":-1}";
        taskSequence.addTask(AccessTask.clickNode(jsonForSettings));

        // 3, 找到“播放”这个label
        String jsonForRecyclerView = "{\"childCount\":2147483647,\"className\":\"android.support.v7.widget.RecyclerView\",\"index\":-1}";
        String jsonForPinP = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"text\":\"" + getString(R.string.youtube_play) + "\",\"matcheWithEquals\":true}";
        taskSequence.addTask(AccessTask.chainNodes(jsonForRecyclerView, jsonForPinP, new int[] {-1}));

        // 4, 找到“Picture-in-picture”选项，判断是否被选中
        String jsonForPipOption = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"text\":\"" + getString(R.string.youtube_pip) + "\",\"index\":-1}";

        // sometime the pip option is not found, we have to wait
        taskSequence.addTask(AccessTask.waittingNode(jsonForPipOption, 1000));

        // One map holding only the isChecked condition, with an empty value, is shared by the
        // outer check and the nested check.
        Map<IfCluster, String> conditionMap = new HashMap<IfCluster, String>();
        conditionMap.put(IfCluster.isChecked, "");
        // The outer check tests the option with the extra arguments -1, 2, and the if-branch
        // clicks the option with those same arguments.
        AccessTask task = AccessTask.judgeCondition(jsonForPipOption, conditionMap, -1, 2);

        List<AccessTask> ifTaskList = new ArrayList<AccessTask>();
        ifTaskList.add(AccessTask.clickNode(jsonForPipOption, -1, 2));

        List<AccessTask> elseTaskList = new ArrayList<AccessTask>();
        // The else-branch repeats the check with the arguments -1, -1, 1, 0 and, if it holds, runs
        // clickNodeWhenChecked with those same arguments. The nested ifThenElse has no else list.
        AccessTask elseCondition = AccessTask.judgeCondition(jsonForPipOption, conditionMap, -1, -1, 1, 0);
        List<AccessTask> elseTaskList2 = new ArrayList<AccessTask>();
        elseTaskList2.add(AccessTask.clickNodeWhenChecked(jsonForPipOption, new int[] { -1, -1, 1, 0 }, true, -1, -1, 1, 0));
        elseTaskList.add(AccessTask.ifThenElse(elseCondition, elseTaskList2, null));

        task = AccessTask.ifThenElse(task, ifTaskList, elseTaskList);
        taskSequence.addTask(task);

        // Four back steps follow, with minimum error indices 0, 1, 3 and 3.
        AccessTask backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(0);
        taskSequence.addTask(backTask);

        backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(1);
        taskSequence.addTask(backTask);

        backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(3);
        taskSequence.addTask(backTask);

        backTask = AccessTask.back();
        backTask.setExecuteWhileErrorIndexMin(3);
        taskSequence.addTask(backTask);

        new Thread() {
            @Override
            public void run() {
                taskSequence.execute(ConfigManager.getInstance());
            }
        }.start();
    }

    /**
     * If access is already held, the handler is called at once and no dialog is shown. Otherwise a
     * confirm dialog opens, and only a positive answer continues. From API 30 the requirement is
     * all-files access; below it both the read and the write storage permissions are needed. A
     * negative answer leaves the handler uncalled.
     */
    public void requestExternalStoragePermission(final CommonListFragment.RefreshRequestHandler handler) {
        String messageText;
        FullScreenDialog.onResultListener resultListener;
        // Android 11 建议使用android.Manifest.permission.MANAGE_EXTERNAL_STORAGE，需要单独处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                handler.onRefreshRequest(null);
                return;
            }

            messageText = getString(R.string.in_order_to_be_able);
            resultListener = new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean isTrue) {
                    if (isTrue) {
                        // Stored before the launch so that onActivityResult, under the same
                        // request code 100, can resume the caller.
                        pendingRefreshHandler = handler;
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 100);

                        // When the accessibility service is running, it tries to grant the
                        // permission itself. One second after the launch it clicks the first
                        // Switch or CheckBox it finds, and one second after that it presses back
                        // if access is now granted. Without the service the user must toggle the
                        // permission by hand.
                        MyAccessibilityService service = MyAccessibilityService.instance;
                        if (service != null) {
                            // The delays are posted on the service's handler, not on this
                            // activity's mainHandler.
                            final Handler mHandler = service.handler;
                            mHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    String[] jsonArray = new String[] {
                                            "{\"childCount\":0,\"className\":\"android.widget.Switch\",\"index\":-1}",
                                            "{\"childCount\":0,\"className\":\"android.widget.CheckBox\",\"index\":-1}" };
                                    AccessibilityNodeHelper.clickFirstMatch(jsonArray);

                                    mHandler.postDelayed(new Runnable() {
                                        @Override public void run() {
                                            if (Environment.isExternalStorageManager()) {
                                                MyAccessibilityService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                                            }
                                        }
                                     }, 1000);
                                }
                             }, 1000);
                        }
                    }
                }
            };
        } else {
            if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handler.onRefreshRequest(null);
                return;
            }

            messageText = getString(R.string.in_order_to_provide);
            resultListener = new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean isTrue) {
                    if (isTrue) {
                        try {
                            String[] _permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            PermissionRequest request = PermissionUtil.request(SystemSettingActivity.this);
                            request.setPermissions(_permissions);
                            // PermissionCallback calls the handler from both result methods, so
                            // the caller continues whether or not the permissions were granted.
                            request.setCallback(110, new PermissionCallback(SystemSettingActivity.this, handler));
                       } catch (Exception e) {
                           // If building or sending the request throws, the handler is still
                           // called, so the caller proceeds without waiting.
                           handler.onRefreshRequest(null);
                       }
                    }
                }
            };
        }

        // Both API branches reach this point only when access is missing, each with its own
        // message and listener.
        ConfirmDialog.open(this, messageText, resultListener);
    }

    @Override
    public void back() {
        // Stops any audio preview before leaving the level, as notifyBackToPreviousLevel and
        // onPause also do.
        AudioFeedbackSettings.stopPreview();
        super.back();
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Every down and up event is copied to the dispatcher before normal dispatch, and the
        // super result is returned, so the dispatcher sees keys without consuming them.
        final int iKeyCode = event.getKeyCode();

        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            keyEventHandler.onKeyDown(iKeyCode, event);
        } else if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
            keyEventHandler.onKeyUp(iKeyCode, event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void notifyBackToPreviousLevel(ListTouchFormActivity listTouchForm) {
        AudioFeedbackSettings.stopPreview();
        super.notifyBackToPreviousLevel(listTouchForm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Key shortcut results are tried first; if KeyShortcutSettings reports the result handled,
        // only super runs. Otherwise the request code is matched below, and super runs at the end
        // in every case.
        if (KeyShortcutSettings.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 11) {
            // For code 11, a result other than OK sets the flag that replays the enter prompt on
            // resume. OK clears the flag, sets CountinMinutes to -1 and steps back one level.
            if (resultCode != RESULT_OK) {
                ifPlayEnterStringOnResume = true;
            } else {
                ifPlayEnterStringOnResume = false;
                ConfigManager.getInstance().setInt("CountinMinutes", -1);
                notifyBackToPreviousLevel(this);
            }
        } else if (requestCode == 16) {
            // For code 16, an OK result is announced and broadcast as restoredefault; other
            // results do nothing.
            if (resultCode == RESULT_OK) {
                ConfigManager.getInstance().speak(getString(R.string.restored));

                // 发一个广播
                Intent intentBroadcast = new Intent("com.elvator.desktop.restoredefault");
                sendBroadcast(intentBroadcast);
            }
        } else if (requestCode == 21) {
            // 联想专用
            if (resultCode == RESULT_OK) {
                // Opens a fixed component in another package. If it is not installed,
                // ActivityNotFoundException is swallowed and nothing happens.
                try {
                    ComponentName comp = new ComponentName("com.lenovo.safecenter",
                            "com.lenovo.safecenter.MainTab.SplashActivity");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(comp);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        } else if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                notifyBackToPreviousLevel(this);
            }
        } else if (requestCode == 100) {
            // The grant is read directly from Environment, not from resultCode. Access that is
            // still missing leaves the pending handler uncalled.
            if (Environment.isExternalStorageManager()) {
                pendingRefreshHandler.onRefreshRequest(null);
            }
        } else if (requestCode == 1000) {
            // For code 1000, an OK result reruns the update check.
            if (resultCode == RESULT_OK) {
                appHelper.checkUpdate();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity when the first level is shown or the current level is marked
        // top-level. Otherwise it speaks a back cue and steps back, unless the level asks for back
        // confirmation, in which case nothing happens here. Example: at level 2, with a level that
        // is neither top-level nor confirming, the cue is spoken and level 1 is shown.
        CommonListLevel level = this.getCurrentLevel();
        // 如果是一级菜单，直接退出
        if ((mCurrentLevel > 0 && level != null && level.isTopLevel()) ||
                mCurrentLevel == 1) {
            super.onBackPressed();
            return;
        }

        if (level == null || !level.isBackConfirm()) {
            ConfigManager.getInstance().speak(getString(R.string.back));
            notifyBackToPreviousLevel(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The instance and the service binding come first, then the top level is
        // entered (unless opened from help), then config init and key registration, and then the
        // launch-mode branches.
        super.onCreate(savedInstanceState);

        instance = this;
        this.bindAccessService();
        // Stays null on both early-return paths; only the normal path below assigns a prompt.
        this.mEnterString = null;
        showDmMarket = getIntent().getBooleanExtra("show_dmmarket", false);

        /* top level status */
        ListTouchFormActivity.ListLevel topLevel = new ListTouchFormActivity.ListLevel(null, itemClickListener, itemListUpdater, itemListUpdater);
        fromHelpsFragment = getIntent().hasExtra("enterHelpsFragment");
        if (!fromHelpsFragment) {
            this.notifyNewLevelEnter(this, topLevel);
        }

        ConfigManager.getInstance().init();
        keyEventHandler.register(this);

        // LaunchMode 7 only sets the titles and returns, with no updater. Any other LaunchMode
        // value falls through to the normal path. With no LaunchMode, enterHelpsFragment opens the
        // user manual and returns.
        if (getIntent().hasExtra("LaunchMode")) {
            if (getIntent().getIntExtra("LaunchMode", -1) == 7) {
                topLevel.setStrings(getString(R.string.settings_w), getString(R.string.settings_w));
                String sysSettingMessage = getIntent().getStringExtra("LaunchParams");
                String configString = getIntent().getStringExtra("autoConfigPackages");
                return;
            }
        } else if (fromHelpsFragment) {
            enter(new UserManualList(this));
            return;
        }

        // The prompt doubles as both strings of the top level, chosen by showDmMarket.
        this.mEnterString = getString(showDmMarket ? R.string.identify_android_ma : R.string.point_out_the_setti);
        topLevel.setStrings(mEnterString, mEnterString);

        // The updater is created and started only when none of the early returns above is taken.
        appHelper = new AppUpdater(getString(com.elvator.support.R.string.app_name), "phoneapp", this);
        appHelper.startUpdate();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when a proxy has been delivered; any exception from unbinding is swallowed
        // so that super.onDestroy still runs.
        try {
            if (accessService != null) {
                this.unbindService(serviceConnection);
            }
        } catch (Exception e2) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyTap(int keyCode) {
        // Only the delete key is mapped, to a right fling on the current page. The method returns
        // false for every key.
        switch(keyCode) {
            case KeyEvent.KEYCODE_DEL:
                dispatchRightFling();
                break;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Pauses the shared ConfigManager and stops any audio preview whenever the activity leaves
        // the foreground.
        ConfigManager.getInstance().pause();
        AudioFeedbackSettings.stopPreview();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on every return to the first level, so items whose visibility or
        // description depends on login, service or launch state are current after a launched
        // activity closes.
        if (this.mCurrentLevel == 1 && !fromHelpsFragment) {
            itemListUpdater.doSomethingWithItemList();
            mListAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint({ "HandlerLeak" })
    public Handler mainHandler = new Handler();

    /**
     * Built as a field initializer, so it exists before onCreate registers this activity with it.
     */
    private KeyEventDispatcher keyEventHandler = new KeyEventDispatcher();

    /**
     * Looks up the tapped CommandItem by position and switches on its string ID. Cases that enter
     * a sub-level, run an automation or request storage access return directly. Cases that only
     * set intent break to the shared startActivity at the end, and unknown IDs return without
     * doing anything.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = null;
            final CommandItem item = (CommandItem) mItemList.get(position);
            switch (item.cmdStrId) {
            case R.string.dmaccount:
                intent = new Intent(SystemSettingActivity.this, UserCenterActivity.class);
                break;

            case R.string.main_more_settings:
                SystemSettingActivity.this.enter(new SystemSettingsFragment(SystemSettingActivity.this));
                return;

            case R.string.google_tts_donot_upgrade:
                upgradeGoogleTts();
                return;

            case R.string.turnoff_youtube_pip:
                turnOffYoutubePip();
                return;

            case R.string.soundsetting:
                // The spoken enter cue comes before the sound and connection screens start.
                ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
                intent = new Intent(SystemSettingActivity.this, RingAndVolumeSettings.class);
                break;

            case R.string.connectionsetting:
                ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
                intent = new Intent(SystemSettingActivity.this, WifiSettingActivity.class);
                break;

            case R.string.novices_guidance: 
                intent = new Intent(SystemSettingActivity.this, ZX30GuidanceActivity.class);
                break;

            case R.string.dmmaket: {
                // The market and the config check both wait for storage access; their handler
                // starts the target once access is granted or the request completes.
                requestExternalStoragePermission(new CommonListFragment.RefreshRequestHandler() {
                    @Override
                    public void onRefreshRequest(Object result) {
                        startActivity(new Intent(SystemSettingActivity.this, AppMarket.class));
                    }
                });
            }
            // This return sits after the block's closing brace and ends the case.
            return;

            case R.string.manucheckconfiguration: {
                requestExternalStoragePermission(new CommonListFragment.RefreshRequestHandler() {
                    @Override
                    public void onRefreshRequest(Object result) {
                        openCheckConfig();
                    }
                });
            }
            return;

            case R.string.shortcut_operation_settings:
                intent = new Intent(SystemSettingActivity.this, ShortcutSettingsActivity.class);
                break;

            case R.string.screenshotterocrsetting:
                SystemSettingActivity.this.enter(new OcrSettingsFragment(SystemSettingActivity.this));
                return;

            case R.string.tts_settings:
                SystemSettingActivity.this.enter(new TtsSettingsFragment(SystemSettingActivity.this));
                return;

            case R.string.device_info:
                // Uses the static instance rather than the enclosing activity as the owner of the
                // new level.
                SystemSettingActivity.instance.enter(new AboutPhoneSettings(SystemSettingActivity.instance));
                return;

            case R.string.check_system_newversion:
                // Launches a fixed update component in a new task; if it is missing or blocked,
                // the exception is only printed.
                try {
                    Intent startAppIntent = new Intent(Intent.ACTION_MAIN);
                    startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startAppIntent.setComponent(new ComponentName(
                            "com.elvator.sysupdate", "com.elvator.sysupdate.UpdateActivity"));
                    startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(startAppIntent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;

            case com.elvator.support.R.string.search:
                // Search is handed to a fresh SettingsSearchHelper with this activity as its
                // context.
                new SettingsSearchHelper().search(SystemSettingActivity.this);
                return;

            case R.string.user_manual:
                SystemSettingActivity.instance.enter(new UserManualList(instance));
                return;

            default:
                return;
            }

            startActivity(intent);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Publishes the proxy both to the static field and to ConfigManager along with the key
            // and this connection, then rebuilds the first-level menu so it reflects the
            // now-connected service.
            accessService = PhoneServiceInterface.ToolboxServiceStub.asInterface(service);
            ConfigManager.getInstance().connectService(accessService,
                    CommonUtils.serviceKey, serviceConnection);

            // Service ready.
            if (mCurrentLevel == 1) {
                itemListUpdater.doSomethingWithItemList();
                mListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            accessService = null;
            // Passing the cleared null proxy makes ConfigManager drop the disconnected service
            // too.
            ConfigManager.getInstance().connectService(accessService,
                    CommonUtils.serviceKey, serviceConnection);
        }
    };
    /**
     * Clears mItemList and rebuilds it in mainMenuList order, skipping the system update item when
     * updates are unsupported, OCR below API 21, and the market item unless showDmMarket is set
     * and the accessibility service is active. The account item is a subclass whose description is
     * recomputed from the login state on every read.
     */
    private ListTouchFormActivity.ItemListBuilder itemListUpdater = new ListTouchFormActivity.ItemListBuilder() {
        @Override
        public void doSomethingWithItemList() { // 主菜单生成
            mItemList.clear();

            int[] mainMenuList = {
                    com.elvator.support.R.string.search,
                    R.string.dmaccount,
                    R.string.tts_settings,
                    R.string.shortcut_operation_settings,
                    R.string.screenshotterocrsetting,
                    R.string.connectionsetting, R.string.soundsetting,
                    R.string.main_more_settings,
                    R.string.dmmaket,
                    R.string.manucheckconfiguration,
                    R.string.google_tts_donot_upgrade,
                    R.string.turnoff_youtube_pip,
                    R.string.check_system_newversion,
                    R.string.user_manual,
                    R.string.device_info,
            };

            for (int menuItem : mainMenuList) {
                if (menuItem == R.string.check_system_newversion
                        && !CommonUtils.isUpdateSupported()) {
                    continue;
                }

                if (menuItem == R.string.gesture_query
                        && CommonUtils.isGestureSupported()) {
                    continue;
                }

                CommandItem commandItem = null;
                if (menuItem == R.string.dmaccount) {
                    commandItem = new CommandItem(menuItem,
                            getString(menuItem)) {
                        @Override
                        protected String getDescription() {
                            // Example: when logged in, the description is signed_in_tap_to_v; when
                            // logged out, it is not_logged_in_tap.
                            cmdDes = getString(CloudAccount.isLoggedIn() ?
                                    R.string.signed_in_tap_to_v : R.string.not_logged_in_tap);
                            return super.getDescription();
                        }

                        @Override
                        protected String getSpeakString() {
                            // The spoken text joins the item and its fresh description with a
                            // comma.
                            return getItem() + ", " + getDescription();
                        }
                    };
                } else if (menuItem == R.string.screenshotterocrsetting && Build.VERSION.SDK_INT < 21) {
                    continue;
                } else if (menuItem == R.string.dmmaket && (!showDmMarket || !MyAccessibilityService.isServiceActive())) {
                    continue;
                } else {
                    commandItem = new CommandItem(menuItem, getString(menuItem));
                }

                // commandItem is never null here, because every branch that does not build it
                // continues.
                mItemList.add(commandItem);
            }
        }
    };
}
