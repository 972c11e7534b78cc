/*
 * Holds the default key-to-function table for a set of key gestures: phone answer key
 * combinations, long presses, and F3 double click, long press and combinations. The constructor
 * builds the activity strings from Context resources and then fills a map from function ids to
 * numbers. Lookups go either by key name or by a key's string-resource id and return the key's
 * default code, its name or its activity string. Volume-key gestures are not in the arrays; they
 * are handled as fallback branches, some of which depend on the SDK level. getPriorities turns
 * functionIds into a parallel array of those numbers.
 */
package com.elvator.common2;

import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;

import com.elvator.common.CommonUtils;
import com.elvator.common.StringIds;

public class KeyFunctionTable {

	/**
	 * Starts at 29, but the constructor sets it to 47 before any method can run. Every lookup loop
	 * indexes keyNames, keyNameIds and keyCodes up to this bound, so it must not exceed their
	 * length of 47.
	 */
	public int keyCount = 29;

	/**
	 * Maps a function's string-resource id to its number. SparseIntArray.get returns 0 for an
	 * absent id, so an unregistered function reads the same as st_undefined.
	 */
	private SparseIntArray priorities = new SparseIntArray();

	/**
	 * 45 function ids whose order fixes the order of getPriorities' result; st_undefined appears
	 * three times. getFunctionIds returns this array itself, so a write through it changes it for
	 * every user of this instance.
	 */
	public final int[] functionIds = { StringIds.st_openclose_revert_counter, // 开启/关闭倒计时
			StringIds.st_suspendcontinue_revert_counter, // 暂停/继续倒计时
			StringIds.st_report_time_and_revertcounter, // 报时及倒计时
			StringIds.st_openclose_dmphoneapp, // 开启/关闭点明
			StringIds.st_popup_menu, // 弹出菜单
			StringIds.st_open_virtual_window, // 打开/关闭虚拟按键界面
			StringIds.launch_dmvoice, // 打开点明语音
			StringIds.st_switch_screen_dim_state, // 切换屏幕变暗状态
			StringIds.st_open_notification_bar, // 打开/关闭通知栏
			StringIds.st_start_pause_dmmusic, // 开始/暂停点明音乐
			StringIds.st_start_pause_dmbook, // 开始/暂停点明电子书
			StringIds.st_open_dm_apps, // 打开点明应用组
			StringIds.st_open_system_apps, // 打开系统应用组
			StringIds.st_focus_first_edittext, // 定位到第一个文本输入框
			StringIds.st_focus_last_edittext, // 定位到最后一个文本输入框
			StringIds.image_or_button_translation, // 图片或按钮翻译
			StringIds.st_move_focus_top, // 移动焦点到顶部
			StringIds.st_move_focus_bottom, // 移动焦点到底部
			StringIds.st_repeat_all, // 重播全部朗读
			StringIds.st_repeat_remain, // 重播剩余朗读
			StringIds.st_screencap, // 抓屏
			StringIds.st_launch_system_settings, // 打开系统设置
			StringIds.st_open_close_data_roaming, // 开启/关闭数据漫游
			StringIds.st_open_close_wifi, // 打开/关闭WLan
			StringIds.st_start_stop_dmrecord, // 开始/停止录音
			StringIds.st_notify_state, // 通知状态
			StringIds.st_undefined, // 未定义
			StringIds.st_undefined, // 未定义
			StringIds.toggle_tp_state, // 开启/关闭触摸屏
			StringIds.toggle_flashlight, // 打开/关闭手电筒
			StringIds.toggle_bluetooth_enable, // 打开/关闭蓝牙
			StringIds.toggle_locationservice_enable, // 打开/关闭定位服务
			StringIds.st_recognize, // 识别
			StringIds.st_open_close_fmradio, // 打开/关闭FM收音机
			StringIds.st_next_frequency_fmradio, // 下一频点（FM收音机）
			StringIds.st_previous_frequency_fmradio, // 上一频点（FM收音机）
			StringIds.st_toggle_audio_output_fmradio, // 切换声音输出方式（FM收音机）
			StringIds.st_call_someone, // 呼叫联系人
			StringIds.st_dmvoice_notepad, // 点明语音记事本
			StringIds.st_start_universal_gestures, // 开启通用手势
			StringIds.st_third_app_handup_activation, // 第三方应用激活
			StringIds.st_super_reading, // 超级朗读
			StringIds.st_content_changed_prompt, // 内容更新提示
			StringIds.st_show_app_shortcut_menu, // 应用捷径菜单

			StringIds.st_undefined // 未定义
	};

	/**
	 * 47 names in four groups: 17 answer-key entries, 12 long presses, 2 F3 gestures and 16 F3
	 * combinations. Index i names the same key in keyNameIds, keyCodes and keyActivities, so an
	 * insertion must be made at the same index in all four. Index 16 is the answer-key long press,
	 * which getKeyName returns for negative positions.
	 */
	public final String keyNames[] = { "STPhoneAnswerKeyPlus0", // 加手机接听键0
			"STPhoneAnswerKeyPlus1", // 加手机接听键1
			"STPhoneAnswerKeyPlus2", // 加手机接听键2
			"STPhoneAnswerKeyPlus3", // 加手机接听键3
			"STPhoneAnswerKeyPlus4", // 加手机接听键4
			"STPhoneAnswerKeyPlus5", // 加手机接听键5
			"STPhoneAnswerKeyPlus6", // 加手机接听键6
			"STPhoneAnswerKeyPlus7", // 加手机接听键7
			"STPhoneAnswerKeyPlus8", // 加手机接听键8
			"STPhoneAnswerKeyPlus9", // 加手机接听键9
			"STPhoneAnswerKeyPlusStar", // 加手机接听键star
			"STPhoneAnswerKeyPlusPound", // 加手机接听键pound
			"STPhoneAnswerKeyPlusUp", // 加手机接听键UP
			"STPhoneAnswerKeyPlusDown", // 加手机接听键Down
			"STPhoneAnswerKeyPlusLeft", // 加手机接听键Left
			"STPhoneAnswerKeyPlusRight", // 加手机接听键right
			"STPhoneAnswerKeyLongPress", // 手机接听键长按

			"STLongPressKey0",// 长按0
			"STLongPressKey1",// 长按1
			"STLongPressKey2",// 长按2
			"STLongPressKey3",// 长按3
			"STLongPressKey4",// 长按4
			"STLongPressKey5",// 长按5
			"STLongPressKey6",// 长按6
			"STLongPressKey7",// 长按7
			"STLongPressKey8",// 长按8
			"STLongPressKey9",// 长按9
			"STLongPressKeyStar",// 长按 Star
			"STLongPressKeyPound",// 长按Pound

			"STDoubleClicKeyF3",// 双击F3
			"STLongPressKeyF3",// 长按F3

			"STF3KeyPlus0", // 加F3键0
			"STF3KeyPlus1", // 加F3键1
			"STF3KeyPlus2", // 加F3键2
			"STF3KeyPlus3", // 加F3键3
			"STF3KeyPlus4", // 加F3键4
			"STF3KeyPlus5", // 加F3键5
			"STF3KeyPlus6", // 加F3键6
			"STF3KeyPlus7", // 加F3键7
			"STF3KeyPlus8", // 加F3键8
			"STF3KeyPlus9", // 加F3键9
			"STF3KeyPlusStar", // 加F3键star
			"STF3KeyPlusPound", // 加F3键pound
			"STF3KeyPlusUp", // 加F3键UP
			"STF3KeyPlusDown", // 加F3键Down
			"STF3KeyPlusLeft", // 加F3键Left
			"STF3KeyPlusRight" // 加F3键right
	};

	/**
	 * Parallel to keyNames and searched by getKeyCodeFor and getKeyNameFor. The keyCodes array
	 * that follows uses the same order. Its numbers are among the values initPriorities stores,
	 * for example 12 for st_open_dm_apps and 66 for st_super_reading. A 0 code matches
	 * st_undefined's value.
	 */
	public final int[] keyNameIds = { StringIds.answer_key_plus_0, // 加手机接听键0
			StringIds.answer_key_plus_1, // 加手机接听键1
			StringIds.answer_key_plus_2, // 加手机接听键2
			StringIds.answer_key_plus_3, // 加手机接听键3
			StringIds.answer_key_plus_4, // 加手机接听键4
			StringIds.answer_key_plus_5, // 加手机接听键5
			StringIds.answer_key_plus_6, // 加手机接听键6
			StringIds.answer_key_plus_7, // 加手机接听键7
			StringIds.answer_key_plus_8, // 加手机接听键8
			StringIds.answer_key_plus_9, // 加手机接听键9
			StringIds.answer_key_plus_star, // 加手机接听键star
			StringIds.answer_key_plus_pound, // 加手机接听键pound
			StringIds.answer_key_plus_up, // 加手机接听键UP
			StringIds.answer_key_plus_down, // 加手机接听键Down
			StringIds.answer_key_plus_left, // 加手机接听键Left
			StringIds.answer_key_plus_right, // 加手机接听键right
			StringIds.answer_key_long_press, // 手机接听键长按
			StringIds.long_press_key_0, // 长按0
			StringIds.long_press_key_1, // 长按1
			StringIds.long_press_key_2, // 长按2
			StringIds.long_press_key_3, // 长按3
			StringIds.long_press_key_4, // 长按4
			StringIds.long_press_key_5, // 长按5
			StringIds.long_press_key_6, // 长按6
			StringIds.long_press_key_7, // 长按7
			StringIds.long_press_key_8, // 长按8
			StringIds.long_press_key_9, // 长按9
			StringIds.long_press_key_star, // 长按 Star
			StringIds.long_press_key_pound, // 长按Pound
			StringIds.doubleclick_f3, // 双击f3
			StringIds.longpress_f3, // 长按f3
			StringIds.f3_key_plus_0, // f3加键0
			StringIds.f3_key_plus_1, // f3加键1
			StringIds.f3_key_plus_2, // f3加键2
			StringIds.f3_key_plus_3, // f3加键3
			StringIds.f3_key_plus_4, // f3加键4
			StringIds.f3_key_plus_5, // f3加键5
			StringIds.f3_key_plus_6, // f3加键6
			StringIds.f3_key_plus_7, // f3加键7
			StringIds.f3_key_plus_8, // f3加键8
			StringIds.f3_key_plus_9, // f3加键9
			StringIds.f3_key_plus_star, // f3加键star
			StringIds.f3_key_plus_pound, // f3加键pound
			StringIds.f3_key_plus_up, // f3加键UP
			StringIds.f3_key_plus_down, // f3加键Down
			StringIds.f3_key_plus_left, // f3加键Left
			StringIds.f3_key_plus_right // f3加键right
	};

	// 每个按键默认对应的功能码
	public final int[] keyCodes = { 37, // 加手机接听键0
			12, // 加手机接听键1
			12, // 加手机接听键2
			12, // 加手机接听键3
			12, // 加手机接听键4
			12, // 加手机接听键5
			12, // 加手机接听键6
			0, // 加手机接听键7
			0, // 加手机接听键8
			0, // 加手机接听键9
			15, // 加手机接听键star
			16, // 加手机接听键pound
			34, // 加手机接听键UP
			35, // 加手机接听键Down
			0, // 加手机接听键Left
			66, // 加手机接听键right
			40, // 手机接听键长按
			36, // 长按0
			12, // 长按1
			12, // 长按2
			12, // 长按3
			12, // 长按4
			33, // 长按5
			44, // 长按6
			45, // 长按7
			31, // 长按8
			32, // 长按9
			46, // 长按star
			43, // 长按pound
			6, // 双击f3
			49, // 长按f3
			0, // 加F3键0
			51, // 加F3键1
			52, // 加F3键2
			56, // 加F3键3
			53, // 加F3键4
			10, // 加F3键5
			26, // 加F3键6
			11, // 加F3键7
			19, // 加F3键8
			54, // 加F3键9
			0, // 加F3键star
			0, // 加F3键pound
			17, // 加F3键UP
			57, // 加F3键Down
			22, // 加F3键Left
			23 };// 加F3键right

	/**
	 * Built in the constructor because the labels need Context.getString. A non-empty entry joins
	 * a label, a package and a class name with '#'; an empty string means the key launches
	 * nothing.
	 */
	private final String[] keyActivities;

	public KeyFunctionTable(Context context) {
		keyCount = 47;
		// 49 entries, two more than keyCount, so the last two are never reached by getKeyActivity.
		keyActivities = new String[] { "", // 加手机接听键0
				context.getString(StringIds.mapp_settings) + "#com.elvator.phoneapp.kc#com.elvator.settings.SystemSettingActivity", // 加手机接听键1
				context.getString(StringIds.mapp_appmarket) + "#com.elvator.phoneapp.kc#com.elvator.market.AppMarket",// 加手机接听键2
				context.getString(StringIds.mapp_appsmanager) + "#com.elvator.desktop.kc#com.elvator.desktop.AppList",// 加手机接听键3
				context.getString(StringIds.mapp_filemanager) + "#com.elvator.toolbox.kc#com.elvator.filemanager.FileManagerActivity",// 加手机接听键4
				context.getString(StringIds.mapp_timer) + "#com.elvator.phoneapp.kc#com.elvator.clock.ClockActivity",// 加手机接听键5
				context.getString(StringIds.mapp_browser) + "#com.elvator.browser.kc#com.elvator.browser.BrowserActivity",// 加手机接听键6
				"",// 加手机接听键7
				"",// 加手机接听键8
				"",// 加手机接听键9
				"",// 加手机接听键star
				"",// 加手机接听键pound
				"",// 加手机接听键UP
				"",// 加手机接听键Down
				"",// 加手机接听键Left
				"",// 加手机接听键right
				"",// 手机接听键长按
				"",// 长按0
				context.getString(StringIds.mapp_phonecall) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.PhoneCallActivity",// 长按1
				context.getString(StringIds.mapp_sms) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.SmsActivity",// 长按2
				context.getString(StringIds.mapp_contact) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.ContactActivity",// 长按3
				context.getString(StringIds.mapp_calllog) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.CallHistoryActivity",// 长按4
				"",// 长按5
				"",// 长按6
				"",// 长按7
				"",// 长按8
				"",// 长按9
				"",// 长按star
				"",// 长按pound
				"",// 双击f3
				"",// 长按f3
				"",// 加F3键0
				"",// 加F3键1
				"",// 加F3键2
				"",// 加F3键3
				"",// 加F3键4
				"",// 加F3键5
				"",// 加F3键6
				"",// 加F3键7
				"",// 加F3键8
				"",// 加F3键9
				"",// 加F3键star
				"",// 加F3键pound
				"",// 加F3键UP
				"",// 加F3键Down
				"",// 加F3键Left
				"",// 加F3键right
				"",
				""
		};
		// Runs once the arrays are ready; the SDK and FM-radio checks inside are evaluated only at
		// construction unless it is called again.
		initPriorities();
	}
	
	public String getKeyName(int position) {
		// Any negative position means the answer-key long press, e.g. -1 gives
		// "STPhoneAnswerKeyLongPress".
		if(position < 0) {
			// 长按键
			return keyNames[16];
		}
		if (position >=0 && position < keyCount) {
			return keyNames[position];
		}
		// Positions of keyCount (47) or more fall through to an empty name.
		return "";
	}

	public String getKeyActivity(String keyName) {
		// Linear search by name; the first equal name wins. A null or unknown name never equals an
		// entry and yields "".
		for (int i = 0; i < keyCount; i++) {
			// For example "STLongPressKey1" is at index 18, whose activity is the phone-call label
			// plus its package and class.
			if (keyNames[i].equals(keyName)) {
				return keyActivities[i];
			}
		}
		return "";
	}

	public int[] getFunctionIds() {
		// Returns the field array, not a copy.
		return functionIds;
	}

	/**
	 * 根据按键文字获取按键默认功能码
	 * @param keyNameId 按键文字
	 * @return 功能码
	 */
	public int getKeyCodeFor(int keyNameId) {
		// Checks the 47 table keys first; the volume gestures and the two function ids below are
		// handled only by these fallbacks.
		for (int i = 0; i < keyCount; i++) {
			if (keyNameId == keyNameIds[i]) {
				return keyCodes[i];
			}
		}
		if (keyNameId == StringIds.longpress_volume_up) {
			return 1;
		}
		if (keyNameId == StringIds.doubleclick_volume_up) {
			return 3;
		}
		// Function ids, not key ids, are also accepted: st_start_record gives 8 and
		// st_switch_screen_dim_state gives 10.
		if (keyNameId == StringIds.st_start_record) {
			return 8;
		}
		if (keyNameId == StringIds.st_switch_screen_dim_state) {
			return 10;
		}
		if (keyNameId == StringIds.longpress_volume_down) {
			// Long press on volume down depends on the SDK: 18 or higher gives 50, 16 and 17 give
			// 5, 15 or lower gives 6.
			if (Build.VERSION.SDK_INT >= 18) {
				return 50;
			} else if (Build.VERSION.SDK_INT > 15) {
				return 5;
			} else {
				return 6;
			}
		}
		if (keyNameId == StringIds.doubleclick_volume_down) {
			// Below SDK 14 this falls through to the default 0.
			if (Build.VERSION.SDK_INT >= 14) {
				return 7;
			}
		}
		if (keyNameId == StringIds.press_volume_down_up_at_the_same_time) {
			// Below SDK 18 the simultaneous press has no default and ends at 0.
			if (Build.VERSION.SDK_INT >= 18) {
				return 5;
			}
		}
		// 0 is returned for any id not matched above.
		return 0;
	}

	/**
	 * 根据按键名获取按键默认功能码
	 * @param keyName 按键名
	 * @return 功能码
	 */
	public int getKeyCode(final String keyName) {
		// Same lookup keyed by name. Unlike getKeyCodeFor, it has no branches for st_start_record
		// or st_switch_screen_dim_state, so names for those are not recognized.
		for (int i = 0; i < keyCount; i++) {
			if (keyNames[i].equals(keyName)) {
				return keyCodes[i];
			}
		}
		// The volume names here match the strings getKeyNameFor returns, so
		// getKeyCode(getKeyNameFor(id)) gives the same code as getKeyCodeFor(id) for the volume
		// ids.
		if ("STLongPressVolumeUp".equals(keyName)) {
			return 1;
		}
		if ("STDoubleClickVolumeUp".equals(keyName)) {
			return 3;
		}
		if ("STLongPressVolumeDown".equals(keyName)) {
			if (Build.VERSION.SDK_INT >= 18) {
				return 50;
			} else if (Build.VERSION.SDK_INT > 15) {
				return 5;
			} else {
				return 6;
			}
		}
		if ("STDoubleClickVolumeDown".equals(keyName)) {
			if (Build.VERSION.SDK_INT >= 14) {
				return 7;
			}
		}
		if ("STPressVolumeDownUpAtTheSameTime".equals(keyName)) {
			if (Build.VERSION.SDK_INT >= 18) {
				return 5;
			}
		}
		return 0;
	}

	public int[] getPriorities() {
		// The result has one number per functionIds entry, 45 in all. Functions never registered
		// get 0, e.g. st_show_app_shortcut_menu, and st_undefined is 0 as well.
		int[] fids = getFunctionIds();
		int[] pps = new int[fids.length];
		for (int i = 0; i < fids.length; i++) {
			pps[i] = getPriority(fids[i]);
		}
		return pps;
	}

	public int getPriority(int functionId) {
		// Ids not stored by initPriorities, or left out by its SDK or FM-radio checks, read as 0.
		return priorities.get(functionId);
	}

	/**
	 * Public and repeatable: put replaces an existing entry, so a second call leaves the same
	 * values. It also stores ids such as st_recent_apps and st_simulate_longpress that functionIds
	 * does not list.
	 */
	public void initPriorities() {
		priorities.put(StringIds.st_openclose_revert_counter, 1);
		priorities.put(StringIds.st_suspendcontinue_revert_counter, 50);
		priorities.put(StringIds.st_report_time_and_revertcounter, 3);
		priorities.put(StringIds.st_openclose_dmphoneapp, 5);
		priorities.put(StringIds.st_popup_menu, 6);
		priorities.put(StringIds.st_open_virtual_window, 7);
		priorities.put(StringIds.st_openclose_voice, 4);
		priorities.put(StringIds.st_start_record, 8);
		priorities.put(StringIds.st_switch_screen_dim_state, 10);
		priorities.put(StringIds.launch_dmvoice, 40);
		priorities.put(StringIds.st_open_notification_bar, 11);
		// Below SDK 23 the flashlight toggle stays unregistered and reads 0.
		if (Build.VERSION.SDK_INT >= 23) {// 6.0
			priorities.put(StringIds.toggle_flashlight, 44);// 打开/关闭手电筒
		}
		priorities.put(StringIds.st_open_dm_apps, 12); // 打开点明应用组
		priorities.put(StringIds.st_open_system_apps, 13); // 打开系统应用组
		priorities.put(StringIds.st_start_pause_dmmusic, 15);
		priorities.put(StringIds.st_start_pause_dmbook, 16);
		priorities.put(StringIds.st_focus_first_edittext, 17);
		priorities.put(StringIds.st_focus_last_edittext, 57);
		priorities.put(StringIds.st_recent_apps, 18);
		priorities.put(StringIds.image_or_button_translation, 19);
		priorities.put(StringIds.st_list_scroll_last_page, 20);
		priorities.put(StringIds.st_list_scroll_next_page, 21);
		priorities.put(StringIds.st_move_focus_top, 22);
		priorities.put(StringIds.st_move_focus_bottom, 23);
		// st_repeat_all and st_repeat_remain are put again further down; the later put wins, so
		// they end at 34 and 35.
		priorities.put(StringIds.st_repeat_all, 24);
		priorities.put(StringIds.st_repeat_remain, 25);
		priorities.put(StringIds.st_screencap, 26);
		priorities.put(StringIds.st_launch_system_settings, 37);
		priorities.put(StringIds.st_open_close_data_roaming, 31);
		priorities.put(StringIds.st_open_close_wifi, 32);
		priorities.put(StringIds.st_start_stop_dmrecord, 33);
		priorities.put(StringIds.st_repeat_all, 34);
		priorities.put(StringIds.st_repeat_remain, 35);
		priorities.put(StringIds.toggle_tp_state, 43);// 开启/关闭触摸屏
		priorities.put(StringIds.toggle_bluetooth_enable, 45);// 打开/关闭蓝牙
		priorities.put(StringIds.toggle_locationservice_enable, 46);// 打开/关闭定位服务
		priorities.put(StringIds.st_recognize, 49);// 识别
		priorities.put(StringIds.st_simulate_longpress, 55);// 模拟长按
		// The FM-radio entries, and st_call_someone with them, exist only when CommonUtils reports
		// FM radio support; otherwise all five read 0.
		if (CommonUtils.isFmRadioSupported()) {
			priorities.put(StringIds.st_open_close_fmradio, 51);// 打开/关闭FM收音机
			priorities.put(StringIds.st_next_frequency_fmradio, 52);// 下一频段
			priorities.put(StringIds.st_previous_frequency_fmradio, 56);// 上一频段
			priorities.put(StringIds.st_toggle_audio_output_fmradio, 53);// 声音输出方式切换
			priorities.put(StringIds.st_call_someone, 54);// 呼叫联系人
		}
		priorities.put(StringIds.st_dmvoice_notepad, 58);
		// The notification state and universal gestures are registered only on SDK 21 or higher.
		if (Build.VERSION.SDK_INT >= 21) {
			priorities.put(StringIds.st_notify_state, 36);
			priorities.put(StringIds.st_start_universal_gestures, 61);
		}
		priorities.put(StringIds.st_third_app_handup_activation, 62);// 第三方应用激活
		priorities.put(StringIds.st_super_reading, 66);//超级朗读
		priorities.put(StringIds.st_content_changed_prompt, 63);//内容更新提示

		// Storing 0 matches the value an absent key returns.
		priorities.put(StringIds.st_undefined, 0);
	}

	public String getKeyNameFor(int keyNameId) {
		// Maps a string-resource id back to its internal key name through the parallel arrays.
		for (int i = 0; i < keyCount; i++) {
			if (keyNameId == keyNameIds[i]) {
				return keyNames[i];
			}
		}
		// Volume ids have no table entry, so their names come from these branches.
		if (keyNameId == StringIds.longpress_volume_up) {
			return "STLongPressVolumeUp";
		}
		if (keyNameId == StringIds.doubleclick_volume_up) {
			return "STDoubleClickVolumeUp";
		}
		if (keyNameId == StringIds.longpress_volume_down) {
			return "STLongPressVolumeDown";
		}
		if (keyNameId == StringIds.press_volume_down_up_at_the_same_time) {
			return "STPressVolumeDownUpAtTheSameTime";
		}
		// Any id not matched above, including st_start_record and st_switch_screen_dim_state, gets
		// the volume-down double-click name.
		return "STDoubleClickVolumeDown";
	}
}
