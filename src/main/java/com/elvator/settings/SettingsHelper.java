/*
 * Static helpers for the settings screens: they build list items whose status text comes from
 * values stored in ConfigManager, flip boolean settings with spoken feedback, read and write
 * twelve dialpad preset slots, copy a few list options into system settings, share text, and
 * connect or disconnect Wi‑Fi. All reads and writes go through the ConfigManager singleton. The
 * item builders resolve strings against PhoneApp.instance, so that instance must exist before they
 * run. On the Wi‑Fi path, getSecurityType turns a security description into an integer that
 * connectWifi uses to build a WifiConfiguration, with separate handling below and from API level
 * 29. runWithSpeech returns three identifiers from SpeakServiceForApp when all three are present,
 * and otherwise asks ImeiProvider for them.
 */
package com.elvator.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import app.imei.ImeiProvider;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.ShakeService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.support.ui.CommonListFragment;

/**
 * 设置页面的工具类，封装了重复的UI逻辑和业务逻辑。
 */
public class SettingsHelper {

    /** 小键盘预设值配置的键名数组，对应0-9和*、# */
    private static final String[] dialpadPresetKeys = {
            "dialpad_preset_0",
            "dialpad_preset_1",
            "dialpad_preset_2",
            "dialpad_preset_3",
            "dialpad_preset_4",
            "dialpad_preset_5",
            "dialpad_preset_6",
            "dialpad_preset_7",
            "dialpad_preset_8",
            "dialpad_preset_9",
            "dialpad_preset_*",
            "dialpad_preset_#"
    };

    /**
     * 根据WiFi加密类型字符串返回对应的整数类型标识。
     *
     * @param securityType WiFi加密类型描述字符串，如"WEP"、"PSK"、"EAP"
     * @return 加密类型整数标识：0-其他，1-WEP，2-PSK，3-EAP
     */
    public static int getSecurityType(String securityType) {
        // The checks run in the order WEP, PSK, EAP and are case-sensitive, so a description
        // containing more than one marker, such as "[WPA-PSK][WPA-EAP]", yields 2.
        if (securityType != null) {
            if (securityType.contains("WEP"))
                return 1;
            if (securityType.contains("PSK"))
                return 2;
            if (securityType.contains("EAP"))
                return 3;
        }
        // Null input, or a string with none of the markers such as "[ESS]", falls through to 0,
        // which connectWifi configures as an open network.
        return 0;
    }


    /**
     * 创建一个可选择的设置菜单项，根据当前配置项的值自动显示对应的标签文本。
     *
     * @param configKey 配置项的键名
     * @param titleResId 菜单项标题的字符串资源ID
     * @param descriptionText 菜单项的描述文本，为null时使用标题资源的文本
     * @param defaultVal 配置项的默认值
     * @param values 配置项的可选值数组
     * @param labelResIds 可选值对应的字符串资源ID数组
     * @param labelTexts 可选值对应的显示文本数组（优先级高于labelResIds）
     * @return 创建的命令菜单项
     */
    public static CommandItem createChoiceItem(String configKey, int titleResId,
                                               String descriptionText, int defaultVal,
                                               int[] values, int[] labelResIds, String[] labelTexts) {
        Context ctx = PhoneApp.instance;
        // A null descriptionText falls back to the title string, so the description passed on is
        // never null.
        String desc = descriptionText != null ? descriptionText : ctx.getString(titleResId);
        int currentVal = ConfigManager.getInstance().getInt(configKey, defaultVal);
        String displayText = null;
        // values and the label array in use must be index-aligned, and the first value equal to
        // the stored one picks the label. For example, values {0,1,2} with a stored 1 selects
        // label index 1. If no value matches, displayText stays null and is passed to the
        // CommandItem as null.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == currentVal) {
                // When labelTexts is non-null it takes precedence, so only one of the two label
                // arrays needs to be supplied and the other may be null.
                displayText = labelTexts != null ? labelTexts[i] : ctx.getString(labelResIds[i]);
                break;
            }
        }
        return new CommandItem(titleResId, desc, displayText);
    }

    /**
     * 创建一个布尔开关类型的设置菜单项。
     *
     * @param configKey 配置项的键名
     * @param titleResId 菜单项标题的字符串资源ID
     * @param descriptionText 菜单项描述文本，为null时使用标题资源的文本
     * @param defaultVal 配置项的默认值
     * @param optionResIds 开关状态对应的字符串资源ID数组，包含2个元素（[已启用, 已禁用]）
     * @param optionTexts 开关状态对应的显示文本数组（优先级高于optionResIds，包含2个元素）
     * @return 创建的命令菜单项
     */
    public static CommandItem createBooleanItem(String configKey, int titleResId, String descriptionText,
                                                 boolean defaultVal, int[] optionResIds, String[] optionTexts) {
        Context ctx = PhoneApp.instance;
        String desc = descriptionText != null ? descriptionText : ctx.getString(titleResId);
        boolean isEnabled = ConfigManager.getInstance().getBoolean(configKey, defaultVal);
        // Index 0 holds the enabled label and index 1 the disabled one, so whichever option array
        // is used needs at least two entries. A stored true shows entry 0.
        int idx = isEnabled ? 0 : 1;
        String statusText = optionTexts != null ? optionTexts[idx] : ctx.getString(optionResIds[idx]);
        return new CommandItem(titleResId, desc, statusText);
    }


    /**
     * 获取小键盘预设值的名称。
     *
     * @param index 预设值索引
     * @return 预设值的名称
     */
    public static String getPresetName(int index) {
        // The key is the slot key plus a suffix, so index 10 reads "dialpad_preset_*_name". The
        // index must be 0 to 11 or the array access throws, and a missing entry reads as an empty
        // string.
        return ConfigManager.getInstance().getString(dialpadPresetKeys[index] + "_name", "");
    }

    /**
     * 获取小键盘预设值对应的值。
     *
     * @param index 预设值索引
     * @return 预设值的值
     */
    public static String getPresetValue(int index) {
        // This uses the same slot mapping as getPresetName with the "_new_value" suffix, so index
        // 11 reads "dialpad_preset_#_new_value".
        return ConfigManager.getInstance().getString(dialpadPresetKeys[index] + "_new_value", "");
    }

    /**
     * 判断小键盘预设值是否存在。
     *
     * @param index 预设值索引
     * @return 预设值是否存在
     */
    public static boolean hasPresetValue(int index) {
        String value = getPresetValue(index);
        // A slot counts as set only when its stored value is non-empty, and the name is not
        // consulted. A slot emptied by clearPresetValues therefore reports false.
        return value != null && value.length() > 0;
    }

    /**
     * 保存小键盘预设值。
     *
     * @param index 预设值索引
     * @param name  预设值名称
     * @param value 预设值值
     * @return 始终返回true
     */
    public static boolean savePreset(int index, String name, String value) {
        // Name and value are written as two separate puts with no validation, so saving an empty
        // value makes hasPresetValue report the slot as unset.
        ConfigManager.getInstance().putString(dialpadPresetKeys[index] + "_name", name);
        ConfigManager.getInstance().putString(dialpadPresetKeys[index] + "_new_value", value);
        return true;
    }

    /**
     * 清空小键盘预设值。
     *
     * @param index 预设值索引
     */
    public static void clearPresetValues(int index) {
        // Clearing writes empty strings rather than removing the keys, and the getters read that
        // the same way as a slot that was never set.
        ConfigManager.getInstance().putString(dialpadPresetKeys[index] + "_name", "");
        ConfigManager.getInstance().putString(dialpadPresetKeys[index] + "_new_value", "");
    }


    /**
     * 切换开关类型配置项的状态（开->关 或 关->开），
     * 并更新命令菜单项的描述和TTS播报文本。
     *
     * @param configKey 配置项的键名
     * @param defaultVal 配置项的默认值
     * @param fragment 当前的列表Fragment（用于刷新界面）
     * @param cmdItem 当前的命令菜单项（用于更新描述）
     */
    public static void toggleSwitchItem(String configKey, boolean defaultVal,
                                         CommonListFragment fragment, CommandItem cmdItem) {
        // The old value is read before the write and drives both the new description and the
        // spoken text. If it was true, the setting becomes false, the item shows the close label
        // and the switch-off phrase is spoken.
        boolean currentVal = ConfigManager.getInstance().getBoolean(configKey, defaultVal);
        ConfigManager.getInstance().putBoolean(configKey, !currentVal);
        cmdItem.cmdDes = fragment.getActivity().getString(
                currentVal ? com.elvator.support.R.string.close : com.elvator.support.R.string.switch_on);
        ConfigManager.getInstance().speak(fragment.getActivity().getString(
                currentVal ? com.elvator.support.R.string.value_switch_off : com.elvator.support.R.string.value_switch_on));
        // refreshModel runs last so the list redraws with cmdDes already updated. The fragment
        // must be attached, because getActivity() is dereferenced above.
        fragment.refreshModel();
    }


    /**
     * 将列表触屏主题、来电自动播报、短信播报和扬声器手动切换等设置
     * 通过PermissionHelper写入，然后重新启动摇动服务。
     *
     * @param ctx 上下文对象
     */
    public static void applyListSettings(Context ctx) {
        // A null context makes the whole method a no-op, including the shake-service restart.
        if (ctx != null) {
            // Each value is read from ConfigManager with its own default (theme 1, 0, 0 and 1) and
            // written through PermissionHelper to a system setting of the same name.
            PermissionHelper.putSystemSetting(ctx, "ListTouchFormSet",
                    ConfigManager.getInstance().getInt("ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1));
            PermissionHelper.putSystemSetting(ctx, "IncomingPromptAuto",
                    ConfigManager.getInstance().getInt("IncomingPromptAuto", 0));
            PermissionHelper.putSystemSetting(ctx, "SmspromptEnabled",
                    ConfigManager.getInstance().getInt("SmspromptEnabled", 0));
            PermissionHelper.putSystemSetting(ctx, "SpeakerSwitchManually",
                    ConfigManager.getInstance().getInt("SpeakerSwitchManually", 1));
            // Only a ListTouchFormActivity context is told to re-apply its theme. Any other
            // context gets just the system-setting writes and the service restart.
            if (ctx instanceof ListTouchFormActivity) {
                ((ListTouchFormActivity) ctx).notifyThemeChange();
                CommonUtils.refreshTheme(ctx);
            }
            // The service is stopped and started again after the writes, and startIfEnabled
            // decides whether it comes back.
            ShakeService.stopService();
            ShakeService.startIfEnabled(ctx);
        }
    }


    /**
     * 通过系统分享选择器分享文字内容。
     *
     * @param activity 当前Activity
     * @param text     要分享的文字内容
     */
    public static void shareText(Activity activity, String text) {
        // Any exception from building or launching the chooser, such as having no activity that
        // can handle the send, is reported through ConfigManager.prompt and not thrown to the
        // caller.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_a_way_to_sha)));
        } catch (Exception e) {
            ConfigManager.getInstance().prompt(activity.getString(R.string.there_is_no_way_to));
        }
    }


    /**
     * 断开当前WiFi网络连接。
     *
     * @param ctx 上下文对象
     */
    public static void disconnectWifi(Context ctx) {
        WifiManager mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Without connection info the method returns early and speaks nothing.
        if (info == null)
            return;
        ConfigManager.getInstance().speak(ctx.getString(R.string.disconnecting_the_n));
        // The current network is disabled before the disconnect so the framework does not
        // auto-join it again. Only the disconnect result is logged, and the final announcement is
        // spoken whatever that result is.
        mWifiManager.disableNetwork(info.getNetworkId());
        boolean ret = mWifiManager.disconnect();
        CommonUtils.log("wificonnect", "disconnect:" + ret);
        ConfigManager.getInstance().speak(ctx.getString(R.string.network_disconnecte));
    }


    /**
     * 连接指定的WiFi网络。
     *
     * @param activity 当前Activity
     * @param ssid     网络名称
     * @param password 网络密码
     * @param security 加密类型（见getSecurityType）
     * @return 是否已连接或已成功发起连接
     */
    public static boolean connectWifi(Activity activity, String ssid, String password, int security) {
        WifiManager mWifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null) {
            String currentSsid = info.getSSID();
            // Android reports a valid UTF-8 SSID wrapped in double quotes, so both the bare and
            // the quoted forms are compared. Already being on the requested network returns true
            // with no speech and no configuration.
            if (TextUtils.equals(currentSsid, ssid) || TextUtils.equals(currentSsid, "\"" + ssid + "\""))
                return true;
        }
        // Below API 29 the current network is first disabled and dropped through disconnectWifi.
        // From 29 on, that step is skipped.
        if (Build.VERSION.SDK_INT < 29)
            disconnectWifi(activity);
        ConfigManager.getInstance().speak(
                activity.getString(R.string.connecting) + ssid + activity.getString(R.string.please_wait));
        // All five bit sets are cleared so that only the bits set by the chosen security branch
        // remain.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        CommonUtils.log("wificonnect", "WifiSecurity :" + security);
        config.SSID = "\"" + ssid + "\"";
        // Security 0 sets key-management bit 0, which is KeyMgmt.NONE, giving an open network. EAP
        // (3) and any other value match no branch and get no security bits at all.
        if (security == 0) {
            config.allowedKeyManagement.set(0);
        } else if (security == 1) {
            // 十六进制密钥原样使用，否则加引号
            if (password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")) {
                config.wepKeys[0] = password;
            } else {
                config.wepKeys[0] = "\"" + password + "\"";
            }
            // The bit indexes below follow WifiConfiguration's constants: key management NONE,
            // protocols WPA and RSN, auth OPEN and SHARED, pairwise TKIP and CCMP, and group WEP40
            // and WEP104.
            config.hiddenSSID = true;
            config.status = 1;
            config.priority = 40;
            config.allowedKeyManagement.set(0);
            config.allowedProtocols.set(1);
            config.allowedProtocols.set(0);
            config.allowedAuthAlgorithms.set(0);
            config.allowedAuthAlgorithms.set(1);
            config.allowedPairwiseCiphers.set(2);
            config.allowedPairwiseCiphers.set(1);
            config.allowedGroupCiphers.set(0);
            config.allowedGroupCiphers.set(1);
        } else if (security == 2) {
            // 64位十六进制密钥原样使用，否则加引号
            config.preSharedKey = !password.matches("[0-9A-Fa-f]{64}") ? "\"" + password + "\"" : password;
            config.hiddenSSID = true;
            // The bits set here are auth OPEN, key management WPA_PSK, pairwise TKIP and CCMP,
            // protocols WPA and RSN, and group TKIP, CCMP, WEP40 and WEP104. Status 2 is
            // Status.ENABLED.
            config.allowedAuthAlgorithms.set(0);
            config.allowedGroupCiphers.set(2);
            config.allowedGroupCiphers.set(3);
            config.allowedKeyManagement.set(1);
            config.allowedPairwiseCiphers.set(1);
            config.allowedPairwiseCiphers.set(2);
            config.allowedProtocols.set(0);
            config.allowedProtocols.set(1);
            config.allowedGroupCiphers.set(0);
            config.allowedGroupCiphers.set(1);
            config.status = 2;
        }
        // addNetwork returns the new network id, or -1 on failure. Passing false to enableNetwork
        // leaves the other saved networks enabled.
        boolean ret = mWifiManager.enableNetwork(mWifiManager.addNetwork(config), false);
        // Android 10及以上直接返回，不保存配置也不重连
        if (Build.VERSION.SDK_INT >= 29) {
            if (ret && info != null && info.getSupplicantState() != SupplicantState.COMPLETED) {
            }
            // From API 29 the method returns true whatever ret is.
            return true;
        }
        // Below API 29, a successful enable is persisted with saveConfiguration and followed by
        // reconnect. A failure is announced by voice, and false is returned.
        if (ret) {
            mWifiManager.saveConfiguration();
            mWifiManager.reconnect();
        } else {
            ConfigManager.getInstance().speak(activity.getString(R.string.wireless_connection));
        }
        CommonUtils.log("wificonnect", " bRet:" + ret);
        return ret;
    }


    /**
     * 获取三个标识值并回调。
     *
     * @param context Android上下文
     * @param callback 结果回调
     */
    public static void runWithSpeech(final Context context, final ImeiProvider.ImeiCallback callback) {
        // The third argument is the negation of CommonUtils.isRestricted().
        runWithSpeechOrInstall(context, callback, !CommonUtils.isRestricted());
    }

    /**
     * 三个值均不为空时直接回调，否则通过ImeiProvider请求。
     *
     * @param context Android上下文
     * @param callback 结果回调
     * @param shizukuAvailable 未使用的标志
     */
    private static void runWithSpeechOrInstall(final Context context, final ImeiProvider.ImeiCallback callback, final boolean shizukuAvailable) {
        String qsn = SpeakServiceForApp.getMeid();
        String meid1 = SpeakServiceForApp.getImei0();
        String meid2 = SpeakServiceForApp.getImei1();
        // The callback fires synchronously with the cached values only when all three are
        // non-empty. If any one is null or empty, the request goes to ImeiProvider along with the
        // same callback.
        if (!TextUtils.isEmpty(qsn) && !TextUtils.isEmpty(meid1) && !TextUtils.isEmpty(meid2)) {
            callback.onImeiResult(qsn, meid1, meid2);
            return;
        }
        ImeiProvider.getInstance().requestImei(context, callback);
    }
}
