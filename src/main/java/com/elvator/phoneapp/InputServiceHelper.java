/*
 * Static helpers for an input method service. getVerificationCode picks the newer of two stored
 * verification codes and accepts it only within ten minutes. The other methods each send one
 * command to that service as an explicit-package intent whose InputServiceCmd extra names the
 * command.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public class InputServiceHelper {

	public static String getVerificationCode(Context context) {

		long timestampSent = Settings.System.getLong(
				context.getContentResolver(), "dm_verification_time", 0);
		String code = android.provider.Settings.System.getString(
				context.getContentResolver(), "dm_verification_code");
		// The SettingsTable copy is stored as text, so a non-numeric value makes Long.valueOf
		// throw NumberFormatException.
		long timestamp = Long.valueOf(SettingsTable.getInstance().getString(
				"dm_verification_time", "0"));
		// The SettingsTable code wins only when its timestamp is strictly newer; on a tie the
		// system-settings code is kept.
		if (timestamp > timestampSent) {
			code = SettingsTable.getInstance().getString(
					"dm_verification_code", null);
			timestampSent = timestamp;
		}
		if (!TextUtils.isEmpty(code)) {
			// 600000 ms is ten minutes, measured in either direction. A code sent at T is returned
			// up to T+599999 and null from T+600000, and a timestamp ahead of the clock is also
			// accepted.
			if (Math.abs(System.currentTimeMillis() - timestampSent) < 600000) {
				return code;
			}
		}
		return null;
	}

	public static void pasteText(Context context, int pos, String content) {
		Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
		intent.setPackage("com.elvator.inputmethod.kc");
		intent.putExtra("InputServiceCmd", "paste");
		intent.putExtra("content", content);
		intent.putExtra("pos", pos);
		startInputService(context, intent);
	}

	private static void startInputService(Context context, Intent intent) {
		try {
			// Any exception from startService is printed and swallowed, so callers get no sign
			// that a command was not delivered.
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void replaceAllText(Context context, String text) {

		Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
		intent.setPackage("com.elvator.inputmethod.kc");
		intent.putExtra("InputServiceCmd", "replaceAll");
		intent.putExtra("ReplaceContent", text);
		startInputService(context, intent);
	}

	public static void setContextMenuShown(Context context, boolean contextMenuShown) {

		Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
		intent.setPackage("com.elvator.inputmethod.kc");
		intent.putExtra("InputServiceCmd", "infoContextMenuShown");
		// This flag travels as an int 1 or 0, while setVisibility sends a boolean extra.
		intent.putExtra("ContextMenuShown", contextMenuShown ? 1 : 0);
		startInputService(context, intent);
	}

	public static void reportClipboardContent(Context context) {

		Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
		intent.setPackage("com.elvator.inputmethod.kc");
		intent.putExtra("InputServiceCmd", "REPORT_CLIPBOARD_CONTENT");
		startInputService(context, intent);
	}

	public static void setVisibility(Context context, boolean visibility) {

		Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
		intent.setPackage("com.elvator.inputmethod.kc");
		intent.putExtra("InputServiceCmd", "visibility");
		intent.putExtra("visibility", visibility);
		startInputService(context, intent);
	}
}
