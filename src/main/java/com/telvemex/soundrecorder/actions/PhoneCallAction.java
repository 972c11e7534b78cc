/*
 * Places a phone call through a multi-turn conversation. hasEnoughInfo and getNextQuestion check
 * the same things in the same order: a contact or number must be present, a named contact must
 * resolve to one number, a SIM must be chosen, and the call must be confirmed when settings
 * require it. getNextQuestion returns the prompt for the first step that is still unmet.
 * handleLocalInput passes user replies to the contact or SIM selection helpers, which write their
 * results into phone_number and sim_card through the accessors. perform either cancels or sends a
 * dial intent, and whenever isInKakao() is true, each step hands off to or skips for
 * KakaoTalkAction.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;

import com.telvemex.soundrecorder.contact.ContactManager;
import com.telvemex.soundrecorder.contact.ContactSelectionSupport;
import com.telvemex.soundrecorder.conversation.LocalContactSelectionAction;
import com.telvemex.soundrecorder.conversation.MultiTurnAction;
import com.telvemex.soundrecorder.sim.SimCardSelectionSupport;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.VoiceStateNotifier;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.util.List;

import lombok.Data;

/**
 * 打电话的动作
 */
@Data
public class PhoneCallAction extends MultiTurnAction implements LocalContactSelectionAction {

    private String contact_name;
    private String phone_number;
    /**
     * 1-based SIM number: performLegacy subtracts one to get the slot index.
     */
    private Integer sim_card;
    /**
     * null means the call is not yet confirmed and 0 means it was cancelled; with
     * confirm-before-dial on, any non-null value lets the checks pass.
     */
    private Integer state;

    /**
     * Marked transient so the selection helpers are excluded from serialization of the action's
     * fields.
     */
    private transient ContactSelectionSupport contactSelection = new ContactSelectionSupport();
    private transient SimCardSelectionSupport simCardSelection = new SimCardSelectionSupport();

    private void performLegacy() {
        Context c = VoiceService.getContext();
        // With no SIM detected, the action ends with an error before any contact lookup.
        if (findSimCardNum() <= 0) {
            VoiceStateNotifier.post(VoiceState.DONE, getString(StringRes.error_no_sim_card));
            return;
        }
        // When only a name is given, the first matching contact is used, and phone_number is
        // filled only if that contact has exactly one number; zero or several numbers lead to the
        // contact-not-found message.
        if (!Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
            List<ContactManager.Contact> contactList = contactSelection.getTargetContacts(contact_name);
            if (!contactList.isEmpty()) {
                List<String> phone_number_list = ContactManager.getInstance().getPhoneNumbers(c, contactList.get(0).id);
                if (phone_number_list.size() == 1) {
                    phone_number = phone_number_list.get(0);
                }
            }
            if (Fusion.isEmpty(phone_number)) {
                VoiceStateNotifier.post(VoiceState.DONE, getString(StringRes.error_contact_not_found));
                return;
            }
        }
        if (Fusion.isEmpty(phone_number)) {
            VoiceStateNotifier.post(VoiceState.DONE, getString(StringRes.error_no_phone_number));
            return;
        }
        // A null sim_card becomes 0, which sends slot -1; for example sim_card 1 sends slot 0 and
        // sim_card 2 sends slot 1.
        sim_card = sim_card != null ? sim_card : 0;
        Intent intent = new Intent("com.elvator.phonepackage.forvoicecall");
        intent.setPackage("com.elvator.phonepackage.kc");
        intent.putExtra("PhoneNumber", phone_number);
        intent.putExtra("slot", sim_card - 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchHelper.launchWithIntent(VoiceService.getContext(), intent);
    }

    @Override
    public void perform() {
        if (isInKakao()) {
            new KakaoTalkAction("send_voice_call", contact_name, null).perform();
            return;
        }
        // A state of 0 means the user declined the confirmation, so a cyan cancellation message is
        // posted and no dial intent is sent.
        if (state != null && state == 0) {
            VoiceStateNotifier.post(VoiceState.DONE, TextUtil.wrapColor(VoiceService.getContext().getString(StringRes.canceled), "#00FFFF"));
            return;
        }

        performLegacy();
    }

    @Override
    public boolean hasEnoughInfo() {
        if (isInKakao()) return true;

        // Each false return below matches, in the same order, a question that getNextQuestion
        // asks.
        if (Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
            return false;
        }
        if (!Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
            if (contactSelection.isContactNotFound(contact_name)) {
                return false;
            }
            // Resolution goes through phoneNumberAccessor, so a contact with a single number can
            // fill phone_number during this check.
            if (!contactSelection.isContactResolved(context, contact_name, phoneNumberAccessor())) {
                return false;
            }
        }
        if (!simCardSelection.isSimCardResolved(simCardAccessor(), findSimCardNum())) {
            return false;
        }
        // With confirm-before-dial on, a null state keeps the conversation open until the user
        // answers; with the setting off, state does not affect the result.
        return !(state == null && SettingsStore.getInstance().isConfirmBeforeDial());

    }

    @Override
    protected String getNextQuestion() {
        if (isInKakao()) return null;

        Context c = VoiceService.getContext();
        if (Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
            return c.getString(StringRes.phone_call_multi_1);
        }
        if (!Fusion.isEmpty(contact_name) && Fusion.isEmpty(phone_number)) {
            if (contactSelection.isContactNotFound(contact_name)) {
                return c.getString(StringRes.phone_call_multi_4);
            }
            // Candidates must be prepared before the step is read, because the step decides
            // whether to ask which contact or which number.
            contactSelection.ensureCandidatesPrepared(c, contact_name, phoneNumberAccessor());
            Integer step = contactSelection.getConversationStep();
            // Step 1 asks the user to pick among matching contacts, and step 2 asks them to pick
            // among that contact's numbers.
            if (step != null && step == 1) {
                return contactSelection.buildSelectContactQuestion(c, contact_name,
                        StringRes.phone_call_select_contact);
            }
            if (step != null && step == 2) {
                return contactSelection.buildSelectPhoneQuestion(c, contact_name,
                        StringRes.phone_call_select_phone);
            }
        }
        if (simCardSelection.needsSimSelection(simCardAccessor(), findSimCardNum())) {
            simCardSelection.ensureSelectionPrepared(findSimCardNum());
            return simCardSelection.buildSelectSimQuestion(c, StringRes.phone_call_multi_3);
        }
        if (state == null && SettingsStore.getInstance().isConfirmBeforeDial()) {
            if (!Fusion.isEmpty(contact_name) && !Fusion.isEmpty(phone_number)) {
                return String.format(c.getString(StringRes.phone_call_confirm_with_number), contact_name, phone_number);
            }

            // For example, with only the number "10086" the prompt shows the number; with a
            // contact name and no number it shows the name.
            return String.format(c.getString(StringRes.phone_call_multi_2), Fusion.isEmpty(contact_name) ? phone_number : contact_name);
        }
        return null;
    }

    @Override
    protected String formatQuestion(String question) {
        if (isInKakao()) return null;

        Context c = VoiceService.getContext();
        if (needsLocalHandling()) return "";
        switch (c.getString(StringRes.language)) {
            case "zh":
                StringBuilder sb = new StringBuilder("打电话");
                String number;
                if (!Fusion.isEmpty(phone_number)) {
                    sb.append("给");
                    number = phone_number;
                } else if (Fusion.isEmpty(contact_name)) {
                    return sb.append(" ").append(question).toString();
                } else {
                    sb.append("给");
                    number = contact_name;
                }
                sb.append(number);
                if (sim_card != null) {
                    // Worked example for zh: with number "123", SIM 2 and state null, sb becomes
                    // "打电话给123", then "卡2打电话给123", and the method returns question + "，卡2打电话给123".
                    sb.insert(0, "卡" + sim_card);
                    return state == null ? sb.insert(0, question + "，").toString() : "";
                } else {
                    sb.insert(0, question);
                    return sb.toString();
                }
            case "ko":
                number = null;
                if (!Fusion.isEmpty(phone_number)) {
                    number = phone_number;
                } else if (Fusion.isEmpty(contact_name)) {
                    return question + " 전화걸어줘";
                } else {
                    number = contact_name;
                }
                // In Korean, when two SIMs are present and none is chosen, the question is placed
                // between the name and the verb.
                if (sim_card == null && findSimCardNum() == 2) {
                    return number + "에게 " + question + " 전화걸어줘";
                }
                StringBuilder build = new StringBuilder();
                if (state == null) {
                    build.append(question).append(" ");
                }
                if (sim_card != null) {
                    build.append("유심 ").append(sim_card).append("로 ");
                }
                build.append(number).append("에게");
                if (state == null) {
                    return build.append(" 전화걸어줘").toString();
                }
                return "";
        }
        return "";
    }

    @Override
    public boolean needsLocalHandling() {
        return contactSelection.needsLocalHandling() || simCardSelection.needsLocalHandling();
    }

    @Override
    public boolean handleLocalInput(String input) {
        // Contact selection is checked first, so only one helper consumes a given input.
        if (contactSelection.needsLocalHandling()) {
            return contactSelection.handleLocalInput(context, contact_name, phoneNumberAccessor(), input);
        }
        if (simCardSelection.needsLocalHandling()) {
            return simCardSelection.handleLocalInput(simCardAccessor(), input);
        }
        return false;
    }

    private ContactSelectionSupport.PhoneNumberAccessor phoneNumberAccessor() {
        // Creates a new accessor on each call, and it reads and writes this action's phone_number,
        // so a number picked by the helper lands directly in the field used for dialing.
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

    private SimCardSelectionSupport.SimCardAccessor simCardAccessor() {
        // Works the same way as phoneNumberAccessor, but for sim_card, which
        // SimCardSelectionSupport sets after the user chooses.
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
}
