/*
 * Handles call-log voice operations: it either opens a call-log list in the phone package with a
 * type code, or dials a number. prepare takes the number and name from the semantic result. If it
 * finds no number, it falls back to the latest outgoing call made within thirty minutes. For
 * "redial" it opens a "confirm" conversation. onSlotResult keeps asking until the reply is a
 * confirmation, then sets redialConfirmed and runs prepare again. describe carries out the chosen
 * action using the number held in the fields.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.CallLog;

import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.support.Fusion;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Number and name are set by prepare and read by describe. redialConfirmed stays true once set, so
 * later prepare calls skip the question.
 */
public class CallLogCommand extends SlotIntent {
	private String phoneNumber;
	private String contactName;
	private boolean redialConfirmed = false;

	/**
	 * Each action is tried in order against the phone package, and the first one that resolves to
	 * an activity is launched. Returns the coloured "好的！" text on launch. Returns null when the
	 * number is empty, after a spoken prompt, or when no action resolved.
	 */
	private String callNumber(final Context context, String number) {
		if (Fusion.isEmpty(number)) {
			VoiceRequestFactory.send(VoiceState.PROMPT, "半小时内没有已拨电话哦");
		} else {
			String[] actions = {
					"com.elvator.phonepackage.action.recallforvoice",
					"com.elvator.phonepackage.forvoicecall"};
			for (int i = 0; i < actions.length; i++) {
				Intent intent = new Intent(actions[i]);
				intent.setPackage("com.elvator.phonepackage");
				intent.putExtra("PhoneNumber", number);
				intent.putExtra("slot", -1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				List<ResolveInfo> apps = context.getPackageManager()
						.queryIntentActivities(intent, 0);
				if (apps == null || apps.isEmpty()) {
					// A miss on an earlier action just moves on to the next one. The market search
					// runs only after the final action also fails to resolve.
					if (i == actions.length - 1) {
						DeviceUtil2.searchAppInMarket("点明通讯");
					}
				} else {
					LaunchHelper.launchWithIntent(context, intent);
					return colorText("好的！", "#00FFFF");
				}
			}
		}
		return null;
	}

	/**
	 * Reads outgoing calls newest first by _id and returns the first one dated within 30 minutes,
	 * as a map with "number" and "name" keys. The name is whatever the cached-name column holds.
	 * Returns null when no row qualifies or the query returns no cursor. Example: a call 20
	 * minutes old is 1,200,000 ms ≤ 1,800,000, so it is returned.
	 */
	private Map<String, String> findRecentCall() {
		String[] projection = new String[]{CallLog.Calls.NUMBER,
										   CallLog.Calls.DATE,
										   CallLog.Calls.CACHED_NAME};
		Cursor cursor = VoiceService.getContext().getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				projection,
				CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE,
				null,
				"_id desc");
		/* 找到半小时内的最后一次拨号 */
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				Long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
				String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				/* 半小时内拨打的, 认为是想重拨 */
				if (System.currentTimeMillis() - date <= 30 * 60 * 1000) {
					// The early return skips the close after the loop, so the cursor is closed
					// here.
					cursor.close();
					Map<String, String> result = new HashMap<String, String>();
					result.put("number", number);
					result.put("name", name);
					return result;
				}
			} while(cursor.moveToNext());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	@Override
	public String describe(Context context) {
		int type;
		// The operation picks the InvokeType sent to the phone package: missed 3, dialled 5,
		// received 4, all 1. Any other operation, including redial, dials phoneNumber instead.
		if ("calllog_missed".equals(operation)) { /* 查看未接电话 */
			type = 3;
		} else if ("calllog_dialed".equals(operation)) { /* 查看已拨电话 */
			type = 5;
		} else if ("calllog_received".equals(operation)) { /* 查看已接来电 */
			type = 4;
		} else if ("calllog_all".equals(operation)) {
			type = 1;
		} else { /* 默认为拨号 */
			return callNumber(context, phoneNumber);
		}
		PackageManager pm = context.getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage("com.elvator.phonepackage");
		// A null launch intent means no launchable activity was found for the phone package, so
		// the app market is searched instead of sending the call-record intent.
		if (launcher == null) {
			DeviceUtil2.searchAppInMarket("点明通讯");
			return null;
		} else {
			Intent intent = new Intent("com.elvator.dmvoice.callrecord");
			intent.setPackage("com.elvator.phonepackage");
			intent.putExtra("InvokeType", type);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LaunchHelper.launchWithIntent(context, intent);
			return colorText("好的", "#00FFFF");
		}
	}

	@Override
	public void prepare(SemanticResult result) {
		super.prepare(result);
		// Number and name are taken from the result only while slotName is null. Otherwise the
		// values already held are kept.
		if (this.slotName == null) {
			phoneNumber = result.getParam("number");
			contactName = result.getParam("name");
	    }
		if (Fusion.isEmpty(phoneNumber)) { /* 找不到指定电话, 使用上次拨号 */
			Map<String, String> recentCall = findRecentCall();
			phoneNumber = recentCall == null ? null : recentCall.get("number");
			contactName = recentCall == null ? null : recentCall.get("name");
		}
		// With no number from the result or the recent-call lookup, no confirmation is asked.
		// describe later prompts that there was no recent dialled call.
		if (Fusion.isEmpty(phoneNumber)) {
			return;
		}
		if ("redial".equals(operation) && !redialConfirmed) {
			String answer = MessageFormat.format(
					"确定重拨{0}{1}吗？",
					(Fusion.isEmpty(contactName)) ? "" : contactName,
					(Fusion.isEmpty(phoneNumber)) ? "" : phoneNumber);
			SemanticDispatcher.getInstance().startConversation(this, "confirm", answer);
		}
	}

	@Override
	public void onSlotResult(SemanticResult result) {
		super.prepare(result);
		// Only the "confirm" slot is checked. A non-confirming answer repeats the same question
		// and returns, so redial waits for a yes.
		if (this.slotName.equals("confirm")) {
			boolean getConfirm =
			SemanticDispatcher.getInstance().isConfirmInstruction(result);
			if (!getConfirm) {
				String answer = MessageFormat.format(
						"确定重拨{0}{1}吗？",
						(Fusion.isEmpty(contactName)) ? "" : contactName,
						(Fusion.isEmpty(phoneNumber)) ? "" : phoneNumber);
				SemanticDispatcher.getInstance().startConversation(this, "confirm", answer);
				return;
			} else {
				redialConfirmed = true;
			}
		}
		// After a yes, prepare runs again with redialConfirmed true, so it resolves the number
		// without asking again.
		prepare(result);
	}
}
