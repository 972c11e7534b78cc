/*
 * Starts a transparent, title-less activity that carries out one queued job for callers that are
 * not activities themselves. The jobs are a TaskSequence run off the main thread, a spoken prompt
 * followed by a phone call, a stored Intent or a record-audio permission request, the input method
 * picker, or opening another package. The static launch methods put their payload in static fields
 * and then start this activity. From Android Q, when the shortcut service is available, the start
 * goes through ShortcutSender; otherwise it is a direct start with a new-task flag. onCreate
 * checks those fields in a fixed order, clears the one it takes and does the work. onPause
 * finishes the activity unless a permission request is in progress.
 */
package com.elvator.dmvoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import permission.request.core.DeniedPermissions;
import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;
import permission.request.core.PermissionUtil;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.WeakHandler;
import com.elvator.common.gesture.GestureHost;
import app.automation.TaskSequence;
import com.elvator.dmvoice.shortcut.ShortcutSender;
import com.elvator.dmvoice.skill.DeviceUtil2;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.util.NumberParser;

import java.util.concurrent.Executors;

public class LaunchHelper extends Activity
{
    /**
     * Used only for the delayed picker post in onResume; handleMessage ignores every message.
     */
    private LaunchHandler handler = new LaunchHandler(this);
    private static class LaunchHandler extends WeakHandler<LaunchHelper>
    {
        public LaunchHandler(LaunchHelper outer)
        {
            super(outer);
        }

        @Override
        protected void handleMessage(Message msg, LaunchHelper outer)
        {
        }
    }

    /**
     * Hand-off slots that onCreate reads and clears. They are static because the activity instance
     * does not exist yet when launchTask stores them, so a second launch before onCreate runs
     * replaces the first payload.
     */
    private static TaskSequence pendingTask;
    private static CommonListFragment.RefreshRequestHandler pendingHandler;

    /**
     * Stores the task and its optional refresh callback, then starts this activity. On Q and later
     * with the shortcut service, the start is requested through ShortcutSender with a '#'-joined
     * string of a label, the package name and this class name. Otherwise startActivity is used
     * with FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
     */
    public static void launchTask(Context context, TaskSequence task, CommonListFragment.RefreshRequestHandler handler)
    {
        pendingTask = task;
        pendingHandler = handler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CommonUtils.isShortcutServiceAvailable(context))
        {
            ShortcutSender.sendExtraString(context, "launchActivity", "晨星语音#" + context.getPackageName() + "#" + LaunchHelper.class.getName());
        }
        else
        {
            Intent intent = new Intent(context, LaunchHelper.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Passes the target package as an intent extra instead of a static field and fires it once
     * through a one-shot PendingIntent. If send throws, it falls back to a direct startActivity
     * with the same intent. NO_ANIMATION suppresses the transition for this invisible helper.
     */
    public static void launchPackage(Context context, String pkg)
    {
        Intent intent = new Intent(context, LaunchHelper.class);
        intent.putExtra("launchPackagename", pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try
        {
            pendingIntent.send();
        }
        catch (Exception e)
        {
            context.startActivity(intent);
        }
    }

    /**
     * Prompt-and-call payload. A non-null phoneNumber is what routes onCreate to the prompt
     * branch, so promptText and slotName are read only when a number is set.
     */
    private static String phoneNumber;
    private static String promptText;
    private static String slotName;

    /**
     * Uses the same start route as launchTask; onCreate reads the number, prompt text and SIM slot
     * name once.
     */
    public static void launchPrompt(Context context, String promptText, String slotName, String number)
    {
        phoneNumber = number;
        LaunchHelper.promptText = promptText;
        LaunchHelper.slotName = slotName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CommonUtils.isShortcutServiceAvailable(context))
        {
            ShortcutSender.sendExtraString(context, "launchActivity", "晨星语音#" + context.getPackageName() + "#" + LaunchHelper.class.getName());
        }
        else
        {
            Intent intent = new Intent(context, LaunchHelper.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Three routes. On Q and later with the shortcut service, it asks that service to run
     * TOGGLE_DEFAULT_IME. Above O (API 27 and 28, or Q without the service), it starts this
     * activity with the showInputMethodPicker extra so the picker opens from a resumed activity.
     * On O and earlier, it calls showInputMethodPicker directly on the given context.
     */
    public static void showInputMethodPicker2(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CommonUtils.isShortcutServiceAvailable(context))
        {
            ShortcutSender.sendExtraString(context, "stFuntion", STFuntions.TOGGLE_DEFAULT_IME.name());
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
        {
            Intent intent = new Intent(context, LaunchHelper.class);
            intent.putExtra("showInputMethodPicker", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try
            {
                pendingIntent.send();
            }
            catch (Exception e)
            {
                context.startActivity(intent);
            }
        }
        else
        {
            ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
        }
    }

    /**
     * Queues a marker intent whose action only onCreate recognises. It is never started itself;
     * onCreate turns it into a RECORD_AUDIO request.
     */
    public static void launchRecordPermission(Context context)
    {
        launchWithIntent(context, new Intent("requestPermissionRecordAudio"));
    }

    /**
     * Stores the intent so onCreate can start it from an activity context, or treat it as the
     * permission marker. Then starts this activity by the same route as launchTask.
     */
    public static void launchWithIntent(Context context, Intent intent)
    {
        pendingIntent = intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CommonUtils.isShortcutServiceAvailable(context))
        {
            ShortcutSender.sendExtraString(context, "launchActivity", "晨星语音#" + context.getPackageName() + "#" + LaunchHelper.class.getName());
        }
        else
        {
            Intent i= new Intent(context, LaunchHelper.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private static Intent pendingIntent;

    /**
     * Builds a DELETE intent for package:pkg, which opens the system uninstall confirmation for
     * that package. It is routed through launchWithIntent so this activity is the one that starts
     * it.
     */
    public static void uninstallPackage(Context context, String pkg)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DELETE");
        intent.setData(Uri.parse("package:"+pkg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchWithIntent(context, intent);
    }

    /**
     * Set just before a permission dialog covers this activity. Without it, the pause caused by
     * the dialog would finish the activity before the callback arrives.
     */
    private boolean requestingPermission = false;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 无标题

        // 透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A transparent background with zero dim leaves whatever was on screen visible while this
        // helper runs.
        getWindow().setDimAmount(0F);

        // Branches are tried in a fixed priority: pending task, pending phone prompt, pending
        // intent, picker extra, and otherwise package launch. Each branch copies its static
        // payload into locals and clears the field first, so a new launch can store fresh data
        // without touching the job in progress.
        if (pendingTask != null)
        {
            final TaskSequence independentTask = pendingTask;
            final CommonListFragment.RefreshRequestHandler refreshHandler = pendingHandler;
            pendingTask = null;
            pendingHandler = null;

            // The task receives this activity as its context, so anything it starts uses an
            // activity context.
            independentTask.setContext(this);

            // doInBackground runs the task off the main thread. onPostExecute runs on the main
            // thread, reports the Boolean result to the refresh handler if one was given, and only
            // then finishes the activity.
            AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return independentTask.execute(ConfigManager.getInstance());
                }

                @Override
                protected void onPostExecute(Boolean succeed) {
                    if (refreshHandler != null)
                    {
                        refreshHandler.onRefreshRequest(succeed);
                    }
                    finish();
                }
            };
            // Each run gets a new cached thread pool rather than the default serial executor, so
            // this task does not wait behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                task.executeOnExecutor(Executors.newCachedThreadPool());
            }
            else
            {
                task.execute();
            }
        }
        else if (phoneNumber != null)
        {
            // Only this branch shows a layout; every other branch stays invisible.
            setContentView(LayoutRes.dialog_activity);
            // The number is taken and cleared; promptText and slotName stay in their fields.
            final String phone = phoneNumber;
            phoneNumber = null;

            View container = findViewById(IdRes.linearlayout);
            ((TextView)findViewById(IdRes.text)).setText(promptText);

            // A touch action registered under code 3 on the container stops the speech and closes
            // the prompt.
            new GestureHost(this, container).registerOnTouchActionListener(3, (action, data) -> {
                VoiceService.getInstance().stopSpeak();
                finish();
            });

            // Speaks the prompt with the [p1000] marker appended. When speech completes, it places
            // the call with the captured number and the current slotName, then finishes.
            VoiceService.getInstance().speakWithCallback(promptText + "[p1000]", () -> {
                callNumber(phone, slotName);
                finish();
            });
        }
        else if (pendingIntent != null)
        {
            final Intent intent = pendingIntent;
            pendingIntent = null;
            // The marker action from launchRecordPermission means request RECORD_AUDIO instead of
            // starting the intent.
            if (TextUtils.equals(intent.getAction(), "requestPermissionRecordAudio"))
            {
                requestingPermission = true;
                String[] perms = {"android.permission.RECORD_AUDIO"};
                PermissionRequest.Builder request = PermissionUtil.with(this);
                request.permissions(perms);
                // Request code 110. Granted simply finishes; denied opens a confirm dialog that
                // offers to open permission settings.
                request.request(110, new PermissionCallback() {
                    @Override
                    public void onGranted()
                    {
                        finish();
                    }

                    @Override
                    public void onDenied(DeniedPermissions denied)
                    {
                        ConfirmDialog.open(LaunchHelper.this, "请在晨星安卓权限设置中，允许晨星安卓录音权限", (confirm) -> {
                            if (confirm) // 确认跳转到授权界面
                            {
                                try
                                {
                                    // First tries a vendor-specific permission editor for this
                                    // package. If starting it throws, control falls to the
                                    // standard app-details settings screen, and if that also fails
                                    // nothing is shown. The return after finish keeps the activity
                                    // from reaching the second finish below.
                                    Intent localIntent = new Intent(
                                            "miui.intent.action.APP_PERM_EDITOR");
                                    localIntent.setClassName(
                                            "com.miui.securitycenter",
                                            "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                    localIntent.putExtra("extra_pkgname", getPackageName());
                                    startActivity(localIntent);
                                    finish();
                                    return;
                                }
                                catch (Exception localException)
                                {
                                    try
                                    {
                                        Intent localIntent2 = new Intent(
                                                "android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent2
                                                .setData(Uri
                                                        .parse("package:"
                                                                + getPackageName()));
                                        startActivity(localIntent2);
                                    }
                                    catch (Exception localException2)
                                    {
                                    }
                                }
                            }
                            // Reached when the user cancels and after the fallback settings path.
                            finish();
                        });
                    }
                });
            }
            else
            {
                try
                {
                    // Any other stored intent is started from this activity. A failure is only
                    // logged, and the helper finishes either way.
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finish();
            }
        }
        else if (getIntent().hasExtra("showInputMethodPicker"))
        {
            // 输入法选择框在 onResume 中弹出
        }
        else
        {
            try
            {
                // Two package names get dedicated intents: an explicit launcher MAIN intent
                // limited to that package, and a custom action. Every other package uses its
                // default launch intent from the PackageManager. Any exception while resolving or
                // starting is logged, and the helper still finishes.
                String pkg = getIntent().getStringExtra("launchPackagename");
                if (TextUtils.equals("com.huawei.hidisk", pkg)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(pkg);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                } else if (TextUtils.equals("com.hihonor.devicemanager", pkg)) {
                    Intent intent = new Intent("hihonor.intent.action.PHONE_MANAGER");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the foreground ends the helper, except after a permission request has begun.
        // requestingPermission is never reset in this class, so after that point only the
        // permission callbacks finish it.
        if(!requestingPermission)
            finish();
    }

    /**
     * Asks an external package, by explicit action and package, to place a voice call. The slot
     * extra is NumberParser.parseSimCard(slotName) minus one, so a parsed 1 becomes slot 0. If the
     * activity cannot be started, a market search for the calling app is opened instead.
     */
    private void callNumber(String number, String slotName) {
        try {
            Intent intent = new Intent("com.elvator.phonepackage.forvoicecall");
            intent.setPackage("com.elvator.phonepackage.kc");
            intent.putExtra("PhoneNumber", number);
            intent.putExtra("slot", NumberParser.parseSimCard(slotName) - 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            DeviceUtil2.searchAppInMarket("晨星通讯");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The picker is shown 100 ms after every resume, from the resumed window rather than from
        // onCreate, and the activity then finishes. For intents without the extra the posted
        // runnable does nothing.
        handler.postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (getIntent().hasExtra("showInputMethodPicker"))
                {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                    finish();
                }
            }
        }, 100L);
    }
}
