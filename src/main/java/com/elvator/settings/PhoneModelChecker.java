/*
 * Walks the user through vendor-specific settings screens, one screen per call, for a fixed list
 * of device build keys. A lazily created single instance maps each key to a handler; handle finds
 * the handler for the given key, which removes its next pending step, opens that screen and speaks
 * an instruction. The result is true when a screen was opened and false for unknown keys, after
 * the last step, or on any error. reset refills a handler's list so its sequence can run again.
 * The handlers differ only in their step lists and in the screens each step opens.
 */
package com.elvator.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneModelChecker {

    /**
     * Each build key maps to its own handler instance, so step progress is kept per key; lookups
     * need an exact string match, and any other device gets no handler.
     */
    private final HashMap<String, ModelHandler> handlersByModel = new HashMap<>();

    private PhoneModelChecker() {

        // Logs the build key reported for this device, useful for comparing it with the keys
        // registered below.
        Log.i("DBGPHONEMODE", "[CheckExtraByPhoneModel] buildkey = " + CommonUtils.getBuildKey());

        // Keys in this group use the base handler unchanged: protected apps, permissions, floating
        // windows on older platforms, then boot start.
        handlersByModel.put("HUAWEI_GEM-703LT_GEM-703LT", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_PLK-TL01H_PLK-TL01H", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_SCL-TL00H_SCL-TL00H", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_SCL-AL00_SCL-AL00", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_SCL-CL00_SCL-CL00", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_HUAWEI RIO-CL00_RIO-CL00", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_HUAWEI RIO-AL00_RIO-AL00", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_HUAWEI GRA-TL00_GRA-TL00", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_HUAWEI GRA-UL10_GRA-UL10", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_CHE-TL00H_CHE-TL00H", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_ATH-AL00_ATH-AL00", new HuaweiDefaultHandler());
        handlersByModel.put("HUAWEI_KIW-TL00H_KIW-TL00H", new HuaweiDefaultHandler());

        // These keys differ only in the floating-window step, which opens the system manager main
        // screen and tells the user how to reach the floating-window option.
        handlersByModel.put("HUAWEI_H60-L12_H60-L12", new HuaweiFloatWindowHandler());
        handlersByModel.put("HUAWEI_C8817D_C8817D", new HuaweiFloatWindowHandler());

        // These keys reach the floating-window step through the notification management screen
        // instead.
        handlersByModel.put("HUAWEI_HUAWEI P7-L07_P7-L07", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_HUAWEI P7-L09_P7-L09", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_HUAWEI MT7-CL00_MT7-CL00", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_H60-L11_H60-L11", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_HUAWEI Y635-TL00_Y635-TL00", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_CHM-CL00_CHM-CL00", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_CHM-UL00_CHM-UL00", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_CHM-TL00H_CHM-TL00H", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_Che2-UL00_Che2-UL00", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_Che1-CL10_Che1-CL10", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_PE-TL20_PE-TL20", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_PE-CL00_PE-CL00", new HuaweiNotifyHandler());
        handlersByModel.put("HUAWEI_H60-L02_H60-L02", new HuaweiNotifyHandler());

        // Both use the two-step handler: app permissions, then auto-start.
        handlersByModel.put("Xiaomi_Redmi Note 2_hermes", new XiaomiHandler());
        handlersByModel.put("Xiaomi_Redmi Note 3_hennessy", new XiaomiHandler());

        // Both run a single step that opens the smart manager dashboard for auto-run settings.
        handlersByModel.put("samsung_SM-G9200_zerofltezc", new SamsungMemoryHandler());
        handlersByModel.put("samsung_SM-A8000_a8ltezc", new SamsungMemoryHandler());

        // One key with two steps: app permissions first, then background running.
        handlersByModel.put("GiONEE_W900S_W900S", new GioneeHandler());
	}

    /**
     * The holder class is only initialized on first access, so the instance is built lazily, and
     * class initialization makes that creation thread-safe without locks.
     */
    public static PhoneModelChecker getInstance() {
		return InstanceHolder.instance;
	}

    /**
     * Unknown keys return false at once; known keys advance that handler by one step per call.
     */
    public boolean handle(Context context, String buildKey) {
        ModelHandler handler = handlersByModel.get(buildKey);
        if (handler != null) {
            return handler.handle(context, buildKey);
        } else {
            return false;
        }
    }

    /**
     * Restarts the key's step sequence from the beginning; unknown keys are ignored.
     */
    public void reset(Context context, String buildKey) {
        ModelHandler handler = handlersByModel.get(buildKey);
        if (handler != null) {
            handler.reset(context, buildKey);
        }
    }

    /* 按机型逐步引导设置的处理类 */
    interface ModelHandler {
        /**
         * Opens the next pending screen and speaks its instruction; returns true only when a
         * screen was opened, and false once steps run out or opening fails.
         */
        boolean handle(Context context, String buildKey);
        void reset(Context context, String buildKey);
    }

    private static class InstanceHolder {

        static final PhoneModelChecker instance = new PhoneModelChecker();
    }

    private static abstract class HuaweiBaseHandler implements ModelHandler {

        /**
         * Steps still to run, head first; each handle call removes the head, so the list shrinks
         * by one per call even when opening that screen fails.
         */
        protected final List<Integer> pendingSteps = new ArrayList<>();

        public HuaweiBaseHandler() {
			super();
            resetSteps();
        }

        /**
         * Builds the order 1, 2, 3, 4, or 1, 2, 4 from API 19 up; the list order, not the numbers,
         * decides the sequence.
         */
        protected void resetSteps() {
            pendingSteps.clear();
            pendingSteps.add(1);
            pendingSteps.add(2);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // 4.4以下才加入悬浮窗设置步骤
                pendingSteps.add(3);
            }
            pendingSteps.add(4);
        }

        @Override
        public boolean handle(Context context, String buildKey) {
            // Stays false on every call after the last step until reset refills the list.
            if (pendingSteps.isEmpty()) {
                return false;
            }

            boolean hasHandled = false;
            try {
                // Removing before opening means a screen that fails is skipped, not retried on the
                // next call.
                int step = pendingSteps.remove(0);
                switch (step) {
                    case 1: {
                        // 华为，先设置为受保护应用
                        openProtectedAppSettings(context);

                        hasHandled = true;
                        break;
                    }
                    case 2: {
                        // 华为，再设置权限
                        openAppPermissionSettings(context);

                        hasHandled = true;
                        break;
                    }
                    case 3: {
                        // 华为，再设置浮动窗口
                        openFloatWindowSettings(context);

                        hasHandled = true;
                        break;
                    }
                    case 4: {
                        // 华为，最后设置开机自启动
                        openBootStartSettings(context);

                        hasHandled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as ActivityNotFoundException when the component is absent on
                // the device, is logged and announced, and the call returns false.
                e.printStackTrace();
                ConfigManager.getInstance().speakNow("发生异常，忽略此机型的详细检查！");
            }

            return hasHandled;
        }

        @Override
        public void reset(Context context, String buildKey) {
            resetSteps();
        }

        /**
         * Each open method starts an explicit component in the vendor system manager package and
         * then speaks a fixed instruction; startActivity throws if that component does not exist,
         * and handle catches it.
         */
        protected void openProtectedAppSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请将所有晨星应用设为受保护应用，如果已设置，请直接返回。");
        }

        protected void openAppPermissionSettings(Context context) {
        	Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请进入应用选项后设置信任所有晨星应用的权限，如果已设置，请直接返回。");
        }

        protected void openFloatWindowSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请将所有晨星应用的悬浮窗设为允许！如果已设置，请直接返回。");
        }

        protected void openBootStartSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请将所有晨星应用的开机自启动设为允许！如果已设置，请直接返回。");
        }
    }

    /**
     * Registers devices that need no screen overrides.
     */
    private static class HuaweiDefaultHandler extends HuaweiBaseHandler {

    }

    /**
     * Overrides only the floating-window screen; the other steps come from the base class.
     */
    private static class HuaweiFloatWindowHandler extends HuaweiBaseHandler {

        @Override
        protected void openFloatWindowSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请点击右上角特色工具按钮后选择悬浮窗管理选项，然后将所有晨星应用的悬浮窗设为允许！如果已设置，请直接返回。");
        }
    }

    /**
     * Same as the base class except for the screen used in the floating-window step.
     */
    private static class HuaweiNotifyHandler extends HuaweiBaseHandler {

        @Override
        protected void openFloatWindowSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请进入悬浮窗管理选项后将所有晨星应用的悬浮窗设为允许！如果已设置，请直接返回。");
        }
    }

    /**
     * Adds nothing to the two-step base handler.
     */
    private static class XiaomiHandler extends MiuiBaseHandler {

    }

    /**
     * Keeps its own one-step list; after that step, handle returns false until reset.
     */
    private static class SamsungMemoryHandler implements ModelHandler {

        private final List<Integer> pendingSteps = new ArrayList<>();

        public SamsungMemoryHandler() {
            resetSteps();
        }

        /**
         * Only one step, label 1, which opens the memory dashboard.
         */
        private void resetSteps() {
            pendingSteps.clear();
            pendingSteps.add(1);
        }

        @Override
        public boolean handle(Context context, String buildKey) {
            if (pendingSteps.isEmpty()) {
                return false;
            }

            boolean hasHandled = false;
            try {
                // As in the other handlers, the step is consumed before its screen opens.
                int step = pendingSteps.remove(0);
                switch (step) {
                    case 1: {
                        // 内存管理
                        openMemorySettings(context);

                        hasHandled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ConfigManager.getInstance().speakNow("发生异常，忽略此机型的详细检查！");
            }

            return hasHandled;
        }

        @Override
        public void reset(Context context, String buildKey) {
            resetSteps();
        }

        /**
         * Opens the smart manager dashboard and explains the menu path to the auto-run switch.
         */
        protected void openMemorySettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请选择内存选项进入，再选择自动运行应用程序选项进入，然后将所有晨星应用的自动运行打开！如果已打开，请直接返回。");
        }
    }

    /**
     * Runs step 2 before step 1, since its list is filled in that order.
     */
    private static class GioneeHandler implements ModelHandler {

        private final List<Integer> pendingSteps = new ArrayList<>();

        public GioneeHandler() {
            resetSteps();
        }

        /**
         * Order is app permissions (label 2) then background running (label 1); the labels only
         * select the case in handle.
         */
        private void resetSteps() {
            pendingSteps.clear();
            pendingSteps.add(2);
            pendingSteps.add(1);
        }

        @Override
        public boolean handle(Context context, String buildKey) {
            if (pendingSteps.isEmpty()) {
                return false;
            }

            boolean hasHandled = false;
            try {
                int step = pendingSteps.remove(0);
                switch (step) {
                    case 1: {
                        // 绿色后台
                        openBackgroundRunSettings(context);

                        hasHandled = true;
                        break;
                    }
                    case 2: {
                        // 应用权限
                        openAppPermissionSettings(context);

                        hasHandled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ConfigManager.getInstance().speakNow("发生异常，忽略此机型的详细检查！");
            }

            return hasHandled;
        }

        @Override
        public void reset(Context context, String buildKey) {
            resetSteps();
        }

        /**
         * Opens a settings tab screen and tells the user the menu path down to app permissions.
         */
        private void openAppPermissionSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.GnSettingsTabActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请选择其它设置选项后进入高级设置选项，然后选择应用权限选项，进入后设置信任所有晨星应用的权限，如果已设置请直接返回。");
        }

        protected void openBackgroundRunSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请选择进入绿色后台选项，进入后如果绿色后台已开启，请选择允许后台运行应用选项，进入后运行所有晨星应用，如果已设置请直接返回。");
        }
    }

    /**
     * Abstract two-step handler whose step list is private, so subclasses cannot change the
     * sequence, only inherit it.
     */
    private static abstract class MiuiBaseHandler implements ModelHandler {

        private final List<Integer> pendingSteps = new ArrayList<>();

        public MiuiBaseHandler() {
			super();
            resetSteps();
        }

        /**
         * Only labels 2 and 4 have cases in handle; any other label added here would be removed
         * and reported as not handled.
         */
        private void resetSteps() {
            pendingSteps.clear();
            pendingSteps.add(2);
            pendingSteps.add(4);
        }

        @Override
        public boolean handle(Context context, String buildKey) {
            if (pendingSteps.isEmpty()) {
                return false;
            }

            boolean hasHandled = false;
            try {
                int step = pendingSteps.remove(0);
                switch (step) {
                    case 2: {
                        // 应用权限
                        openAppPermissionSettings(context);

                        hasHandled = true;
                        break;
                    }
                    case 4: {
                        // 自启动权限
                        openAutoStartSettings(context);

                        hasHandled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Same failure handling as the other handlers: logged, announced, and handle
                // returns false for that call.
                e.printStackTrace();
                ConfigManager.getInstance().speakNow("发生异常，忽略此机型的详细检查！");
            }

            return hasHandled;
        }

        @Override
        public void reset(Context context, String buildKey) {
            resetSteps();
        }

        /**
         * Opens the auto-start management screen and asks the user to allow boot start.
         */
        private void openAutoStartSettings(Context context) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请将所有晨星应用的开机自启动设为允许！如果已设置，请直接返回。");
        }

        /**
         * Targets the permission center main screen; this component name must match the one
         * installed on the device exactly, or startActivity throws.
         */
        private void openAppPermissionSettings(Context context) {
        	Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty"));
            context.startActivity(intent);
            ConfigManager.getInstance().speakNow("请进入应用权限管理选项后设置所有晨星应用的权限，如果已设置或者已关闭了应用权限监控，请直接返回。");
        }
    }
}
