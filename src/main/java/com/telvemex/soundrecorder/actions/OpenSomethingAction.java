/*
 * Launches an on-device app or screen chosen by the string field type, matched against the names
 * of the OpenType constants. perform looks up the constant and defers to BaseAction.perform when
 * type is empty or matches nothing. When the constant names a package that is not installed, it
 * posts a done message instead. Otherwise it picks one of three launch routes: custom intents for
 * app_manager and the two folder types, an explicit component for constants that carry a
 * className, or the package manager's launch intent for constants that carry only a package.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.support.Fusion;

import lombok.Data;

/**
 * 打开某个软件
 */
@Data
public class OpenSomethingAction extends BaseAction {

    /**
     * Must equal an OpenType constant name exactly, for example "camera"; any other value falls
     * back to the base action's behaviour.
     */
    private String type;

    @Override
    public void perform() {
        // Checked before findByName, which calls equals on the name it is given.
        if (Fusion.isEmpty(type)) {
            super.perform();
            return;
        }
        OpenType openType = OpenType.findByName(type);
        if (openType == null) {
            super.perform();
            return;
        }
        Context c = VoiceService.getContext();
        String pkg = openType.packageName;
        // The installed check runs only for constants that carry a package; description-only
        // constants skip it and stop at the empty-package return further down.
        if (!TextUtils.isEmpty(pkg) && !CommonUtils.isPackageInstalled(c, pkg)) {
            postDoneEvent(getString(StringRes.cannot_open_app));
            return;
        }
        Intent intent;
        // Only app_manager, music_folder and video_folder get special intents here; every other
        // constant continues to the generic launch below.
        switch (openType) {
            case app_manager:
                // app_manager uses a custom action, limited by setPackage to its own package.
                intent = new Intent("android.intent.action.elvator.APPLISTMANAGE");
                intent.setPackage(pkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchHelper.launchWithIntent(c, intent);
                return;
            case music_folder:
            case video_folder:
                intent = new Intent("com.elvator.filemanager.action.opencate");
                intent.setClassName("com.elvator.toolbox.kc", "com.elvator.filemanager.FileManagerActivity");
                // This replaces the action passed to the constructor, so the explicit file-manager
                // component receives a MAIN/LAUNCHER intent, and the folder to show travels in the
                // "name" extra.
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // For example, video_folder sends name "Videos" and music_folder sends "Music".
                intent.putExtra("name", openType == OpenType.music_folder ? "Music" : "Videos");
                LaunchHelper.launchWithIntent(c, intent);
                return;
        }
        // Description-only constants such as m_shop, folder or my_files end here without launching
        // anything and without posting a done event.
        if (Fusion.isEmpty(pkg)) {
            return;
        }
        if (!TextUtils.isEmpty(openType.className)) {
            intent = new Intent();
            intent.setClassName(pkg, openType.className);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // For these three packages, CLEAR_TASK is added on top of NEW_TASK, so any existing
            // task of the target is cleared before the activity starts.
            if (TextUtils.equals("com.elvator.phoneapp.kc", pkg)
                    || TextUtils.equals("com.elvator.phonepackage.kc", pkg)
                    || TextUtils.equals("com.elvator.toolbox.kc", pkg)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } else {
            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // that null is passed on to LaunchHelper unchanged.
            intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        LaunchHelper.launchWithIntent(c, intent);
    }

    /**
     * Each constant is a launch target. Its name is the lookup key for type, description is a
     * label, and the constructor used decides whether packageName and className are set.
     */
    public enum OpenType {
        m_blue_helpers("M-BLUE使用说明"),
        shortcut_key("快捷键"),
        my_apps("我的应用"),
        all_apps("所有应用"),
        recommended_apps("推荐应用"),
        email("邮件", "com.google.android.gm"),
        file_manager("文件管理器", "com.elvator.toolbox.kc", "com.elvator.filemanager.FileManagerActivity"),
        m_setting("M设置", "com.elvator.phoneapp.kc", "com.elvator.settings.SystemSettingActivity"),
        m_tools("M工具", "com.elvator.toolbox.kc", "com.elvator.toolbox.MainActivity"),
        m_shop("M购物"),
        m_system("M系统", "com.elvator.phoneapp.kc"),
        m_keyboard("M输入法", "com.elvator.inputmethod.kc"),
        m_accounting("M记账", "com.elvator.toolbox.kc", "com.elvator.financial.MainActivity"),
        m_navigation("M出行", "com.dm.dmmapnavigation.kc"),
        m_rmb("M-看看", "com.elvator.rmbread.kc"),
        m_market("M市场", "com.elvator.phoneapp.kc", "com.elvator.market.AppMarket"),
        m_readbook("M读书", "com.elvator.book.kc"),
        m_voice("M语音", "com.elvator.phoneapp.kc", "com.elvator.dmvoice.MainActivity"),
        telphone("电话", "com.elvator.phonepackage.kc", "com.elvator.phonepackage.PhoneCallActivity"),
        message("短信", "com.elvator.phonepackage.kc", "com.elvator.phonepackage.SmsActivity"),
        call_logs("通话记录", "com.elvator.phonepackage.kc", "com.elvator.phonepackage.CallHistoryActivity"),
        contact("联系人", "com.elvator.phonepackage.kc", "com.elvator.phonepackage.ContactActivity"),
        software_update("软件更新", "com.elvator.sysupdate"),
        my_files("我的文件"),
        album("相册", "com.google.android.apps.photos"),
        setting("设置", "com.android.settings"),
        folder("文件夹"),
        music("音乐", "com.elvator.music.kc"),
        calendar("日历", "com.elvator.calendar.kc"),
        remote_control("遥控", "com.elvator.remotecontroller"),
        calculator("计算器", "com.elvator.toolbox.kc", "com.elvator.calculator.CalculatorSimple"),
        desktop("桌面", "com.elvator.desktop.kc"),
        tts("语音转文字", "com.elvator.toolbox.kc", "com.elvator.texttoaudio.MainActivity"),
        browser("浏览器", "com.elvator.browser.kc"),
        lock_screen("锁屏", "com.elvator.lockscreen.kc"),
        notification_center("通知中心", "com.elvator.phoneapp.kc", "com.elvator.phoneapp.notificationcenter.NotificationCenterActivity"),
        alarm_clock("闹钟", "com.elvator.phoneapp.kc", "com.elvator.clock.ClockActivity"),
        memorandum("备忘录", "com.elvator.toolbox.kc", "com.elvator.notepad.Notepad"),
        recorder("录音机", "com.elvator.toolbox.kc", "com.elvator.recorder.RecorderActivity"),
        radio("收音机", "com.elvator.fmradio"),
        camera("相机", "org.codeaurora.snapcam"),
        app_manager("应用管理", "com.elvator.desktop.kc"),
        utilities("实用工具", "com.elvator.toolbox.kc"),
        music_folder("音乐文件夹", "com.elvator.toolbox.kc", "com.elvator.filemanager.FileManagerActivity"),
        video_folder("视频文件夹", "com.elvator.toolbox.kc", "com.elvator.filemanager.FileManagerActivity"),
        ;

        private String description;
        private String packageName;
        private String className;
        private String action;

        OpenType(String description) {
            this.description = description;
        }

        OpenType(String description, String packageName) {
            this.description = description;
            this.packageName = packageName;
        }

        OpenType(String description, String packageName, String className) {
            this.description = description;
            this.packageName = packageName;
            this.className = className;
        }

        /**
         * Scans values() in declaration order with a case-sensitive name match and returns null
         * when nothing matches.
         */
        public static OpenType findByName(String typeName) {
            for (OpenType item : OpenType.values()) {
                if (typeName.equals(item.name())) {
                    return item;
                }
            }
            return null;
        }

    }
}
