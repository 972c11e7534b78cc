/*
 * Routes parsed speech-understanding results to list navigation, command handlers or a pending
 * slot-filling dialog, and drives the re-prompting of such dialogs. handleResponse turns a JSON
 * response into lastResult. For dial or message commands it first asks VoiceService to refresh the
 * card number, and refreshHandler later calls doAction; other commands go to doAction directly. A
 * dialog is opened by startConversation, which always throws VoiceException so that
 * handleException speaks the question. Later answers reach conversation.onSlotResult until the
 * dialog finishes, fails its retries or is cancelled.
 */
package com.elvator.dmvoice.semantic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common2.DeviceUtil;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.command.ActionType2;
import com.elvator.dmvoice.command.VoiceCommandHandler;
import com.elvator.dmvoice.skill.AccountingSkill;
import com.elvator.dmvoice.skill.BaseIntent;
import com.elvator.dmvoice.skill.SlotIntent;
import com.elvator.dmvoice.skill.EntityListCommand;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.gesturemenu.GestureMenuItem;
import com.elvator.dmvoice.text.TextHelper;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.util.TextUtil;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemanticDispatcher {
	/**
	 * Eagerly created single instance, so conversation, retryCount and lastResult are shared by
	 * every caller of getInstance.
	 */
	private static SemanticDispatcher instance = new SemanticDispatcher();

	/**
	 * Most recent result parsed by handleResponse; refreshHandler and the direct-dial check in
	 * doAction read this rather than the result passed in.
	 */
	private SemanticResult lastResult;
	/**
	 * Dialog currently waiting for a slot answer; null means none, and that null test is all
	 * isConversationActive checks.
	 */
	private SlotIntent conversation;

	/**
	 * Remaining prompts for the current dialog; reset restores it to 2 and requestHangup raises it
	 * to 5.
	 */
	private int retryCount = 2;
	private BaseIntent listener;

	/**
	 * Runs once the card number has been refreshed, replaying the pending dial or message result
	 * through doAction.
	 */
	private final CommonListFragment.RefreshRequestHandler refreshHandler
			= new CommonListFragment.RefreshRequestHandler() {
		public void onRefreshRequest(Object request) { // 刷新卡片数据时的回调函数
			doAction(lastResult);
		}
	};

	/**
	 * Acts only while DeviceUtil.isCallState reports true and isInCall is false. Any operation
	 * other than the two call operations restarts the same slot, which throws and lands in
	 * retryConversation.
	 */
	private final SlotIntent callStateHandler = new SlotIntent() {
		@Override
		public void onSlotResult(SemanticResult result) {
			Context context = VoiceService.getContext();
			if(DeviceUtil.isCallState(context) && !isInCall(context)) {
				if (TextUtils.equals("answer_call", result.getOperation())) {
					sendCallCommand(context, 256);
				} else if (TextUtils.equals("ring_off", result.getOperation())) {
					sendCallCommand(context, 512);
				} else {
					SemanticDispatcher.getInstance().startConversation(this, "hangup_or_hangoff");
				}
			}
		}
	};

	public static SemanticDispatcher getInstance() {
		return instance;
	}

	/**
	 * Returns false if reading the audio mode throws. One exact device-info string counts mode 4
	 * as a call; otherwise in-call or in-communication audio mode, or an off-hook telephony state,
	 * counts.
	 */
	@SuppressLint("InlinedApi")
	private boolean isInCall(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int mode;
		try {
			mode = am.getMode();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(CommonUtils.getDeviceInfo().equals("HUAWEI_HUAWEI G610-T00_G610-T00") && mode == 4) {
			return true;
		} else {
			return  mode == AudioManager.MODE_IN_CALL
					|| mode == AudioManager.MODE_IN_COMMUNICATION
					|| tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
		}
	}

	/**
	 * Turns the 1-based "num" slot of a phoneType result into a list index, e.g. "3" gives 2. A
	 * non-numeric value gives -1, and so does "0", which matches the not-an-index value.
	 */
	private int getPhoneTypeIndex(SemanticResult result) {
		if (TextUtils.equals(result.getOperation(), "phoneType")) {
			int index;
			try {
				index = Integer.valueOf(result.getNormValue("num"));
			} catch (Exception e) {
				return -1;
			}
			return index - 1;
		}
		return -1;
	}

	private boolean isLastOne(SemanticResult result) {
		if (TextUtils.equals(result.getOperation(), "LastOne"))
			return true;
		return false;
	}

	private boolean isNextOne(SemanticResult result) {
		if (TextUtils.equals(result.getOperation(), "NextOne"))
			return true;
		return false;
	}

	/**
	 * Unmutes the ringer first if the call dialog was active, because requestHangup muted it.
	 */
	public void reset() {
		if (conversation == callStateHandler) setMute(VoiceService.getContext(), false);
		retryCount = 2;
		conversation = null;
	}

	/**
	 * Runs one result and then resets dialog state; a VoiceException from any handler or dialog is
	 * passed to handleException with the slot name that was active before the answer was handled.
	 */
	public void doAction(SemanticResult result) {
		String tag = null;
		try {
			try {
				int len = result.data.getJSONArray("result").length();
				if (len > 0)
					Log.e("Util_","-------------------------result len:" + len);
			} catch (Exception e) {}
			Log.e("Util_","---------==========answer:" + result.answer);
			if (TextUtils.equals("关闭图片信息播报", result.getText())) {
				String ret = GestureMenuItem.executeByName(VoiceService.getContext(), GestureMenuItem.MENU_ITEM_OPENCLOSE_IMAGE_REPORT_CLOSE.name());
				VoiceRequestFactory.send(VoiceState.DONE, ret);
				return;
			}
			Log.e("Util_","[doAction]-====-----isConversationInteractive:" + isConversationActive());
			// With no dialog open, an EntityListCommand listener first gets the chance to consume
			// index, previous, next or riddle-answer results; the first one it accepts ends the
			// call.
			if (!isConversationActive()) {
				if (listener != null && (listener instanceof EntityListCommand)) {
					EntityListCommand listCmd = (EntityListCommand) listener;
					int index = getPhoneTypeIndex(result);
					Log.e("Util_","---------doIndex:" + index);
					if (index != -1 && listCmd.moveTo(index)) {
						return;
					}
					if (isLastOne(result) && listCmd.prev())
						return;
					if (isNextOne(result) && listCmd.next())
						return;
					if (listCmd.speakRiddleAnswer(result))
						return;
				}
				ActionType2 type = ActionType2.fromCommand(result.service);
				// Original text made of digits followed by ". " while the direct-dial screen is
				// recorded as the last screen is treated as a spoken number, unless the command is
				// already a dial.
				if (Pattern.matches("\\d+\\. ", lastResult.getOriginalText()) && type != ActionType2.dial &&
						TextUtils.equals(ConfigManager.getInstance().getString("com.elvator.phoneapp.lastscreen.screenname", (String) null), "com.elvator.phonepackage.DirectDialActivity")) { //直接拨号界面中说出的号码按拨号指令处理
					// Drops the trailing ". ", so "10086. " gives "10086".
					String number = lastResult.getOriginalText().substring(0, lastResult.getOriginalText().length() - 2);
					// Re-enters handleResponse with a synthetic dial response whose code slot
					// holds the number; being a dial, it then goes through the card-number
					// refresh.
					handleResponse("{\"category\":\"DMVOICE.dial\",\"intentType\":\"custom\",\"rc\":0,\"semantic\":[{\"entrypoint\":\"ent\",\"hazard\":false,\"intent\":\"makephonecall\",\"score\":1,\"slots\":[{\"begin\":4,\"end\":7,\"name\":\"code\",\"normValue\":\"" + number + "\",\"value\":\"" + number + "\"}],\"template\":\"打电话给{code}\"}],\"semanticType\":0,\"service\":\"DMVOICE.dial\",\"sid\":\"cid00012998@dx18d63d12b9fc010005\",\"state\":null,\"text\":\"打电话给110。\",\"uuid\":\"cid00012998@dx18d63d12b9fc010005\",\"vendor\":\"DMVOICE\",\"version\":\"156.0\"}");
					return;
				}
				if (type != null) {
					type.getHandler().handle(result);
				} else {
					VoiceRequestFactory.send(VoiceState.DONE, TextUtil.getNoSpeakHint());
				}
			} else if (isQuitInstruction(result)) {
				VoiceRequestFactory.send(VoiceState.DONE, TextUtil.wrapColor("已取消！", "#00FFFF"));
			} else {
				// Saved so handleException can tell whether the dialog asked the same question
				// again, which counts as a retry, or moved to a new slot.
				tag = conversation.getSlotName();
				Log.e("Util_","[doAction]-====-----ConversationInteractive:" + conversation.getClass().getName());
				conversation.onSlotResult(result);
				// The call dialog ends by unmuting and finishing without a spoken reply; other
				// dialogs hand themselves to the DONE request.
				if (conversation == callStateHandler) {
					setMute(VoiceService.getContext(), false);
					VoiceRequestFactory.send(VoiceState.DONE);
				} else {
					VoiceRequestFactory.send(VoiceState.DONE, conversation);
				}
			}
			reset();
		} catch (VoiceException e) {
			handleException(e, tag, result);
		} finally {
			// Builds a usage key from the service, refined by the operation and its slot value for
			// some operations. For example, operation "ocr_function" with slot "ocr_name" = "scan"
			// gives "ocr_function_scan". Dots are replaced by underscores before
			// TextHelper.checkEmpty.
			String service = "";
			if ("telephone".equals(result.service) && result.getText().contains("打电话")) {
				service = "telephone_DIAL";
			} else if ("DMVOICE.send_message".equals(result.service) && result.getText().contains("发短信")) {
				service = "DMVOICE_send_message";
			} else if ("ocr_function".equals(result.getOperation())) {
				service = "ocr_function" + "_" + result.getNormValue("ocr_name");
			} else if ("quick_function".equals(result.getOperation())) {
				service = "quick_function" + "_" + result.getNormValue("quick_name");
			} else if ("wx_function".equals(result.getOperation())) {
				service = "wx_function" + "_" + result.getNormValue("wx_name");
			} else if ("alipay_function".equals(result.getOperation())) {
				service = "alipay_function" + "_" + result.getNormValue("alipay_name");
			} else if ("system_setting".equals(result.getOperation())) {
				service = "system_setting" + "_" + result.getNormValue("system_name");
			} else if ("INSTRUCTION".equals(result.getOperation())) {
				service = "INSTRUCTION" + "_" + result.getNormValue("insType");
			} else if ("DMVOICE.function".equals(result.service)) {
				service = result.service + "_" + result.getOperation();
			} else if ("DMVOICE.message_setting".equals(result.service)) {
				service = result.service + "_" + result.getOperation();
			} else {
				service = result.service;
			}
			TextHelper.checkEmpty(service.replace(".","_"));
		}
	}

	/**
	 * Same-slot grammar prompts consume a retry; retryConversation returning true means it already
	 * spoke or gave up. A different slot restarts the count at 2, and a prompt of any other kind
	 * closes the dialog. The spoken text falls back to the result's answer when the exception has
	 * none.
	 */
	public void handleException(VoiceException e, String tag, SemanticResult result) {
		if (isConversationActive()) {
			if (e.getPromptType() == VoiceState.UNDERSTANDERGRAMMAR) {
				if (TextUtils.equals(tag, conversation.getSlotName())) {
					if (retryConversation())
						return;
				} else
					retryCount = 2;
			} else
				reset();
		}
		VoiceRequestFactory.send(e.getPromptType(), Fusion.isEmpty(e.getText()) ? result.getAnswer() : e.getText());
	}

	/**
	 * Resets VoiceCommandHandler's pending state before any dispatch, so a new response never
	 * continues an earlier pending command.
	 */
	public void handleResponse(String json) {
		try {
			TextHelper.checkEmpty("AIUI_response");
			JSONObject param = new JSONObject(json);
			lastResult = new SemanticResult();
			lastResult.rc = 0;
			lastResult.setText(param.optString("text"));
			VoiceCommandHandler.resetPendingState();
			lastResult.service = param.optString("service");
			// Uses a fixed fallback reply when the response has no answer object.
			lastResult.answer = param.optJSONObject("answer") == null ? "没听懂哦" : param.optJSONObject("answer").optString("text");
			Log.d("Util_", "[initSemanticResult]=========service:" + lastResult.service);
			// A response carrying "operation" has its slots as a JSON object; they are rewritten
			// into the name/value array form and the operation becomes the intent. For example,
			// {"num":"2"} becomes [{"name":"num","value":"2"}].
			if (param.has("operation")) {
				if (!Fusion.isEmpty(param.optJSONArray("semantic"))) {
					JSONObject obj = param.optJSONArray("semantic").getJSONObject(0);
					if (obj != null) {
						JSONObject slots = obj.optJSONObject("slots");
						JSONArray slotArray = new JSONArray();
						Iterator<String> it = slots == null ? new JSONObject().keys() : slots.keys();
						for (; it.hasNext();) {
							JSONObject temp = new JSONObject();
							String key = it.next();
							temp.put("name", key);
							temp.put("value", slots.get(key));
							slotArray.put(temp);
						}
						if (slots != null) obj.put("slots", slotArray);
						obj.put("intent", param.optString("operation"));
						lastResult.semantic = obj;
					}
				}
			} else {
				// Otherwise semantic may be an array, whose first element is used, or a single
				// object.
				lastResult.semantic = param.optJSONArray("semantic") == null ?
						param.optJSONObject("semantic") : param.optJSONArray("semantic").optJSONObject(0);
			}
			lastResult.setUsed_state(param.optJSONObject("used_state"));
			// Strips bracketed two-character alphanumeric tags from the answer, e.g. "[k3]".
			lastResult.answer = lastResult.answer.replaceAll("\\[[a-zA-Z0-9]{2}\\]", "");
			lastResult.data = param.optJSONObject("data");
			lastResult.sessionIsEnd = "true".equals(param.optString("sessionIsEnd"));
			lastResult.syncParam();
			ActionType2 type = ActionType2.fromCommand(lastResult.service);
			// Quit and confirm replies to a dial or message skip the refresh and are dispatched at
			// once.
			if((type == ActionType2.dial || type == ActionType2.message)
					&& !isQuitInstruction(lastResult) && !isConfirmInstruction(lastResult)) {
				VoiceService.getInstance().refreshCardNumber(refreshHandler);
			} else {
				doAction(lastResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable body without the word "service" is shown as colored text; otherwise
			// the generic hint is spoken.
			if (json != null && !json.contains("service")) {
				VoiceRequestFactory.send(VoiceState.DONE, TextUtil.wrapColor(json, "#00729E"));
			} else {
				VoiceRequestFactory.send(VoiceState.DONE, TextUtil.getNoSpeakHint());
			}
		}
	}

	/**
	 * Mutes the ringer and allows more prompts than usual: with retryCount 5, retryConversation
	 * re-asks four times before giving up.
	 */
	public void requestHangup(String text) {
		try {
			setMute(VoiceService.getContext(), true);
			retryCount = 5;
			startConversation(callStateHandler, "hangup_or_hangoff", text);
		} catch (VoiceException e) {
			VoiceRequestFactory.send(e.getPromptType(), e.getText());
		}
	}

	/**
	 * Accepts either a bare QUIT operation or an INSTRUCTION whose insType parameter is QUIT.
	 */
	public boolean isQuitInstruction(SemanticResult semantic) {
		String operation = semantic.getOperation();
		boolean ret = "QUIT".equals(operation);
		if ("INSTRUCTION".equals(operation) && "QUIT".equals(semantic.getParam("insType")))
			 ret = true;
		return ret;
	}

	public void setListener(BaseIntent listener) {
		this.listener = listener;
	}

	public void startConversation(SlotIntent callback, String tag) {
		startConversation(callback, tag, null);
	}

	public void startConversation(SlotIntent callback, String tag, String feedback) {
		startConversation(callback, tag, feedback, false);
	}

	public void startConversation(SlotIntent callback, String tag, String feedback, boolean isActive) {
		startConversation(callback, tag, feedback, null, isActive);
	}

	/**
	 * Installs the dialog, sets its slot and question text, and lets it react through onFeedback.
	 * It never returns normally: the thrown VoiceException must reach handleException or a
	 * caller's own catch to be spoken.
	 */
	public void startConversation(SlotIntent callback, String tag, String feedback, String extra, boolean isActive) {
		conversation = callback;
		conversation.setActive(isActive);
		conversation.setSlotName(tag);
		if (feedback != null) {
			conversation.setValue(feedback);
		}
		if (extra != null) {
			conversation.onFeedback(extra);
		} else {
			conversation.onFeedback(null);
		}
		// 总是以异常结束，由 handleException 播报提示并等待回答
		throw new VoiceException(TextUtil.wrapColor(feedback, "#1c98fd"), VoiceState.UNDERSTANDERGRAMMAR);
	}

	/**
	 * The phone package, when installed, is sent the command through its call service intent.
	 */
	private void sendCallCommand(Context context, int command) {
		if(CommonUtils.isPackageInstalled(context, "com.elvator.phonepackage")) {
			Intent intent = new Intent("com.elvator.phonepackage.PhoneCallService");
			intent.setPackage("com.elvator.phonepackage");
			intent.putExtra("Command", command);
			context.startService(intent);
		} else {
			// Without the phone package, the service's answer-or-hang-up function takes it: 256
			// becomes 4 (answer) and any other value becomes 3 (hang up).
			int value = command == 256 ? 4 : 3;
			ConfigManager.getInstance().sendCommand("PHONECALL_ANSWER_OR_HANGUP", String.valueOf(value), null);
		}
	}

	/**
	 * 设置来电铃声静音
	 */
	public void setMute(Context context, boolean isMute) {
		final AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Only changes the ring stream when the ringer mode is normal; in silent or vibrate mode
		// nothing is muted or unmuted.
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			mAudioManager.setStreamMute(AudioManager.STREAM_RING, isMute);
		}
	}

	/**
	 * Returns false when no dialog is open or when the notepad slot is waiting, so those are never
	 * re-asked here.
	 */
	public boolean retryConversation() {
		if (!isConversationActive() || "expect_voice_notepad".equals(conversation.getSlotName()))
			return false;
		// With retryCount 2 the first retry leaves 1 and re-asks; the next reaches 0 and ends the
		// dialog.
		--retryCount;
		if (retryCount <= 0) {
			conversation.speakNotUnderstood();
			reset();
		} else {
			Context context = VoiceService.getContext();
			// The call dialog is dropped quietly once the phone is no longer in call state or the
			// call has been picked up.
			if(conversation == callStateHandler && (!DeviceUtil.isCallState(context) || isInCall(context))) {
				reset();
				VoiceRequestFactory.send(VoiceState.DONE);
			} else VoiceRequestFactory.send(VoiceState.UNDERSTANDERGRAMMAR,
					TextUtil.wrapColor(conversation.getValue(), "#1c98fd"));
		}
		return true;
	}

	public String getConversationTag() {
		if (isConversationActive()) {
			return conversation.getSlotName();
		}
		return null;
	}

	public boolean isConfirmInstruction(SemanticResult semantic) {
		String operation = semantic.getOperation();
		boolean ret = "CONFIRM".equals(operation);
		if ("INSTRUCTION".equals(operation) && "CONFIRM".equals(semantic.getParam("insType")))
			 ret = true;
		return ret;
	}

	public boolean isConversationActive() {
		return conversation != null;
	}

	/**
	 * Opens the notepad dialog without a prompt and without throwing, unlike startConversation.
	 */
	public void startNotepadConversation() {
		conversation = new AccountingSkill();
		conversation.setSlotName("expect_voice_notepad");
	}
}
