/*
 * Drives a short dialogue that narrows a spoken contact name down to one phone number.
 * conversationStep records the pending question: null for none, STEP_SELECT_CONTACT when several
 * contacts share the name, STEP_SELECT_PHONE when the chosen contact has several numbers.
 * isContactResolved or ensureCandidatesPrepared fill the candidate lists and set the step, and the
 * buildSelect methods turn those candidates into a numbered question. handleLocalInput consumes
 * the reply and advances the step until a number is written through the caller's
 * PhoneNumberAccessor.
 */
package com.telvemex.soundrecorder.contact;

import android.content.Context;

import com.elvator.dmvoice.R;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectionSupport {

    /**
     * Lets the caller own the phone field: set receives the final choice, and a non-empty get
     * means no question is needed.
     */
    public interface PhoneNumberAccessor {
        String get();
        void set(String value);
    }

    public static final int STEP_SELECT_CONTACT = 1;
    public static final int STEP_SELECT_PHONE = 2;

    private List<ContactManager.Contact> candidateContacts = new ArrayList<>();
    private List<String> candidatePhones = new ArrayList<>();
    /**
     * Id of the contact picked in the contact step; once set, getTargetContacts narrows name
     * matches to it.
     */
    private String selectedContactId;
    private Integer conversationStep;

    private void appendChoiceLine(StringBuilder sb, String language, int index, String name, String phone, boolean includeNameInPhoneLine) {
        switch (language) {
            case "ko":
                sb.append("[p20][n1]");
                sb.append(index);
                sb.append("번");
                sb.append(":");
                if(includeNameInPhoneLine) {
                    sb.append(name);
                }
                break;
            case "en":
                // Example: index 2, name "Ann" and phone "5550" give "2. Ann5550", with name and
                // phone joined with no separator.
                sb.append(index);
                sb.append(". ");
                if(includeNameInPhoneLine) {
                    sb.append(name);
                }
                break;
            default:
                // Other languages use a full-width colon, e.g. "2：5550" in the phone question.
                sb.append(index);
                sb.append("：");
                if(includeNameInPhoneLine) {
                    sb.append(name);
                }
                break;
        }
        sb.append(phone);
    }

    public String buildSelectContactQuestion(Context context, String contactName, int questionResId) {
        String language = context.getString(R.string.language);
        StringBuilder question = new StringBuilder();
        question.append(String.format(context.getString(questionResId), contactName));
        for (int i = 0; i < candidateContacts.size(); i++) {
            ContactManager.Contact contact = candidateContacts.get(i);
            // Each line shows only the contact's first number and repeats the searched name, so
            // the choices differ only by index and number.
            String phoneNumber = ContactManager.getInstance().getFirstPhoneNumber(context, contact);
            question.append('\n');
            appendChoiceLine(question, language, i + 1, contactName, phoneNumber, true);
        }
        return question.toString();
    }

    public String buildSelectPhoneQuestion(Context context, String contactName, int questionResId) {
        String language = context.getString(R.string.language);
        StringBuilder question = new StringBuilder();
        question.append(String.format(context.getString(questionResId), contactName));
        for (int i = 0; i < candidatePhones.size(); i++) {
            question.append('\n');
            appendChoiceLine(question, language, i + 1, null, candidatePhones.get(i), false);
        }
        return question.toString();
    }

    public void ensureCandidatesPrepared(Context context, String contactName, PhoneNumberAccessor phoneNumberAccessor) {
        if (conversationStep != null) {
            return;
        }
        prepareContactCandidates(contactName);
        // prepareContactCandidates sets the step only for more than one match, so a non-null step
        // here means the user must pick a contact first.
        if (conversationStep != null) {
            return;
        }
        preparePhoneCandidates(context, contactName, phoneNumberAccessor);
    }

    public Integer getConversationStep() {
        return conversationStep;
    }

    public List<ContactManager.Contact> getTargetContacts(String contactName) {
        List<ContactManager.Contact> targetContacts;
        // After a contact is picked, only the name match with that id is kept, giving at most one
        // contact; before that, all name matches are returned.
        if (!Fusion.isEmpty(selectedContactId)) {
            targetContacts = new ArrayList<>();
            for (ContactManager.Contact contact : ContactManager.getInstance().getContactsByName(contactName)) {
                if (selectedContactId.equals(contact.id)) {
                    targetContacts.add(contact);
                    break;
                }
            }
        } else {
            targetContacts = ContactManager.getInstance().getContactsByName(contactName);
        }
        return targetContacts;
    }

    public boolean handleLocalInput(Context context, String contactName, PhoneNumberAccessor phoneNumberAccessor, String userInput) {
        if (!needsLocalHandling()) {
            return false;
        }

        // needsLocalHandling has confirmed that conversationStep is non-null, so unboxing here
        // cannot fail.
        if (conversationStep.intValue() == STEP_SELECT_CONTACT) {
            return handleContactSelection(context, contactName, phoneNumberAccessor, userInput);
        }
        if (conversationStep.intValue() == STEP_SELECT_PHONE) {
            return handlePhoneSelection(phoneNumberAccessor, userInput);
        }
        return false;
    }

    public boolean isContactNotFound(String contactName) {
        if (Fusion.isEmpty(contactName)) {
            // An empty name returns false, so "not found" is reported only for a real name with no
            // case-insensitive match.
            return false;
        }
        return ContactManager.getInstance().getContactsByName(contactName).isEmpty();
    }

    public boolean isContactResolved(Context context, String contactName, PhoneNumberAccessor phoneNumberAccessor) {
        if (Fusion.isEmpty(contactName) || !Fusion.isEmpty(phoneNumberAccessor.get())) {
            return true;
        }
        if (needsLocalHandling()) {
            return false;
        }

        prepareContactCandidates(contactName);
        if (conversationStep != null && conversationStep.intValue() == STEP_SELECT_CONTACT) {
            return false;
        }

        preparePhoneCandidates(context, contactName, phoneNumberAccessor);
        // True only when exactly one contact matched and it had exactly one number. Several
        // numbers open the phone step, and no match or no numbers leave the phone empty; all of
        // these give false.
        return !Fusion.isEmpty(phoneNumberAccessor.get());
    }

    public boolean needsLocalHandling() {
        return conversationStep != null
                && (conversationStep.intValue() == STEP_SELECT_CONTACT || conversationStep.intValue() == STEP_SELECT_PHONE);
    }

    public void prepareContactCandidates(String contactName) {
        candidateContacts = ContactManager.getInstance().getContactsByName(contactName);
        // With zero or one match the step is left as it was, so a lone contact falls through to
        // the phone step.
        if (candidateContacts.size() > 1) {
            conversationStep = STEP_SELECT_CONTACT;
        }
    }

    public void preparePhoneCandidates(Context context, String contactName, PhoneNumberAccessor phoneNumberAccessor) {
        if (Fusion.isEmpty(contactName) || !Fusion.isEmpty(phoneNumberAccessor.get())) {
            return;
        }

        List<ContactManager.Contact> targetContacts = getTargetContacts(contactName);
        // No match, or several matches with no selected id, stops here without setting a step.
        if (targetContacts.size() != 1) {
            return;
        }

        List<String> phoneNumbers = ContactManager.getInstance().getPhoneNumbers(context, targetContacts.get(0).id);
        if (phoneNumbers.size() > 1) {
            candidatePhones = phoneNumbers;
            conversationStep = STEP_SELECT_PHONE;
        } else if (phoneNumbers.size() == 1) {
            phoneNumberAccessor.set(phoneNumbers.get(0));
        }
    }

    private boolean handleContactSelection(Context context, String contactName, PhoneNumberAccessor phoneNumberAccessor, String userInput) {
        if (Fusion.isEmpty(candidateContacts)) {
            prepareContactCandidates(contactName);
        }
        if (Fusion.isEmpty(candidateContacts)) {
            return false;
        }

        // The reply is first read as an ordinal up to the candidate count. A result of 0 or less
        // means no ordinal, and the reply is then matched against each candidate's first number.
        // Indexes are 1-based, as get(selectedIndex - 1) shows.
        int selectedIndex = NumberParser.parseOrdinal(userInput, candidateContacts.size());
        if (selectedIndex <= 0) {
            List<String> phones = new ArrayList<>();
            for (ContactManager.Contact contact : candidateContacts) {
                phones.add(ContactManager.getInstance().getFirstPhoneNumber(context, contact));
            }
            selectedIndex = NumberParser.indexOfMatchingNumber(userInput, phones);
        }
        // An index outside 1..size leaves all state unchanged and returns false, so the same
        // question stays pending.
        if (selectedIndex <= 0 || selectedIndex > candidateContacts.size()) {
            return false;
        }

        ContactManager.Contact selectedContact = candidateContacts.get(selectedIndex - 1);
        selectedContactId = selectedContact.id;
        candidateContacts.clear();
        // The contact step closes before numbers are fetched. If the contact has none, false is
        // returned with no step pending and selectedContactId still set.
        conversationStep = null;

        List<String> phoneNumbers = ContactManager.getInstance().getPhoneNumbers(context, selectedContactId);
        if (phoneNumbers.isEmpty()) {
            return false;
        }
        if (phoneNumbers.size() == 1) {
            phoneNumberAccessor.set(phoneNumbers.get(0));
        } else {
            candidatePhones = phoneNumbers;
            // Example: a chosen contact with "1234" and "5678" opens the phone question with those
            // as choices 1 and 2.
            conversationStep = STEP_SELECT_PHONE;
        }
        return true;
    }

    private boolean handlePhoneSelection(PhoneNumberAccessor phoneNumberAccessor, String userInput) {
        if (Fusion.isEmpty(candidatePhones)) {
            return false;
        }

        // Same two-stage parse as contact selection, but the reply is matched against the
        // candidate numbers themselves.
        int selectedIndex = NumberParser.parseOrdinal(userInput, candidatePhones.size());
        if (selectedIndex <= 0) {
            selectedIndex = NumberParser.indexOfMatchingNumber(userInput, candidatePhones);
        }
        if (selectedIndex <= 0 || selectedIndex > candidatePhones.size()) {
            return false;
        }

        phoneNumberAccessor.set(candidatePhones.get(selectedIndex - 1));
        // Clearing the list and the step ends the dialogue, so needsLocalHandling then returns
        // false.
        candidatePhones.clear();
        conversationStep = null;
        return true;
    }
}
