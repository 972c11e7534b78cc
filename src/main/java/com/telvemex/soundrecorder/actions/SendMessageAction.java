/*
 * Collects a recipient, a SIM and the message text over several conversation turns, then sends an
 * SMS by starting a service in another package. hasEnoughInfo and getNextQuestion walk the same
 * sequence of checks (recipient, contact resolution, SIM, content, confirmation), so the first
 * unmet check decides which question is asked. handleLocalInput lets the contact and SIM helpers
 * consume the user's choice directly, and they write back into phone_number and sim_card through
 * small accessor objects. When isInKakao() holds, only message_content matters and perform hands
 * off to KakaoTalkAction.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;

import com.telvemex.soundrecorder.contact.ContactManager;
import com.telvemex.soundrecorder.contact.ContactSelectionSupport;
import com.telvemex.soundrecorder.conversation.LocalContactSelectionAction;
import com.telvemex.soundrecorder.conversation.MultiTurnAction;
import com.telvemex.soundrecorder.sim.SimCardSelectionSupport;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.util.List;

import lombok.Data;

/**
 * 发短信动作，支持多轮对话。
 */
@Data
public class SendMessageAction extends MultiTurnAction implements LocalContactSelectionAction {

	/** 联系人姓名，多轮对话中逐步填充 */
	private String contact_name;
	/** 短信内容，多轮对话中逐步填充 */
	private String message_content;
	/** 电话号码，若直接提供则无需联系人选择 */
	private String phone_number;
	/** 卡号，多卡手机时需选择 */
	private Integer sim_card;
	/** 状态码：0=取消 */
	private Integer state;

	/**
	 * Marked transient so they are skipped by Java serialization. The contact helper supplies the
	 * conversation step and the target contacts that perform later reads.
	 */
	private transient ContactSelectionSupport contactSelection = new ContactSelectionSupport();
	private transient SimCardSelectionSupport simCardSelection = new SimCardSelectionSupport();

	/**
	 * Gives the contact helper read and write access to phone_number, so a number it resolves or
	 * the user picks lands directly on this action.
	 */
	private ContactSelectionSupport.PhoneNumberAccessor phoneNumberAccessor() {
		return new ContactSelectionSupport.PhoneNumberAccessor() {
			@Override
			public String get() {
				return phone_number;
			}
			@Override
			public void set(String value) {
				phone_number = value;
			}
		};
	}

	/**
	 * Same pattern for sim_card, letting the SIM helper store the chosen card on this action.
	 */
	private SimCardSelectionSupport.SimCardAccessor simCardAccessor() {
		return new SimCardSelectionSupport.SimCardAccessor() {
			@Override
			public Integer get() {
				return sim_card;
			}
			@Override
			public void set(Integer value) {
				sim_card = value;
			}
		};
	}

	@Override
	public boolean hasEnoughInfo() {
		if(isInKakao()){
			return !Fusion.isEmpty(message_content);
		}
		// With neither a name nor a number there is no recipient yet.
		if (Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) return false;
		// A name without a number must first resolve to a number; the helper is given the accessor
		// so it can fill phone_number.
		if (!Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
			if (contactSelection.isContactNotFound(contact_name)) return false;
			if (!contactSelection.isContactResolved(context, contact_name, phoneNumberAccessor())) return false;
		}
		if (!simCardSelection.isSimCardResolved(simCardAccessor(), findSimCardNum())) return false;
		if (Fusion.isEmpty(message_content)) return false;
		// state stays null until the user answers the confirmation, and a null state keeps the
		// turn open only when confirm-before-dial is enabled.
		if (state == null && SettingsStore.getInstance().isConfirmBeforeDial()) return false;
		return true;
	}

	@Override
	protected String getNextQuestion() {
		if(isInKakao()){
			if(Fusion.isEmpty(message_content)){
				return context.getString(StringRes.send_message_multi_2);
			}
			return null;
		}
		Context ctx = VoiceService.getContext();
		if (Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) return ctx.getString(StringRes.send_message_multi_1);

		if (!Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
			if (contactSelection.isContactNotFound(contact_name)) return ctx.getString(StringRes.phone_call_multi_4);

			contactSelection.ensureCandidatesPrepared(ctx, contact_name, phoneNumberAccessor());

			// Step 1 builds the contact-choice question and step 2 the number-choice question; any
			// other step falls through to the SIM check.
			Integer step = contactSelection.getConversationStep();
			if (step != null && step == 1) {
				return contactSelection.buildSelectContactQuestion(ctx, contact_name, StringRes.send_message_select_contact);
			}
			else if (step != null && step == 2) {
				return contactSelection.buildSelectPhoneQuestion(ctx, contact_name, StringRes.send_message_select_phone);
			}
		}

		if (simCardSelection.needsSimSelection(simCardAccessor(), findSimCardNum())) {
			simCardSelection.ensureSelectionPrepared(findSimCardNum());
			return simCardSelection.buildSelectSimQuestion(ctx, StringRes.send_message_multi_4);
		}

		if (Fusion.isEmpty(message_content)) return ctx.getString(StringRes.send_message_multi_2);

		if (state == null && SettingsStore.getInstance().isConfirmBeforeDial()) {
			// The confirmation shows the contact name, or the bare number when only a number was
			// given.
			String displayName = Fusion.isEmpty(contact_name) ? phone_number : contact_name;
			return String.format(ctx.getString(StringRes.send_message_multi_3), displayName, message_content);
		}

		return null;
	}

	@Override
	public boolean needsLocalHandling() {
		return contactSelection.needsLocalHandling() || simCardSelection.needsLocalHandling();
	}

	@Override
	public boolean handleLocalInput(String text) {
		// Contact selection is checked first, so a pending SIM choice is handled only once no
		// contact choice is pending.
		if (contactSelection.needsLocalHandling()) {
			return contactSelection.handleLocalInput(context, contact_name, phoneNumberAccessor(), text);
		}
		if (simCardSelection.needsLocalHandling()) {
			return simCardSelection.handleLocalInput(simCardAccessor(), text);
		}
		return false;
	}

	@Override
	protected String formatQuestion(String question) {
		// While a helper is waiting for a local choice, no rewritten request is built and an empty
		// string is returned.
		if (needsLocalHandling()) return "";

		String languageCode = VoiceService.getContext().getString(StringRes.language);
		StringBuilder message = new StringBuilder();
		if (isInKakao()) {
			switch (languageCode) {
				case "zh":
					message.append("发短信");
					if (Fusion.isEmpty(message_content)) return message.append("内容是: ").append(question).toString();
					break;
				case "ko":
					if (Fusion.isEmpty(message_content)) return message.append(" 내용은 '").append(question).append("' 문자보내줘").toString();
					break;
			}
			return "";
		}
		// Rebuilds a full request sentence from the collected fields plus the new answer, per UI
		// language; any language other than zh or ko yields an empty string.
		switch (languageCode) {
			case "zh":
				message.append("发短信");
				if (!Fusion.isEmpty(phone_number))
					message.append("给").append(phone_number);
				else if (!Fusion.isEmpty(contact_name))
					message.append("给").append(contact_name);
				else
					return message.append(" ").append(question).toString();

				if (Fusion.isEmpty(message_content)) {
					return message.append("，内容：").append(question).toString();
				}
				else {
					message.append("，内容：").append(message_content);
					// Example: with phone_number 123, message_content hi, no sim_card, two SIMs
					// and the answer 卡1, the result is 卡1发短信给123，内容：hi.
					if (sim_card != null) message.insert(0, "卡" + sim_card);
					else if (findSimCardNum() == 2) {
						message.insert(0, question);
						return message.toString();
					}
					// With state still null, the answer is prepended before a comma as the reply
					// to the confirmation question.
					if (state == null) {
						message.insert(0, question + "，");
						return message.toString();
					}
				}
				break;
			case "ko":
				String target;
				if (!Fusion.isEmpty(phone_number))
					target = phone_number;
				else if (!Fusion.isEmpty(contact_name))
					target = contact_name;
				else
					return question + " 문자보내줘";
				// On a dual-SIM phone with no card chosen yet, the answer is placed directly after
				// the target.
				if (sim_card == null && findSimCardNum() == 2) {
					return target + "에게 " + question + " 문자보내줘";
				}
				if (Fusion.isEmpty(message_content))
					return target + "에게 내용은 '" + question + "' 문자보내줘";
				if (state == null) message.append(question).append(" ");
				if (sim_card != null) message.append("유심 ").append(sim_card).append("로 ");
				message.append(target).append("에게").append(" '").append(message_content).append("' 내용으로");
				if (state == null) return message.append(" 문자보내줘").toString();
				break;
		}
		return "";
	}

	@Override
	public void perform() {
		if(isInKakao()){
			new KakaoTalkAction("send_message", contact_name, message_content).perform();
			return;
		}
		// state 0 means the user cancelled, so nothing is sent.
		if (state != null && state == 0) {
			VoiceRequestFactory.send(VoiceState.DONE,
					TextUtil.wrapColor(VoiceService.getContext().getString(StringRes.canceled), "#00FFFF"));
			return;
		}

		Context context = VoiceService.getContext();
		int simCardNum = findSimCardNum();
		if (simCardNum <= 0) {
			postDoneEvent(getString(StringRes.error_no_sim_card));
			return;
		}

		// The first target contact's number is used only when that contact has exactly one number;
		// otherwise phone_number stays empty and the contact is reported as not found.
		if (!Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
			List<ContactManager.Contact> contacts = contactSelection.getTargetContacts(contact_name);
			if (!contacts.isEmpty()) {
				List<String> phoneNumbers = ContactManager.getInstance().getPhoneNumbers(context, contacts.get(0).id);
				if (phoneNumbers.size() == 1) {
					phone_number = phoneNumbers.get(0);
				}
			}
			if (Fusion.isEmpty(phone_number)) {
				VoiceRequestFactory.send(VoiceState.DONE, getString(StringRes.error_contact_not_found));
				return;
			}
		}

		if (Fusion.isEmpty(phone_number)) {
			VoiceRequestFactory.send(VoiceState.DONE, getString(StringRes.error_no_phone_number));
			return;
		}

		// An unselected SIM becomes 0, which makes sendType -1; SIM 1 gives 0 and SIM 2 gives 1.
		sim_card = (sim_card != null) ? sim_card : 0;

		Intent intent = new Intent("com.elvator.dmvoice.sendmessage");
		intent.setPackage("com.elvator.phonepackage.kc");
		intent.putExtra("smsContent", message_content);
		int sendType = sim_card - 1;
		intent.putExtra("sendType", sendType);
		intent.putExtra("phoneNumber", phone_number);
		// The success message is posted right after startService, without waiting for any result
		// from the send.
		context.startService(intent);
		postDoneEvent(getString(StringRes.message_send_ok), "#1c98fd");
	}

}
