/*
 * Gathers what a phone call needs through a slot-filling dialogue, then dials. prepare() reads the
 * contact name, number, SIM card and hotline, counts usable SIM cards and resolves the contact's
 * numbers. Whenever a number, a choice among several numbers, a SIM card or a confirmation is
 * still missing, it starts a follow-up conversation. onSlotResult() stores each answer in the same
 * fields and calls prepare() again until nothing is missing, after which describe() shows a launch
 * prompt or dials. Without the phone companion package, dialing opens the system dialer and
 * schedules accessibility clicks on the dial or SIM button.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.common.AppUtil;
import com.elvator.common.CommandCallback;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.contacts.ContactEntry;
import com.elvator.dmvoice.contacts.ContactManager2;
import com.elvator.dmvoice.entity.SemanticResult;
import app.automation.AccessTask;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

import java.lang.reflect.Method;

public class PhoneCallTask extends SlotIntent {
	private String contactName; //联系人名称
	private String phoneNumber; //对方电话号码
	private String simCard;   //卡一/卡二
	private String contactLabel; //联系人称呼
	private String hotlineNumber; // 客服号码
	/**
	 * Turned on after the user picks among several numbers, so the confirm text adds the number in
	 * brackets.
	 */
	private boolean showNumber;
	/**
	 * Runs the delayed dialer automation; a no-argument Handler binds to the looper of the
	 * constructing thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set by a positive confirm answer, so the next prepare() pass does not ask again.
	 */
	private boolean confirmed = false;
	/**
	 * Recomputed on each prepare() pass; zero aborts with a VoiceException.
	 */
	private int simCount = 0;

	private void dialNumber(final Context context, final String number, final int slot) {
		// ACTION_DIAL only fills in the number; the two delayed tasks below act on the dialer
		// screen.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		LaunchHelper.launchWithIntent(context, intent);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 500 ms, if the custom input method is active, its service is asked to hide
				// itself; any failure is ignored.
				if (AppUtil.isInputMethodActive(context)) {
					try {
						Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
						intent.setPackage("com.elvator.inputmethod");
						intent.putExtra("InputServiceCmd", "visibility");
						intent.putExtra("visibility", false);
						context.startService(intent);
					} catch (Exception e) {}
				}
			}
		}, 500L);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 1000 ms, slot -1 means no card was chosen, so each dial-button description
				// is tried across four widget classes, stopping at the first task that returns 0.
				if (slot == -1) {
					String[] nodes = {
							"{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.LinearLayout\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}"
					};
					for (int i=0; i<nodes.length; i++) {
						String node = nodes[i];
						AccessTask item = i == 2 ? AccessTask.clickNode(node, new int[]{-1}) : AccessTask.clickNode(node);
						int result = ConfigManager.getInstance().executeTask(JSON.toJSONString(item, false), (CommandCallback) null);
						Log.d("Util_", "[callEmergencyNumber]--- result:" + result);
						if (result == 0) {
							return;
						}
					}
				} else {
					AccessTask item;
					// On Xiaomi the SIM button is a Button described as 卡N; elsewhere an ImageView
					// described as a space plus N is tried first, and slot 0 gives N = 1.
					if (TextUtils.equals("Xiaomi", Build.MANUFACTURER)) {
						item = AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"卡" + (slot+1) + "\",\"index\":-1,\"matcheWithEquals\":false}");
					} else {
						item = AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\" " + (slot+1) + "\",\"index\":0,\"matcheWithEquals\":false}", new int[]{-1});
					}
					int result = ConfigManager.getInstance().executeTask(JSON.toJSONString(item, false), (CommandCallback) null);
					Log.d("Util_", "[callEmergencyNumber]--- result:" + result);
					// A result of -1 retries with the 卡N description on an ImageView.
					if (result == -1) {
						item = AccessTask.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"卡" + (slot + 1) + "\",\"index\":0,\"matcheWithEquals\":false}", new int[]{-1});
						result = ConfigManager.getInstance().executeTask(JSON.toJSONString(item, false), (CommandCallback) null);
						Log.d("Util_", "[callEmergencyNumber]--1- result:" + result);
					}
				}
			}
		}, 1000L);
	}

	private String callContact(Context context) {
		// The parsed card is shifted to a zero-based slot, so card 2 becomes slot 1; a parse
		// result of 0 would give -1, which dialNumber treats as no choice.
		int cardNumber = NumberParser.parseSimCard(simCard);

		// The dialer path returns null, while the phone-package path launches its call intent with
		// the number and slot and returns a colored 好的！.
		if (!CommonUtils.isPackageInstalled(context, "com.elvator.phonepackage")) {
			dialNumber(context, phoneNumber, cardNumber-1);
		} else {
			Intent intent = new Intent("com.elvator.phonepackage.forvoicecall");
			intent.setPackage("com.elvator.phonepackage");
			intent.putExtra("PhoneNumber", phoneNumber);
			intent.putExtra("slot", cardNumber - 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LaunchHelper.launchWithIntent(context, intent);
			return colorText("好的！", "#00FFFF");
		}

		return null;
	}

	private String buildConfirmText(boolean confirm) {
		// For example, confirm true with simCard "2", no contact name, no label and number 123456
		// gives 确定用2呼叫123456吗？
		StringBuilder confirmText = new StringBuilder();
		if (confirm) {
			confirmText.append("确定");
		}

		if (!Fusion.isEmpty(simCard)) {
			if (confirm) confirmText.append("用");
			confirmText.append(simCard);
		}

		confirmText.append("呼叫");

		if (!Fusion.isEmpty(contactName)) {//有电话薄名
			confirmText.append(contactName);

			if (showNumber) {
				confirmText.append("(").append(phoneNumber).append(")");
			}
		} else {
			if (Fusion.isEmpty(contactLabel) || phoneNumber.equals(contactLabel)) {//使用电话号码
				confirmText.append(phoneNumber);
			} else {
				confirmText.append(contactLabel);
				if (showNumber) {
					confirmText.append("(").append(phoneNumber).append(")");
				}
			}
		}

		if (confirm) {
			confirmText.append("吗？");
		}

		return confirmText.toString();
	}

	private String buildPrompt() {
		// For example, simCard "2" gives 卡2打电话给; this is passed as the prompt argument of the
		// name-or-number conversations.
		String prompt = "打电话给";
		if (!Fusion.isEmpty(simCard)) {
			prompt = "卡" + simCard + prompt;
		}
		return prompt;
	}

	@Override
	public String describe(Context context) {
		// With confirmation off and the phone package installed, the launch prompt gets the
		// non-question form of the confirm text; otherwise callContact dials. Either way null is
		// returned.
		if (!SettingsStore.getInstance().isConfirmBeforeDial() && CommonUtils.isPackageInstalled(context, "com.elvator.phonepackage")) {
			LaunchHelper.launchPrompt(context, buildConfirmText(false), simCard, phoneNumber);
		} else {
			callContact(context);
		}

		return null;
	}

	@Override
	public void prepare(SemanticResult result) {
		super.prepare(result);

		// Fields are parsed only while slotName is null; when onSlotResult() re-enters with a slot
		// set, the values gathered so far are kept.
		if (this.slotName == null) {
			// Any other operation returns before the SIM check or any conversation.
			if (!"makephonecall".equals(operation)) {
				return;
			}
			contactName = result.getParam("name");
			// The hotline value stands in for a missing name; with neither, a spoken code becomes
			// the number, and failing that the unknowname param is normalised into contactLabel.
			if (Fusion.isEmpty(contactName)) {
				contactName = result.getParamByValue("hotline", true);
			}
			if (Fusion.isEmpty(contactName)) {
				phoneNumber = result.getParamByValue("code", true);
				if (Fusion.isEmpty(phoneNumber)) {
					contactLabel = normalizeNumber(result.getParam("unknowname"));
				}
			} else {
				String  name = result.getParamByValue("name", true);
				// An all-digit value of the name slot that differs from its param text is taken as
				// the number.
				if (!Fusion.isEmpty(name) && TextUtils.isDigitsOnly(name) && !name.equals(contactName)) {
					phoneNumber = name;
				}
			}

			simCard = result.getParam("simCard");
			hotlineNumber = result.getParam("hotline");
		}
		//检测手机卡信息
		simCount = 0;
		// If clearCardNumber throws, slots 0 and 1 are probed instead, and each READY state adds
		// one.
		try {
			simCount = DeviceUtil2.clearCardNumber();
		} catch (Exception e) {
			Context context = VoiceService.getContext();
			if (querySimState(context, 0) == TelephonyManager.SIM_STATE_READY) {
				simCount++;
			}
			if (querySimState(context, 1) == TelephonyManager.SIM_STATE_READY) {
				simCount++;
			}
		}

		if (simCount <= 0) {
			throw new VoiceException("您的手机尚未插入手机卡或者手机卡无效,请您检查后再试", VoiceState.DONE);
		}

		ContactEntry contact = null;
		// A contact is looked up only when a name or label exists and no number is known; the name
		// is tried before the label.
		if ((!Fusion.isEmpty(contactName) || !Fusion.isEmpty(contactLabel)) && Fusion.isEmpty(phoneNumber)) {
			contact = ContactManager2.getInstance().getContact(contactName);
			if (contact == null && !Fusion.isEmpty(contactLabel)) {
				contact = ContactManager2.getInstance().getContact(contactLabel);
			}
			if (contact == null) {
				// An unmatched label of at least three digits, such as 12345, is used as a raw
				// number.
				if (contactLabel != null && contactLabel.length() >= 3 && TextUtils.isDigitsOnly(contactLabel)) {
					phoneNumber = contactLabel;
				}
			} else {
				if (Fusion.isEmpty(contact.getPhones())) {//手机联系人缺少号码
					SemanticDispatcher.getInstance().startConversation(this, "contact_name_or_number", "该联系人尚未存有手机号码，您要打给谁", buildPrompt(), true);
					return;
				}
			}
		}
		
		// With several numbers, num picks a one-based index, so num 2 selects get(1). Without num,
		// the numbers are read out and the user is asked; an out-of-range choice asks again with
		// no prompt text.
		if (contact != null && Fusion.isEmpty(phoneNumber)) {
			if (contact.getPhones() != null && contact.getPhones().size() > 1) {
				String num = result.getParam("num");
				if (Fusion.isEmpty(num)) {
					String describe = ContactManager2.getInstance().describePhones(contact.getPhones());
					String prompt = "共" + contact.getPhones().size() + "个号码：" + describe + "请问您要选择第几个？";
					SemanticDispatcher.getInstance().startConversation(this, "contact_multi_number_choice", prompt);
					return;
				} else {
					int i = NumberParser.parseFirstDigit(num, -1);
					if (i > 0 && i <= contact.getPhones().size()) {
						phoneNumber = contact.getPhones().get(i-1).getNumber();
					} else {
						SemanticDispatcher.getInstance().startConversation(this, "contact_multi_number_choice", null);
						return;
					}
				}
			} else if (contact.getPhones() != null && contact.getPhones().size() == 1) {
				phoneNumber = contact.getPhones().get(0).getNumber();
			}
		} else if (!TextUtils.isEmpty(contactLabel) && TextUtils.isDigitsOnly(contactLabel)) {
			phoneNumber = contactLabel;
		} else if (TextUtils.isEmpty(phoneNumber)) {
			if (!TextUtils.isEmpty(this.hotlineNumber)) {
				phoneNumber = hotlineNumber;
			}
		}
		
		// With still no number, the user is asked whom to call, naming the unfound name or label
		// if there is one.
		if (Fusion.isEmpty(phoneNumber)) {
			if (Fusion.isEmpty(contactName) && Fusion.isEmpty(contactLabel)) {
				SemanticDispatcher.getInstance().startConversation(this, "contact_name_or_number", "您要打给谁", buildPrompt(), true);
			} else {
				SemanticDispatcher.getInstance().startConversation(this, "contact_name_or_number", "未找到联系人" + (Fusion.isEmpty(contactName) ? contactLabel : contactName) + "，请再说一次", buildPrompt(), true);
			}
			return;
		}

		// The SIM choice is asked only with more than one card and none chosen, and confirmation
		// comes next. Falling through both means nothing is missing and describe() can dial.
		if (simCount > 1 && Fusion.isEmpty(simCard)) {
			SemanticDispatcher.getInstance().startConversation(this, "simCard", "用卡一还是卡二拨打呢？");
			return;
		}

		if (!confirmed && SettingsStore.getInstance().isConfirmBeforeDial()) {
			SemanticDispatcher.getInstance().startConversation(this, "confirm", buildConfirmText(true));
			return;
		}

	}

	@Override
	public void onSlotResult(SemanticResult semanticResult) {
		// Each branch stores the answer for the slot just asked, and the prepare() call at the end
		// reruns every check.
		if (slotName.equals("contact_name_or_number")) {
			if (TextUtils.equals("queryhotline", semanticResult.getOperation())) {
				contactName = semanticResult.getParamByValue("hotline", true);
				hotlineNumber = semanticResult.getParam("hotline");
			} else {
				String name = semanticResult.getParam("name");
				if (!Fusion.isEmpty(name)) {
					contactName = name;
					// A code overrides the number and label set from a name, so a spoken code wins
					// over a name.
					contactLabel = normalizeNumber(contactName);
				}

				String code = semanticResult.getParam("code");
				if (!Fusion.isEmpty(code)) {
					phoneNumber = code;
					contactLabel = normalizeNumber(phoneNumber);
				}
			}
		} else if (slotName.equals("contact_multi_number_choice")) {
			// The chosen index is read from num inside prepare(); here only the number display is
			// turned on.
			showNumber = true;
		} else if (slotName.equals("simCard")) {
			simCard = semanticResult.getParam("simCard");
			// The operation overrides the simCard param, mapping SIMCARD_1 and SIMCARD_2 to 1 and
			// 2.
			if ("SIMCARD_2".equals(semanticResult.getOperation())) {
				simCard = "2";
			} else if ("SIMCARD_1".equals(semanticResult.getOperation())) {
				simCard = "1";
			}
		} else if (slotName.equals("confirm")) {
			// A non-confirming answer asks again and returns without prepare(), so confirmed stays
			// false.
			if (!SemanticDispatcher.getInstance().isConfirmInstruction(semanticResult)) {
				SemanticDispatcher.getInstance().startConversation(this, "confirm", buildConfirmText(true));
				return;
			}

			confirmed = true;
		}

		prepare(semanticResult);
	}

	@Override
	public void speakNotUnderstood() {
		// While asking for a contact, if a label was already heard, a not-found message for it
		// replaces the generic reply and ends in DONE.
		if (TextUtils.equals(slotName, "contact_name_or_number")) {
			if (!TextUtils.isEmpty(contactLabel)) {
				VoiceRequestFactory.send(VoiceState.DONE, "未找到联系人" + contactLabel);
				return;
			}
		}

		super.speakNotUnderstood();
	}

	public static int querySimState(Context context, int slotId) {
		// ABSENT is returned when neither reflective call yields a state.
		int state = TelephonyManager.SIM_STATE_ABSENT;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method method = null;
			try {
				// The long overload is tried before the int overload. A missing overload moves on
				// to the next, and any other exception reaches the outer catch and returns the
				// default.
				method = TelephonyManager.class.getMethod("getSimState", long.class);
				Object object = method.invoke(tm, slotId);
				return (Integer) object;
			} catch (NoSuchMethodException e) {

			}
			try {
				method = TelephonyManager.class.getMethod("getSimState", int.class);
				Object object = method.invoke(tm, slotId);
				return (Integer) object;
			} catch (NoSuchMethodException e) {

			}
		} catch (Exception e) {}
		return state;
	}
}
