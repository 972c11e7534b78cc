/*
 * Runs a multi-turn dialog for sending an SMS. prepare checks that a SIM card is present and reads
 * the recipient, content and SIM choice from the first utterance. It resolves the recipient
 * through the contact list and then asks, via SemanticDispatcher, for whatever is still missing,
 * in this order: recipient, content, SIM card, confirmation. onSlotResult stores each answer in
 * the shared fields and calls prepare again, so the state persists across turns until describe
 * sends the message. Sending goes to a service in another package first and falls back to an smsto
 * intent.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.contacts.ContactEntry;
import com.elvator.dmvoice.contacts.ContactManager2;
import com.elvator.dmvoice.contacts.PhoneNumber;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

import lombok.SneakyThrows;

/**
 * 发短信的意图识别.
 * 
 */
public class SmsSkill extends SlotIntent {

	private String contactName;
	/**
	 * Holds the recipient text from the latest slot answer. After a number answer it holds that
	 * number, and it is used in prompts and as a raw number.
	 */
	private String contactQuery;
	private String phoneNumber;
	private String smsContent;
	private String simCard;
	/**
	 * Set after the user is asked to choose among several numbers, so that the confirmation prompt
	 * also shows the chosen number.
	 */
	private boolean showNumber;
	/**
	 * Set only by an affirmative confirm answer. Until then, prepare ends by asking for
	 * confirmation again.
	 */
	private boolean confirmed;
	
	/**
	 * For example, simCard "2" gives "卡2发短信给".
	 */
	private String buildSmsTargetPrompt() {
		return Fusion.isEmpty(simCard) ? "发短信给" : "卡" + simCard + "发短信给";
	}
	
	/**
	 * For example, with simCard "1", no contact name, contactQuery and phoneNumber both "12345",
	 * and content "你好", the result is "确定用卡1发给12345，你好吗？".
	 */
	private String buildConfirmPrompt() {
		StringBuilder prompt = new StringBuilder();
		prompt.append("确定");
		if (!Fusion.isEmpty(simCard)) {
			prompt.append("用卡").append(simCard);
		}
		prompt.append("发给");
		if (!Fusion.isEmpty(contactName)) {
			prompt.append(contactName);
			if (showNumber) {
				prompt.append("(").append(phoneNumber).append(")");
			}
		} else if (!Fusion.isEmpty(contactQuery) && !phoneNumber.equals(contactQuery)) {
			prompt.append(contactQuery);
			if (showNumber) {
				prompt.append("(").append(phoneNumber).append(")");
			}
		} else {
			prompt.append(phoneNumber);
		}
		prompt.append("，").append(smsContent).append("吗？");
		return prompt.toString();
	}
	
	@SneakyThrows
	@Override
	public void prepare(SemanticResult result) {
		super.prepare(result);
		// In the fallback path, probing slots 0 and 1 yields at most 1. The SIM-choice question is
		// therefore never asked in that path.
		int simCardCount = 0;
		try {
			simCardCount = DeviceUtil2.clearCardNumber();
		} catch (Exception e) {
			Context context = VoiceService.getContext();
			simCardCount = PhoneCallTask.querySimState(context, 0) == TelephonyManager.SIM_STATE_READY ? 1 : 0;
			simCardCount = PhoneCallTask.querySimState(context, 1) == TelephonyManager.SIM_STATE_READY ? 1 : simCardCount;
		}
		if (simCardCount <= 0) {
			// Thrown before any slot handling, which ends the dialog with DONE when no usable card
			// is found.
			throw new VoiceException("您的手机尚未插入手机卡或者手机卡无效，请您检查后再试", VoiceState.DONE);
		}
		// The fields are read from the utterance only when no slot is active. On later turns they
		// keep the values set by onSlotResult.
		if (slotName == null) {
			contactName = result.getParam("name");
			smsContent = result.getParam("content");
			smsContent = NumberParser.findOriginalText(result, smsContent);
			// 没有名字时直接取号码
			if (Fusion.isEmpty(contactName)) {
				phoneNumber = result.getParam("tel");
			} else {
				// The name slot's value in digit form is taken as the number only if it is all
				// digits and differs from the recognized name.
				String possibleNumber = result.getParamByValue("name", true);
				possibleNumber = normalizeNumber(possibleNumber);
				if (!Fusion.isEmpty(possibleNumber)
						&& TextUtils.isDigitsOnly(possibleNumber)
						&& !possibleNumber.equals(contactName)) {
					phoneNumber = possibleNumber;
				}
			}
			simCard = result.getParam("simCard");
		}

		ContactEntry contact = null;
		// Contact lookup happens only when some name is known and no number has been found yet.
		// The name is tried first, then the query text.
		if ((!Fusion.isEmpty(contactName) || !Fusion.isEmpty(contactQuery)) && Fusion.isEmpty(phoneNumber)) {
			// 如果名字匹配不上，就看查询名是否匹配上
			contact = ContactManager2.getInstance().getContact(contactName);
			if (contact == null && !Fusion.isEmpty(contactQuery)) {
				contact = ContactManager2.getInstance().getContact(contactQuery);
			}
			// An unmatched query of at least three digits, such as "12345", is used directly as
			// the number.
			if (contact == null
					&& (contactQuery != null && contactQuery.length() >= 3 && TextUtils.isDigitsOnly(contactQuery))) {
				phoneNumber = contactQuery;
			} else if (contact == null) {
				if (Fusion.isEmpty(contactName) && Fusion.isEmpty(contactQuery)) {
					SemanticDispatcher.getInstance().startConversation(this, "contact_name_or_number", "您要发给谁", buildSmsTargetPrompt(), true);
				} else {
					SemanticDispatcher.getInstance().startConversation(
							this,
							"contact_name_or_number",
							"未找到联系人" + (Fusion.isEmpty(contactName) ? contactQuery : contactName) + "，请再说一次",
							buildSmsTargetPrompt(), true);
				}
			} else if (Fusion.isEmpty(contact.getPhones())) {
				SemanticDispatcher.getInstance().startConversation(this,
						"contact_name_or_number", "该联系人尚未存有手机号码，您要发给谁",
						buildSmsTargetPrompt(), true);
			}
		}
		// A contact with several numbers is resolved by the 1-based "num" parameter. For example,
		// "2" with three numbers selects index 1. An unparsable value gives -1, and like an
		// out-of-range value it repeats the choice question.
		if (contact != null && Fusion.isEmpty(phoneNumber)) {
			if (contact.getPhones() != null && contact.getPhones().size() > 1) {
				String numStrParam = result.getParam("num");
				if (Fusion.isEmpty(numStrParam)) {
					String phones = ContactManager2.getInstance()
							.describePhones(contact.getPhones());
					String prompt = "共" + contact.getPhones().size() + "个号码："
							+ phones + "请问您要选择第几个？";
					SemanticDispatcher.getInstance().startConversation(this,
							"contact_multi_number_choice", prompt);
				} else {
					int num = NumberParser.parseFirstDigit(numStrParam, -1);
					if (num > 0 && num <= contact.getPhones().size()) {
						PhoneNumber phoneNumberEntity = contact.getPhones().get(
								num - 1);
						phoneNumber = phoneNumberEntity.getNumber();
					} else {
						SemanticDispatcher.getInstance()
								.startConversation(this,
										"contact_multi_number_choice");
					}
				}
			} else if (contact.getPhones() != null
					&& contact.getPhones().size() == 1) {
				PhoneNumber phoneNumberEntity = contact.getPhones().get(0);
				phoneNumber = phoneNumberEntity.getNumber();
			}
		}
		// Asks for the first missing item only. Each answer returns through onSlotResult to
		// prepare, which moves on to the next check.
		if (Fusion.isEmpty(phoneNumber)) {
			if (Fusion.isEmpty(contactName) && Fusion.isEmpty(contactQuery)) {
				SemanticDispatcher.getInstance().startConversation(this, "contact_name_or_number", "您要发给谁", buildSmsTargetPrompt(), true);
			} else {
				SemanticDispatcher.getInstance().startConversation(
						this,
						"contact_name_or_number",
						"未找到联系人" + (Fusion.isEmpty(contactName) ? contactQuery : contactName) + "，请再说一次",
						buildSmsTargetPrompt(),
						false);
			}
		} else if (!Fusion.isEmpty(phoneNumber) && Fusion.isEmpty(smsContent)) {
			SemanticDispatcher.getInstance().startConversation(this, "sms_content", "您想发什么呢？", true);
		} else if (simCardCount > 1 && Fusion.isEmpty(this.simCard)) {
			SemanticDispatcher.getInstance().startConversation(this, "simCard", "用卡一还是卡二发送呢？");
		} else if (!confirmed) {
			SemanticDispatcher.getInstance().startConversation(this, "confirm", buildConfirmPrompt());
		}
	}
	
	@Override
	public void onSlotResult(SemanticResult result) {
		if (slotName.equals("contact_name_or_number")) {
			String contactNameParam = result.getParam("name");
			if (!Fusion.isEmpty(contactNameParam)) {
				// A name answer fills both name and query. A number answer then overwrites the
				// query, so when both are given the query holds the number.
				contactName = normalizeNumber(contactNameParam);
				contactQuery = contactName;
			}
			String phoneNumberParam = result.getParam("tel");
			if (!Fusion.isEmpty(phoneNumberParam)) {
				phoneNumber = normalizeNumber(phoneNumberParam);
				contactQuery = phoneNumber;
			}
		} else if (slotName.equals("contact_multi_number_choice")) {
			showNumber = true; // 再问一次，就把电话号码全部显示给用户了
		} else if (slotName.equals("simCard")) {
			simCard = result.getParam("simCard");
			// The SIMCARD_1 and SIMCARD_2 operations override the simCard parameter.
			if ("SIMCARD_2".equals(result.getOperation())) {
				simCard = "2";
			} else if ("SIMCARD_1".equals(result.getOperation())) {
				simCard = "1";
			}
		} else if (slotName.equals("confirm")) {
			// A non-confirming answer repeats the question and returns without calling prepare, so
			// nothing else is asked.
			if (!SemanticDispatcher.getInstance().isConfirmInstruction(result)) {
				SemanticDispatcher.getInstance().startConversation(this, "confirm", buildConfirmPrompt());
				return;
			} else {
				confirmed = true;
			}
		} else if (slotName.equals("sms_content")) {
			smsContent = result.getText();
		}
		prepare(result);
	}

	@Override
	public String describe(Context context) {
		if (!Fusion.isEmpty(phoneNumber)) {
			try {
				// Converts the chosen card into the sendType extra that the sending service reads.
				int sendType = NumberParser.parseSimCard(simCard);
				Intent intent = new Intent("com.elvator.dmvoice.sendmessage");
				intent.setPackage("com.elvator.phonepackage");
				intent.putExtra("smsContent", smsContent);
				intent.putExtra("sendType", sendType);
				intent.putExtra("phoneNumber", phoneNumber);
				// startService returns null when no matching service exists. In that case, or
				// after an exception, the code falls back to an smsto compose intent with the body
				// prefilled and returns "好的".
				if (context.startService(intent) != null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
			intent.putExtra("sms_body", smsContent);
			LaunchHelper.launchWithIntent(context, intent);
			return colorText("好的", "#1c98fd");
		}
		return null;
	}

	@Override
	public void speakNotUnderstood() {
		// While the recipient slot is active and a query was given, this speaks a not-found
		// message with DONE instead of the generic reply.
		if (TextUtils.equals(slotName, "contact_name_or_number") && !TextUtils.isEmpty(contactQuery)) {
			VoiceRequestFactory.send(VoiceState.DONE, "未找到联系人" + contactQuery);
		} else {
			super.speakNotUnderstood();
		}
	}

}
