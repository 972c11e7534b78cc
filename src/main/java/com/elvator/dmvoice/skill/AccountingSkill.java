/*
 * Carries out voice commands for bookkeeping entries, voice notes, spoken phone status and copying
 * device identifiers, and hands any other operation to the shortcut and gesture enums or the
 * parent class. prepare asks the user to confirm the four accounting operations by opening a
 * "confirm" slot. onSlotResult sets the confirmed flag on a yes answer and calls prepare again.
 * describe then performs the operation. Entries and notes are written through the content
 * providers of separate apps, and the outcome is announced later through VoiceRequestFactory. When
 * a provider cannot be reached, the app is launched first and the write is queued on the shared
 * Handler.
 */
package com.elvator.dmvoice.skill;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.PackageFinder;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.R;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import app.automation.AccessTask;
import com.elvator.dmvoice.gesturemenu.GestureMenuItem;
import com.elvator.dmvoice.gesturemenu.ShortcutAction;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

import java.lang.reflect.Method;

// 记账、记事及手机信息等语音指令
public class AccountingSkill extends SlotIntent {

	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates
	 * this skill. Every delayed launch step below is posted here.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds the table Uri under the accounting authority and inserts one row. It returns the new
	 * row's Uri, or null when the resolver throws, and callers speak the failure message on null.
	 */
	private Uri insertRecord(Context context, ContentValues values, String tableName) {
		try {
			Uri uri = buildAccountingUri(context, tableName);
			return context.getContentResolver().insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores the text as a note and says whether it was stored; a provider error counts as not.
	 */
	private void saveNote(Context context, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		Uri uri = null;
		try {
			// The authority is chosen by buildNotepadUri when the note is saved. Either an
			// exception or a null result from insert leaves uri null and is reported as a failure.
			uri = context.getContentResolver().insert(buildNotepadUri(context), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VoiceRequestFactory.send(VoiceState.PROMPT, uri != null ? "记事完成" : "记事失败");
	}

	/**
	 * The path is appended unchanged. An empty path gives the bare provider root, which
	 * ensureAccountingAppAndRun uses to probe whether the provider is reachable.
	 */
	private Uri buildAccountingUri(Context context, String path) {
		return Uri.parse("content://com.elvator.accounting/" + path);
	}

	/**
	 * Returns false only when the installed version code is below 1283; it then speaks the install
	 * prompt and never runs the runnable. Otherwise it returns true, even if the runnable runs
	 * later. For example, if the provider is unreachable, the app is launched, the buttons are
	 * clicked at 1000 ms, back is pressed at 2000 ms and the runnable runs at 2500 ms.
	 */
	private boolean ensureAccountingAppAndRun(Context context, Runnable runnable) {
		if(AppUtil.getVersionCode(context, "com.elvator.accounting") < 1283) {
			Fusion.syncForceTTS("请安装新版远航记账再试！");
			return false;
		}

		Uri uri = buildAccountingUri(context, "");
		if(context.getContentResolver().acquireContentProviderClient(uri) == null) {
			// 启动应用后自动点击授权弹窗并返回，再执行任务
			LaunchHelper.launchPackage(context, "com.elvator.accounting");
			handler.postDelayed(() -> {
				AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"允许\"}").execute(context, ConfigManager.getInstance());
				AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"打开\"}").execute(context, ConfigManager.getInstance());
			}, 1000);
			// These fixed delays set the order: dialog clicks, then back, then the write. The
			// write still runs at 2500 ms even if the dialog has not been handled by then.
			handler.postDelayed(() -> AccessTask.back().execute(context, ConfigManager.getInstance()), 2000);
			handler.postDelayed(runnable, 2500);
		} else {
			runnable.run();
		}
		return true;
	}

	private Uri buildNotepadUri(Context context) {
		// The note authority depends only on whether the toolbox package is installed: "dmnote1"
		// if it is, "dmnote" otherwise.
		return Uri.parse(CommonUtils.isPackageInstalled(context, "com.elvator.toolbox") ? "content://dmnote1/voicenote" : "content://dmnote/voicenote");
	}

	/**
	 * Unlike the accounting check, a null result from PackageFinder returns false without speaking
	 * anything here. The package name it finds, not a fixed name, is the one launched.
	 */
	private boolean ensureNotepadAppAndRun(Context context, Runnable runnable) {
		String pkgName = PackageFinder.findPackage(context, "com.elvator.notepad", 1322, true);
		if(pkgName == null) {
			return false;
		}

		Uri uri = buildNotepadUri(context);
		if(context.getContentResolver().acquireContentProviderClient(uri) == null) {
			// 启动应用后自动点击授权弹窗并返回，再执行任务
			LaunchHelper.launchPackage(context, pkgName);
			handler.postDelayed(() -> {
				AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"允许\"}").execute(context, ConfigManager.getInstance());
				AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"打开\"}").execute(context, ConfigManager.getInstance());
			}, 1000);
			handler.postDelayed(() -> AccessTask.back().execute(context, ConfigManager.getInstance()), 2000);
			handler.postDelayed(runnable, 2500);
		} else {
			runnable.run();
		}
		return true;
	}

	/**
	 * Returns the text to speak for the status, copy and error cases. It returns an empty string
	 * while waiting for the voice note slot. It returns null after starting the note or accounting
	 * writes, whose results are announced asynchronously.
	 */
	@Override
	public String describe(Context context) {
		String r = null;
		if("expect_voice_notepad".equals(slotName)) {
			return "";
		} else if("notepad".equals(operation)) {
			
			String notepadTxt = result.getParam("content");
			// A null content param becomes an empty note. Every occurrence of "冀是" is removed from
			// the text.
			r = notepadTxt == null ? "" : notepadTxt.replace("冀是", "");
			Log.d("Util_", r);
			// The lambda needs an effectively final variable, and r is assigned more than once in
			// this method.
			String finalR = r;
			// The boolean result is ignored. If no notepad package is found, nothing is saved or
			// announced, and describe returns null.
			ensureNotepadAppAndRun(context, () -> saveNote(context, finalR));
		
		} else if("sample_accounting".equals(operation)) {
			
			String extract = result.getParam("extract");
			ensureAccountingAppAndRun(context, () -> {
				ContentValues values = new ContentValues();
				// The extract param is stored as serve_deduct in the sample_accounting table. The
				// same column and table receive count in sample_accounting_with_number.
				values.put("serve_deduct", extract);
				Uri uri = insertRecord(context, values, "sample_accounting");
				VoiceRequestFactory.send(VoiceState.PROMPT, uri != null ? "记账成功" : "记账失败");
			});
		
		} else if("quick_accounting".equals(operation)) {
			
			String serve = result.getParam("serve");
			String count = result.getParam("count");
			// Only this branch checks that both params are present. quick_accounting_unknowserve
			// writes whatever values it receives.
			if(Fusion.isEmpty(serve) || Fusion.isEmpty(count)) {
				return "请同时说出服务项目和服务次数!";
			}
			ensureAccountingAppAndRun(context, () -> {
				ContentValues values = new ContentValues();
				values.put("type_name", serve);
				values.put("serve_num", count);
				Uri uri = insertRecord(context, values, "quick_accounting");
				VoiceRequestFactory.send(VoiceState.PROMPT, uri != null ? "记账成功" : "记账失败，找不到服务项目");
			});
		
		} else if("sample_accounting_with_number".equals(operation)) {
			
			String count = result.getParam("count");
			ensureAccountingAppAndRun(context, () -> {
				ContentValues values = new ContentValues();
				values.put("serve_deduct", count);
				Uri uri = insertRecord(context, values, "sample_accounting");
				VoiceRequestFactory.send(VoiceState.PROMPT, uri != null ? "记账成功" : "记账失败");
			});
		
		} else if("quick_accounting_unknowserve".equals(operation)) {
			
			String serve = result.getParam("unknow_serve");
			String count = result.getParam("count");
			ensureAccountingAppAndRun(context, () -> {
				ContentValues values = new ContentValues();
				values.put("type_name", serve);
				values.put("serve_num", count);
				Uri uri = insertRecord(context, values, "quick_accounting");
				VoiceRequestFactory.send(VoiceState.PROMPT, uri != null ? "记账成功" : "记账失败，找不到服务项目");
			});
		
		} else if("ELECTRIC_QUANTITY".equals(operation)) {
			
			r = SystemSettingCommand.getPhoneInfo(context, context.getString(R.string.phone_electricity));
			NumberParser.speak(r);
			return r;
		
		} else if("MEMORY".equals(operation)) {
			
			r = SystemSettingCommand.getPhoneInfo(context, context.getString(R.string.phone_statussize));
			NumberParser.speak(r);
			return r;
		
		} else if("quick_accounting_without_count".equals(operation)) {
			
			// No write is attempted here; only the hint is returned.
			return "请同时说出服务项目和服务次数!";
		
		} else if("phoneInfo".equals(operation)) {
			
			r = SystemSettingCommand.getPhoneInfo(context, context.getString(R.string.phone_info));
			NumberParser.speak(r);
			return r;

		} else if("imeiCopy".equals(operation)) {
			
			StringBuilder sb = new StringBuilder();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Reflectively calls getDeviceId(int) for slots 0 and 1. If the lookup or call
				// throws, the catch falls back to the no-argument getDeviceId.
				Method method = TelephonyManager.class.getDeclaredMethod("getDeviceId", new Class[] {Integer.TYPE});
				String imei1 = (String) method.invoke(tm, 0);
				String imei2 = (String) method.invoke(tm, 1);
				// Two different IDs are each added on their own line when non-empty. Equal IDs are
				// added once. For example, "A" and "A" give "A\n", and "A" and "" give "A\n".
				if(!TextUtils.equals(imei1, imei2)) {
					if (!TextUtils.isEmpty(imei1)) {
						sb.append(imei1).append("\n");
					}
					if (!TextUtils.isEmpty(imei2)) {
						sb.append(imei2).append("\n");
					}
				} else {
					sb.append(imei1).append("\n");
				}
			} catch (Exception e) {
				sb.append(tm.getDeviceId()).append("\n");
			}
			// The device info from ConfigManager comes after the ID lines, and the whole text is
			// copied to the clipboard through the service context.
			sb.append(ConfigManager.getInstance().getDeviceInfo());
			AppUtil.copyToClipboard(sb.toString(), VoiceService.getContext());
			return "已复制";

		} else {
			// The operation is compared case-sensitively with enum constant names. ShortcutAction
			// is checked first, so a name found in both enums is handled by ShortcutAction.
			for (ShortcutAction item : ShortcutAction.values()) {
				if(operation.equals(item.name())) {
					return ShortcutAction.execute(context, operation);
				}
			}

			for (GestureMenuItem item : GestureMenuItem.values()) {
				if (operation.equals(item.name())) {
					return GestureMenuItem.executeByName(context, operation);
				}
			}

			return super.describe(context);
		}
		// Reached by the note and accounting branches, whose results are announced later.
		return null;
	}

	@Override
	public void prepare(SemanticResult result) {
		if(slotName == null) {
			super.prepare(result);
		}
		if(!confirmed) {
            if("sample_accounting".equals(operation)) {
            	String extract = result.getParam("extract");
            	SemanticDispatcher.getInstance().startConversation(this, "confirm",
            			"确定要简易记账提成" + extract + "元吗？");
            	return;
            } else if("quick_accounting".equals(operation)) {
            	String serve = result.getParam("serve");
            	String count = result.getParam("count");
            	SemanticDispatcher.getInstance().startConversation(this, "confirm",
            			"确定要快速记账" + count + "次" + serve + "吗？");
            	return;
            } else if("quick_accounting_unknowserve".equals(operation)) {
            	String serve = result.getParam("unknow_serve");
            	String count = result.getParam("count");
            	SemanticDispatcher.getInstance().startConversation(this, "confirm",
            			"确定要快速记账" + count + "次" + serve + "吗？");
            	return;
            } else if("sample_accounting_with_number".equals(operation)) {
            	String count = result.getParam("count");
            	SemanticDispatcher.getInstance().startConversation(this, "confirm",
            			"确定要简易记账提成" + count + "元吗？");
            	return;
            }
		}
	}

	/**
	 * Starts false, and onSlotResult is the only code here that sets it, to true. prepare stops
	 * asking once it is set.
	 */
	private boolean confirmed;
	
	@Override
	public void onSlotResult(SemanticResult result) {
		// Expects slotName to be set, because it is dereferenced directly. An answer that is not a
		// confirmation reopens the same slot without new prompt text.
		if(slotName.equals("confirm")) {
			if(!SemanticDispatcher.getInstance().isConfirmInstruction(result)) {
				SemanticDispatcher.getInstance().startConversation(this, "confirm");
				return;
			}
			confirmed = true;
        } else if("expect_voice_notepad".equals(slotName)) {
			
			Context context = VoiceService.getContext();
			String notepadTxt = result.getOriginalText();
			ensureNotepadAppAndRun(context, () -> saveNote(context, notepadTxt));
			return;
		}
		// Reached after a confirmation. Because confirmed is now true, prepare skips the
		// questions.
		prepare(result);
	}

} // end of AccountingSkill
