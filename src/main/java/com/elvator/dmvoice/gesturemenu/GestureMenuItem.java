/*
 * Maps gesture-menu entries, looked up by constant name, to actions and coloured reply text:
 * executeByName refuses entries the device SDK is too old for, reads the clipboard for the
 * clipboard entry, and otherwise sends the entry's code through ShortcutSender and echoes its
 * label.
 */
package com.elvator.dmvoice.gesturemenu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvator.common.AppUtil;
import com.elvator.dmvoice.shortcut.ShortcutSender;
import com.elvator.util.TextUtil;

public enum GestureMenuItem {
	MENU_ITEM_REPEAT_CURRENT(2, "", 14, "安卓4.0及以上"),
	MENU_ITEM_EXPLAIN_CURRENT(3, "", 14, "安卓4.0及以上"),
	MENU_ITEM_REPEAT_ALL(4, "", 16, "安卓4.1及以上"),
	MENU_ITEM_REPEAT_REMAIN(5, "", 16, "安卓4.1及以上"),
	MENU_ITEM_COPY_TO_CLIPBOARD(6, "", 14, "安卓4.0及以上"),
	MENU_ITEM_CLOSE_VOICE(7, "已关闭读屏音"),
	MENU_ITEM_INCREASE_GRANULARITY(9, "阅读细节已增加", 16, "安卓4.1及以上"),
	MENU_ITEM_DECREASE_GRANULARITY(10, "阅读细节已减少", 16, "安卓4.1及以上"),
	MENU_ITEM_OPENCLOSE_IMAGE_REPORT_OPEN(14, "图片信息播报 已打开", 16, "安卓4.1及以上"),
	MENU_ITEM_OPENCLOSE_IMAGE_REPORT_CLOSE(14, "图片信息播报已关闭 ", 16, "安卓4.1及以上"),
	MENU_ITEM_OPENCLOSE_BUTTON_REPORT_OPEN(15, "按钮信息播报已打开", 16, "安卓4.1及以上"),
	MENU_ITEM_OPENCLOSE_BUTTON_REPORT_CLOSE(15, "按钮信息播报已关闭", 16, "安卓4.1及以上"),
	MENU_ITEM_TRANSLATION(16, "", 16, "安卓4.1及以上"),
	MENU_ITEM_REPORT_CLIPBOARD(-1, "", 14, "安卓4.0及以上");
	
	
	public int code;
	public int minVersion;
	public String label;
	public String versionName;
	/**
	 * Entries built here keep minVersion at 0 and versionName null, which executeByName treats as
	 * having no version limit.
	 */
	private GestureMenuItem(int code, String label) {
		this.code = code;
		this.label = label;
	}
	private GestureMenuItem(int code, String label, int minVersion, String versionName){
		this.code = code;
		this.label = label;
		this.minVersion = minVersion;
		this.versionName = versionName;
	}

	/**
	 * name must be non-null because name.equals is called on it, and it must match the exact
	 * constant name, not the code.
	 */
	public static String executeByName(Context context, String name) {
		for (GestureMenuItem item : GestureMenuItem.values()) {
			if(name.equals(item.name())) {
				// Example: MENU_ITEM_REPEAT_ALL on SDK 15 has minVersion 16 > 15, so the red
				// refusal is returned and nothing is sent.
				if (item.minVersion != 0 && item.minVersion > Build.VERSION.SDK_INT) {
					return TextUtil.wrapColor("此功能需要" + item.versionName + "版本才可使用，您的手机暂不支持！", "#F45736");
				}
				else if (item == MENU_ITEM_REPORT_CLIPBOARD) {
		        	String p = AppUtil.getClipboardText(context);
		        	return TextUtil.wrapColor(getEmptyText(p), "#00cd91");
				} else {
					// The OPEN and CLOSE entries share codes 14 and 15, so both send the same
					// value and only the returned label differs.
					ShortcutSender.sendExtraInt(context, "GestureMenuType", item.code);
					return TextUtil.wrapColor(item.label, "#00cd91");
				}
			}
		}
		// Reached only when no constant's name equals name.
		return TextUtil.wrapColor("没听懂哦！", "#BBBBBB");
	}
	
	private static String getEmptyText(String p) {
		if (TextUtils.isEmpty(p)) {
			return "剪贴板内容为空";
		}
		return p;
	}
	
}
