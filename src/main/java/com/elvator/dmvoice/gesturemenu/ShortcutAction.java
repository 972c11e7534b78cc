/*
 * Maps shortcut command names to their effects and returns a color-wrapped feedback string for
 * each one. execute resolves the name to a constant. Constants built with a Func1 run local code:
 * toggling Wi-Fi, Bluetooth or mobile data, stepping volumes or TTS speed, launching activities,
 * or sending ConfigManager commands. Other constants are first checked against SDK level, device
 * model and current on/off state, and only then is their typeCode sent through ShortcutSender.
 * Names that match no constant are retried as STFuntions commands. Current state comes from
 * ConfigManager shared values and from system services.
 */
package com.elvator.dmvoice.gesturemenu;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvator.common.ConfigManager;
import com.elvator.common.PackageFinder;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.shortcut.ShortcutSender;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import rx.functions.Func1;

/**
 * Each constant carries either an action callback or a typeCode with optional SDK or model limits.
 * The constructor used decides which branch execute takes. Paired open/close constants such as
 * SHORTCUT_OPEN_DMPHONEAPP and SHORTCUT_CLOSE_DMPHONEAPP share one typeCode, so the direction
 * depends on the state guards in execute.
 */
public enum ShortcutAction {
    /** 状态报告 */
    SHORTCUT_NOTIFY_STATE("", 36),
    /** 将光标以上内容全部诵读 */
    SHORTCUT_REPEAT_ALL_FROM_CURRENT("", 35),
    /** 将所有文字内容全部诵读 */
    SHORTCUT_REPEAT_ALL("", 34),
    /** 打开最近应用 */
    SHORTCUT_OPEN_RECENT_APPS("", 18),
    /** 屏幕识别 */
    SHORTCUT_IMAGE_TRANSLATION("", 19),
    /** 弹出菜单 */
    SHORTCUT_POPUP_MENU("", 6),
    /** 虚拟窗口 */
    SHORTCUT_OPEN_VIRTUAL_WINDOW("", 7),
    /** 状态栏 */
    SHORTCUT_OPEN_NOTIFICATION_BAR("", 11),
    /** 开启读屏 */
    SHORTCUT_OPEN_DMPHONEAPP("", 5),
    /** 关闭读屏 */
    SHORTCUT_CLOSE_DMPHONEAPP("", 5),
    /** 开启黑屏省电模式 */
    SHORTCUT_OPEN_SCREEN_DIM_STATE("", 10),
    /** 关闭黑屏省电模式 */
    SHORTCUT_CLOSE_SCREEN_DIM_STATE("", 10),
    /** 打开录音 */
    SHORTCUT_STARTSTOP_RECORD_OPEN("", 33),
    /** 关闭录音 */
    SHORTCUT_STARTSTOP_RECORD_CLOSE("", 33),
    /** 焦点移至第一个输入框 */
    SHORTCUT_FOCUS_FIRST_EDITTEXT("", 17),
    /** 焦点移至末尾输入框 */
    SHORTCUT_FOCUS_LAST_EDITTEXT("", 57),
    /** 移动焦点跳转至列表头 */
    SHORTCUT_MOVE_FOCUS_TOP("", 22),
    /** 移动焦点跳转至列表尾 */
    SHORTCUT_MOVE_FOCUS_BOTTOM("", 23),
    /** 安卓5.0截屏 */
    SHORTCUT_SCREENCAP_AND_SHARE("正在截屏", 26, 21, "安卓5.0及以上"),
    /** 切换微信消息 */
    SHORTCUT_SWITCH_MM_MSG("", 38),
    /** 切换QQ消息 */
    SHORTCUT_SWITCH_QQ_MSG("", 39),
    /** 打开手电筒 */
    SHORTCUT_TOGGLE_FLASHLIGHT_OPEN("", 44, 23, "安卓6.0及以上"),
    /** 关闭手电筒 */
    SHORTCUT_TOGGLE_FLASHLIGHT_CLOSE("", 44, 23, "安卓6.0及以上"),
    /** 上一频率 */
    SHORTCUT_PREVIOUS_FREQUENCY_FMRADIO("", 56, new String[] { "DM2018" }),
    /** 下一频率 */
    SHORTCUT_NEXT_FREQUENCY_FMRADIO("", 52, new String[] { "DM2018" }),
    /** 切换输出设备 */
    SHORTCUT_TOGGLE_OUTPUT_FMRADIO("", 53, new String[] { "DM2018" }),
    /**  应用管理 **/
    SHORTCUT_APP_MANAGE("", new Func1<Context, String>() {
        public String call(Context context) {
            // Returns null, so execute falls through and shows this constant's empty label.
            return openAppList(context);
        };
    }),
    /** 下拉状态栏 */
    SHORTCUT_STATUS_BAR("", 11),
    /** 回到其他桌面 */
    SHORTCUT_BASE_DESKTOP("", new Func1<Context, String>() {
        public String call(Context context) {
            // Returns null after launching, or after finding no other home activity, so the
            // feedback is the empty label.
            return openOtherHomeApp(context);
        };
    }),
    /** 打开wifi */
    Open_WiFi("", new Func1<Context, String>() {
        public String call(Context context) {
            // A null result means a toggle was sent. A non-null result means Wi-Fi was already in
            // the requested state.
            return switchWifi(context, true);
        };
    }),
    /** 关闭WiFi */
    Close_WiFi("", new Func1<Context, String>() {
        public String call(Context context) {
            return switchWifi(context, false);
        };
    }),
    /** 开启移动网络 */
    Open_the_mobile_network("", new Func1<Context, String>() {
        public String call(Context context) {
            return switchMobileData(context, true);
        };
    }),
    /** 关闭移动网络 */
    Close_the_mobile_network("", new Func1<Context, String>() {
        public String call(Context context) {
            return switchMobileData(context, false);
        };
    }),
    /** 打开蓝牙 */
    Open_Bluetooth("", new Func1<Context, String>() {
        public String call(Context context) {
            return switchBluetooth(context, true);
        };
    }),
    /** 关闭蓝牙 */
    Close_Bluetooth("", new Func1<Context, String>() {
        public String call(Context context) {
            return switchBluetooth(context, false);
        };
    }),
    /**
     * 语速+
     */
    Raise_the_speed_of_language("语速已升高", new Func1<Context, String>() {
        public String call(Context context) {
            // An argument other than 1 raises the speed by one step. Both this and the
            // double-library constant call the same method, so the returned "语速调到N" text is what
            // gets shown.
            return adjustTtsSpeed(0);
        };
    }),
    /**
     * 语速+(双)
     */
    Raise_the_speed_of_language_double("双语音库语速已升高", new Func1<Context, String>() {
        public String call(Context context) {
            return adjustTtsSpeed(0);
        };
    }),
    /**
     * 语速-
     */
    Reduce_the_speed_of_language("语速已降低", new Func1<Context, String>() {
        public String call(Context context) {
            // An argument of exactly 1 lowers the speed by one step.
            return adjustTtsSpeed(1);
        };
    }),
    /**
     * 语速-(双)
     */
    Reduce_the_speed_of_language_double("双语音库语速已降低", new Func1<Context, String>() {
        public String call(Context context) {
            return adjustTtsSpeed(1);
        };
    }),
    /**
     * 媒体音量+
     */
    Increase_the_volume_of_media("媒体音量已升高", new Func1<Context, String>() {
        public String call(Context context) {
            // One step up; adjustMediaVolume scales the step by ten on streams with a maximum of
            // 100 or more.
            return adjustMediaVolume(1);
        };
    }),
    /**
     * 媒体音量-
     */
    Reduce_the_volume_of_media("媒体音量已降低", new Func1<Context, String>() {
        public String call(Context context) {
            // One step down, clamped at zero inside adjustMediaVolume.
            return adjustMediaVolume(-1);
        };
    }),
    /**
     * 铃声音量+
     */
    Increase_the_volume_of_the_ringtone("铃声音量已升高", new Func1<Context, String>() {
        public String call(Context context) {
            // Steps up without a pre-check; increaseRingVolume reads the volume back afterwards to
            // tell whether it actually rose.
            return increaseRingVolume();
        };
    }),
    /**
     * 铃声音量-
     */
    Reduce_the_volume_of_the_ringtone("铃声音量已降低", new Func1<Context, String>() {
        public String call(Context context) {
            // -1 selects the decrement branch of adjustRingVolume, which stops at volume 1 instead
            // of reaching 0.
            return adjustRingVolume(-1);
        };
    }),
    /** 语音助手帮助 */
    OPEN_DMVOICE_HELP("", new Func1<Context, String>() {
        public String call(Context context) {
            Intent intent = new Intent();
            // Targets an activity in another package by explicit class name. The "help" extra is
            // read by that activity.
            intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.settings.activity.DMVoiceMenuActivity");
            intent.putExtra("help", true);
            // NEW_TASK is set because the given context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LaunchHelper.launchWithIntent(context, intent);
            return null;
        };
    }),
    /**
     * 关闭屏幕自动旋转
     */
    SCREEN_ROTATION_OFF("", new Func1<Context, String>() {
        @Override
        public String call(Context t) {
            // Only a command name is sent, with both extra arguments null. The callback ignores
            // its Context parameter.
            ConfigManager.getInstance().sendCommand("SCREEN_ROTATION_OFF", null, null);
            return null;
        }
    }),
    /**
     * 开启屏幕自动旋转
     */
    SCREEN_ROTATION_ON("", new Func1<Context, String>() {
        @Override
        public String call(Context t) {
            ConfigManager.getInstance().sendCommand("SCREEN_ROTATION_ON", null, null);
            return null;
        }
    }),
    /** 打开快速设置 **/
    SHORTCUS_SYSTEM_QUICK_SETTINGS("", new Func1<Context, String>() {
        public String call(Context context) {
            ConfigManager.getInstance().sendCommand("SHOW_CONTROL_CENTER", null, null);
            return null;
        };
    });

    /**
     * typeCode is 0 for constants made with a Func1, but execute never reads it for them because
     * it takes the action branch first.
     */
    public int typeCode;
    public String label;
    /**
     * A value of 0 means no SDK requirement; execute skips the version check in that case.
     */
    public int minSdkVersion;
    public String minSdkVersionName;
    /**
     * Null for every constant except the three built with a model list. isModelSupported treats
     * null as supported on all devices.
     */
    public String[] supportedModels;
    /**
     * When non-null, this callback replaces the typeCode path entirely. Its return value becomes
     * the feedback text.
     */
    public Func1<Context, String> action;

    private ShortcutAction(String label, int typeCode) {
        this.typeCode = typeCode;
        this.label = label;
    }

    private ShortcutAction(String label, int typeCode, int minSdkVersion, String minSdkVersionName) {
        this.typeCode = typeCode;
        this.label = label;
        this.minSdkVersion = minSdkVersion;
        this.minSdkVersionName = minSdkVersionName;
    }

    private ShortcutAction(String label, int typeCode, String supportedModels[]) {
        this.typeCode = typeCode;
        this.label = label;
        this.supportedModels = supportedModels;
    }

    private ShortcutAction(String label, Func1<Context, String> action) {
        this.action = action;
        this.label = label;
    }

    /**
     * Returns feedback wrapped in a color by outcome: blue for a callback's own text, green for
     * labels and already-in-state notices, red for an SDK too low, grey for unsupported models or
     * unknown names. An unknown or null name makes valueOf throw, which leads to the STFuntions
     * fallback.
     */
    public static String execute(Context context, String actionName) {
        try {
            ShortcutAction action = ShortcutAction.valueOf(actionName);
            if (action.action != null) {
                String ret = action.action.call(context);
                // A null or empty result from a callback falls through to the green label. For
                // example, Open_WiFi returns null after sending a toggle and shows an empty label.
                if (!Fusion.isEmpty(ret)) {
                    return TextUtil.wrapColor(ret, "#1c98fd");
                }
            } else {
                /* 判断此功能是否支持，如不支持，直接提示 */
                if (action.minSdkVersion != 0 && Build.VERSION.SDK_INT < action.minSdkVersion) {
                    // Example: SHORTCUT_TOGGLE_FLASHLIGHT_OPEN requires 23, so on SDK 22 this
                    // returns the red message naming "安卓6.0及以上" and nothing is sent.
                    return TextUtil.wrapColor("此功能需要" + action.minSdkVersionName + "版本才可使用，您的手机暂不支持！", "#F45736");
                }
                /* 判断此功能是否支持，如不支持，直接提示 */
                if (!isModelSupported(action.supportedModels)) {
                    // Labels of the model-limited constants are empty, so this message carries
                    // only the fixed prefix.
                    return TextUtil.wrapColor("此机型暂不支持" + action.label.replace("已", ""), "#BBBBBB");
                }

                /* 屏蔽已经打开的功能或者已经关掉的功能 */
                if ((action == SHORTCUT_OPEN_SCREEN_DIM_STATE && isScreenDimOn())
                        || (action == SHORTCUT_CLOSE_SCREEN_DIM_STATE && !isScreenDimOn())) {
                    // The screen-dim typeCode is shared by open and close, so sending it while
                    // already in the requested state would flip it the wrong way. This guard
                    // prevents that and only reports the current state.
                    return TextUtil.wrapColor(isScreenDimOn() ? "黑屏省电模式已打开" : "黑屏省电模式已关闭", "#00cd91");
                }
                // isVoiceClosed reads the shared "VoiceClosed" flag; opening is refused when it is
                // false, and closing when it is true.
                if ((action == SHORTCUT_OPEN_DMPHONEAPP && !isVoiceClosed())
                        || (action == SHORTCUT_CLOSE_DMPHONEAPP && isVoiceClosed())) {
                    return TextUtil.wrapColor(isVoiceClosed() ? "读屏已关闭" : "读屏已打开", "#00cd91");
                }
                // This guard only applies when the recording app is installed. Otherwise the state
                // check is skipped and the typeCode is sent anyway.
                if (isRecordAvailable() && ((action == SHORTCUT_STARTSTOP_RECORD_OPEN && isRecordingOn())
                        || (action == SHORTCUT_STARTSTOP_RECORD_CLOSE && !isRecordingOn()))) {
                    return TextUtil.wrapColor(isRecordingOn() ? "录音已开始" : "录音已关闭", "#00cd91");
                }
                // Flashlight state comes from a shared boolean that defaults to false when it was
                // never written.
                if ((action == SHORTCUT_TOGGLE_FLASHLIGHT_OPEN && isFlashlightOn())
                        || (action == SHORTCUT_TOGGLE_FLASHLIGHT_CLOSE && !isFlashlightOn())) {
                    return TextUtil.wrapColor(isFlashlightOn() ? "手电筒已打开" : "手电筒已关闭", "#00cd91");
                }
                // Reached only when every guard passed. The receiver gets just the numeric type,
                // keyed as "ShortCutType".
                ShortcutSender.sendExtraInt(context, "ShortCutType", action.typeCode);
            }
            // Also reached when a callback returned empty text, so action constants can show their
            // label here.
            return TextUtil.wrapColor(action.label, "#00cd91");
        } catch (Exception e) {
            // Any exception lands here, including one thrown inside a callback. The same name is
            // then tried as an STFuntions constant.
            e.printStackTrace();
            try {
                STFuntions stFuntion = STFuntions.valueOf(actionName);
                // The fallback sends the STFuntions constant name as a ConfigManager command and
                // returns an empty string rather than a label.
                ConfigManager.getInstance().sendCommand(stFuntion.name(), null, null);
                return "";
            } catch (Exception e1) {
                e1.printStackTrace();
                // Reached when the name matches neither enum, or when sending the command throws.
                return TextUtil.wrapColor("没听懂哦！", "#BBBBBB");
            }
        }
    }

    /**
     * Matching is exact and case-sensitive against Build.MODEL. A null or empty list means no
     * restriction.
     */
    public static boolean isModelSupported(String supportedModels[]) {
        if (Fusion.isEmpty(supportedModels)) {
            return true;
        }
        String model = Build.MODEL;
        return Arrays.asList(supportedModels).contains(model);
    }

    /**
     * Builds a preference object with a null SharedPreferences and the key names for the single
     * and double voice libraries. Each adjust or set call creates a fresh instance instead of
     * caching one.
     */
    private static InVoicePreference createTtsPreference() {
        InVoicePreference preference = new InVoicePreference((SharedPreferences) null, false);
        preference.setPRE_INVOICE_ORDINAL("MAIN_TTS_ENGINE");
        // 单语音库
        preference.setSingleVoiceKeys("IvTTSROLEValue", "IvTTSSPEEDValue", "IvTTSVOLUMEValue", "IvTTSPITCHValue",
                "IvTTSREADDIGIT", "IvTTSREADWORD", "IvTTSSPEAKSTYLE", "IvTTSVEMODE");
        // 双语音库中英文
        preference.setDoubleCNVoiceKeys("CNIvTTSROLEValue", "CNIvTTSSPEEDValue", "CNIvTTSVOLUMEValue",
                "CNIvTTSPITCHValue", "CNIvTTSREADDIGIT", "CNIvTTSREADWORD", "CNIvTTSSPEAKSTYLE", "CNIvTTSVEMODE");
        preference.setDoubleENVoiceKeys("ENIvTTSROLEValue", "ENIvTTSSPEEDValue", "ENIvTTSVOLUMEValue",
                "ENIvTTSPITCHValue", "ENIvTTSREADDIGIT", "ENIvTTSREADWORD", "ENIvTTSSPEAKSTYLE", "ENIvTTSVEMODE");
        preference.setPRE_PACKAGE("MAIN_TTS_PACKAGE");
        return preference;
    }

    /**
     * 调整TTS语速
     * 
     * @param plusOrMinus
     *            1则减1，否则加1
     */
    public static String adjustTtsSpeed(int plusOrMinus) {
        // Only the ThirdVoice and NaverClovaVoice engines are changed. For any other engine speed
        // stays 0 and the method returns "语速调到0" without changing anything.
        InVoicePreference preference = createTtsPreference();
        InVoiceEngine engine = preference.getInVoiceEngine();
        int speed = 0;
        switch (engine) {
        case ThirdVoice:
            speed = preference.getThirdTtsSpeed() + (plusOrMinus != 1 ? 1 : -1);
            // Example for ThirdVoice at speed 0 with a decrease: -1 becomes 0, so the stored speed
            // stays 0.
            speed = Math.max(0, speed);
            speed = Math.min(preference.getMaxThirdTtsSpeed(), speed);
            preference.setThirdTtsSpeed(speed);
            break;
        case NaverClovaVoice:
            speed = preference.getNaverClovaSpeed() + (plusOrMinus != 1 ? 1 : -1);
            // Example for NaverClovaVoice at 25 with an increase: 26 is clamped to 25 and saved.
            // Execution then falls into the empty default case.
            speed = Math.max(1, speed);
            speed = Math.min(25, speed);
            preference.setNaverClovaSpeed(speed);
        default:
            break;
        }
        return "语速调到" + speed;
    }

    /**
     * Unlike adjustTtsSpeed this rejects out-of-range values with a message instead of clamping.
     * For engines other than ThirdVoice and NaverClovaVoice it stores nothing but still reports
     * the requested value.
     */
    public static String setTtsSpeed(int curSpeen) {
        InVoicePreference preference = createTtsPreference();
        InVoiceEngine engine = preference.getInVoiceEngine();
        switch (engine) {
        case ThirdVoice:
            int maxSpeed = preference.getMaxThirdTtsSpeed();
            // The upper bound comes from the preference object, so it can vary with the ThirdVoice
            // configuration.
            if (curSpeen < 0 || curSpeen > maxSpeed) {
                return "语速范围为0到" + maxSpeed;
            } else {
                preference.setThirdTtsSpeed(curSpeen);
            }
            break;
        case NaverClovaVoice:
            if (curSpeen < 1 || curSpeen > 25) {
                return "语速范围为1到25";
            } else {
                preference.setNaverClovaSpeed(curSpeen);
            }
        default:
            break;
        }
        return "语速调到" + curSpeen;
    }

    /** 是否支持录音 */
    public static boolean isRecordAvailable() {
        // Besides answering, this resets the shared record state to 0 when the app is missing, so
        // isRecordingOn cannot keep reporting a stale recording.
        if (!PackageFinder.isAppAvailable(VoiceService.getContext(), 1, false)) {
            ConfigManager.getInstance().setSharedInt("com.elvator.record.state", 0);
            return false;
        }
        return true;
    }

    private static boolean isMobileDataEnabled(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Calls getDataEnabled by reflection. If the call throws, it is treated as disabled,
            // so switchMobileData with enable=true would send the toggle.
            return (Boolean) TelephonyManager.class.getMethod("getDataEnabled").invoke(tel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String openAppList(Context context) {
        // Opens an activity in another package by explicit component. The custom action string is
        // passed along with it.
        Intent intent = new Intent("android.intent.action.elvator.APPLISTMANAGE");
        intent.setClassName("com.elvator.desktop.kc", "com.elvator.desktop.AppList");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchHelper.launchWithIntent(context, intent);
        return null;
    }

    /**
     * 启动本应用以外的第一个桌面
     */
    private static String openOtherHomeApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Only activities matching MATCH_DEFAULT_ONLY are listed. If the only match is this app,
        // the loop launches nothing.
        List<ResolveInfo> resolves = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // 跳过本应用
        for (int i = 0; i < resolves.size(); i++) {
            ResolveInfo ret = resolves.get(i);
            if (ret.activityInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            // A new LAUNCHER intent is built with the chosen component. RESET_TASK_IF_NEEDED
            // brings up that home app's existing task.
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(ret.activityInfo.applicationInfo.packageName, ret.activityInfo.name);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            LaunchHelper.launchWithIntent(context, intent);
            // Stops after the first package that is not this app, so list order decides which home
            // app opens.
            break;
        }
        return null;
    }

    /**
     * 铃声音量加1
     */
    private static String increaseRingVolume() {
        {
            AudioManager audioManager = (AudioManager) VoiceService.getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // No upper bound is checked beforehand. The volume is read back after setting, and a
            // value other than vol is reported as maximum.
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            vol += 1;
            audioManager.setStreamVolume(AudioManager.STREAM_RING, vol, 0);

            int curVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (curVol == vol) {
                return "铃声音量调到" + curVol;
            } else {
                return "铃声音量最大！";
            }
        }
    }

    /**
     * 查询、设置或降低铃声音量
     * 
     * @param delta
     *            -2则返回当前音量，不小于0则设为该值，其它则减1
     */
    private static String adjustRingVolume(int delta) {
        AudioManager audioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // -2 only reports the volume. Any value from 0 up is treated as an absolute level, capped
        // at the stream maximum, and returns an empty string.
        if (delta == -2) {
            return "当前铃声音量为：" + vol;
        } else if (delta > -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                    Math.min(delta, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
            return "";
        } else {
            // Decrements stop at 1, so this path never mutes the ringer. For example, volume 5
            // becomes 4 and reports "铃声音量调到4".
            if (vol <= 1) {
                return "铃声音量已最小";
            }

            vol -= 1;
            audioManager.setStreamVolume(AudioManager.STREAM_RING, vol, 0);
            return "铃声音量调到" + audioManager.getStreamVolume(AudioManager.STREAM_RING);
        }
    }

    /**
     * 闪光灯是否打开
     */
    private static boolean isFlashlightOn() {
        // Read from a shared value, not from the camera, so it reflects whatever last wrote that
        // key.
        return ConfigManager.getInstance().getSharedBoolean("com.elvator.phoneapp.flashlight.enable", false);
    }

    /**
     * 是否关闭了读屏
     */
    public static boolean isVoiceClosed() {
        return ConfigManager.getInstance().getSharedBoolean("VoiceClosed", false);
    }

    /**
     * 是否录音打开
     */
    public static boolean isRecordingOn() {
        // Recording counts as on only if the app is installed and the shared state is non-zero.
        // The availability check may also reset that state to 0.
        return isRecordAvailable()
                && ConfigManager.getInstance().getSharedInt("com.elvator.record.state", 0) != 0;
    }

    /**
     * 黑屏模式是否打开
     */
    private static boolean isScreenDimOn() {
        // From SDK 18 the state is an int in ConfigManager, where -1 means unset and triggers the
        // fallback to Settings.System. Older SDKs use a boolean flag instead.
        if (Build.VERSION.SDK_INT >= 18) {
            int val = ConfigManager.getInstance().getInt("com.elvator.screen_dim_state", -1);
            if (val == -1) {
                val = Settings.System.getInt(VoiceService.getContext().getContentResolver(), "com.elvator.screen_dim_state", 0);
            }
            return val != 0;
        } else {
            return ConfigManager.getInstance().getBoolean("PowerModeEnabled", false);
        }
    }

    /**
     * 打开或关闭WIFI
     * 
     * @param enable
     *            true则打开，否则关闭
     */
    private static String switchWifi(Context context, boolean enable) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The command sent is a toggle, so it goes out only when the current state differs from
        // the request. Otherwise the already-in-state message is returned.
        if (wifi.isWifiEnabled() != enable) {
            ShortcutSender.sendExtraString(context, "stFuntion", STFuntions.SWITCH_ONOFF_WLAN.name());
            return null;
        }
        return enable ? "无线网络已打开" : "无线网络已关闭";
    }

    /**
     * 打开或关闭蓝牙
     * 
     * @param enable
     *            true则打开，否则关闭
     */
    private static String switchBluetooth(Context context, boolean enable) {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, and the method returns a
        // message instead of sending.
        if (adapter == null) {
            return "本机没有找到蓝牙驱动！";
        }
        if (adapter.isEnabled() != enable) {
            // Like Wi-Fi, this sends a toggle command and returns null so execute shows the empty
            // label.
            ShortcutSender.sendExtraString(context, "stFuntion", STFuntions.SWITCH_ONOFF_BLUETOOTH.name());
            return null;
        }
        return enable ? "蓝牙已打开" : "蓝牙已关闭";
    }

    /**
     * 打开或关闭移动网络
     * 
     * @param enable
     *            true则打开，否则关闭
     */
    private static String switchMobileData(Context context, boolean enable) {
        if (enable != isMobileDataEnabled(context)) {
            // Mobile data is toggled through typeCode 31 on the ShortCutType path, unlike Wi-Fi
            // and Bluetooth, which use STFuntions names.
            ShortcutSender.sendExtraInt(context, "ShortCutType", 31);
            return null;
        }
        // The state is read again here. This string is already color-wrapped before execute wraps
        // it in blue.
        return TextUtil.wrapColor(isMobileDataEnabled(context) ? "数据网络已打开" : "数据网络已关闭", "#00cd91");
    }

    /**
     * 增加或减少媒体音量
     * 
     * @param delta
     *            负数为减少音量，其它为增加音量
     */
    private static String adjustMediaVolume(int delta) {
        AudioManager audioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int vol;
        // Streams with a maximum of 100 or more are stepped in tens. Example: max 150, cur 73,
        // delta 1 gives (7+1)*10 = 80, reported as 8.
        if (max >= 100) {
            vol = (cur / 10 + delta) * 10;
        } else {
            vol = cur + delta;
        }

        // Clamped to 0..max. Example: max 15, cur 15, delta 1 gives 16, clamped to 15.
        vol = Math.max(0, vol);
        vol = Math.min(max, vol);

        // An unchanged result means a bound was hit, so nothing is set. The message reports
        // maximum when delta was positive and minimum otherwise.
        if (cur == vol) {
            return delta > 0 ? "媒体音量已最大！" : "媒体音量已最小！";
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        // The reported number is divided by ten on large-range streams to match the ten-unit
        // steps.
        return "媒体音量调到" + (max >= 100 ? vol / 10 : vol);

    }
}
