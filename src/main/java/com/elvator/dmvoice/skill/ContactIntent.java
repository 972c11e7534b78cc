/*
 * Handles adding and finding contacts by voice. On the first turn prepare reads the name and
 * number, and when a required value is missing it starts a follow-up conversation naming the slot
 * it needs. onSlotResult stores the user's answer in the matching field and calls prepare again,
 * which asks for the next missing value. describe then adds the contact or looks it up and formats
 * its numbers, falling back to the base handler for other operations.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.dmvoice.contacts.ContactEntry;
import com.elvator.dmvoice.contacts.ContactManager2;
import com.elvator.dmvoice.contacts.PhoneNumber;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;
import com.elvator.util.TextUtil;

import java.util.List;

public class ContactIntent extends SlotIntent {
    /**
     * Filled by prepare on the first turn and by onSlotResult on later turns; keyword is set only
     * by the name-or-number slot.
     */
    private String contactName, contactNumber, keyword;

    /**
     * Builds the on-screen list and, as a side effect, speaks all the numbers joined by full-width
     * commas; for example, numbers a and b are spoken as "a，b" and shown as two labelled red
     * lines.
     */
    private String describeContacts(ContactEntry entry) {
        StringBuilder sb = new StringBuilder();
        StringBuilder ttsStrBuilder = new StringBuilder();
        List<PhoneNumber> phones = entry.getPhones();
        for (int k = 0; k < phones.size(); k++) {
            if (k > 0)
                ttsStrBuilder.append("，");
            ttsStrBuilder.append(phones.get(k).getNumber());
            sb.append("号码");
            // the first nine numbers are counted in Chinese numerals, the rest in digits
            sb.append(k > 8 ? String.valueOf(k + 1) : "一二三四五六七八九".charAt(k));
            sb.append("：<font color='red'>").append(phones.get(k).getNumber()).append("</font>.\n");
        }
        NumberParser.speak(ttsStrBuilder.toString());

        return sb.toString();
    }

    /**
     * Each non-empty field runs its lookup in turn and replaces the previous result, so keyword
     * takes precedence over number and number over name; a keyword is tried as a name first, then
     * as a number.
     */
    private ContactEntry findContact() {
        ContactEntry entry = null;
        if (!Fusion.isEmpty(contactName))
            entry = ContactManager2.getInstance().getContact(contactName);
        if (!Fusion.isEmpty(contactNumber))
            entry = ContactManager2.getInstance().findContactByNumber(contactNumber);
        if (!Fusion.isEmpty(keyword)) {
            entry = ContactManager2.getInstance().getContact(keyword);
            if (entry == null) {
                entry = ContactManager2.getInstance().findContactByNumber(keyword);
            }
        }
        return entry;
    }

    @Override
    public String describe(Context context) {
        if ("ADD".equals(operation)) {
            try {
                ContactManager2.getInstance().addContact(contactName, contactNumber);
            } catch (SecurityException e) {
                e.printStackTrace();
                return TextUtil.wrapColor("\u6ca1\u6709\u6743\u9650\u6dfb\u52a0\u8054\u7cfb\u4eba", "grey"); //没有权限添加联系人
            }
            return colorText("\u597d\u7684\uff0c\u5df2\u4e3a\u60a8\u6dfb\u52a0\u4e86\u8054\u7cfb\u4eba" +
                    contactName + "(" + contactNumber + ")", "#1c98fd"); //好的，已为您添加了联系人
        }

        if ("FIND".equals(operation)) {
            ContactEntry entry = findContact();
            // An entry with no phones is treated the same as no match.
            if (entry == null || Fusion.isEmpty(entry.getPhones())) {
                return TextUtil.wrapColor("\u6ca1\u6709\u627e\u5230\u8be5\u8054\u7cfb\u4eba", "grey"); //没有找到该联系人
            }
            return colorText("\u8054\u7cfb\u4eba\uff1a" + entry.getName() + " \n" + describeContacts(entry), "#1c98fd"); //联系人：
        }
        return super.describe(context);
    }

    @Override
    public void prepare(final SemanticResult sr) throws VoiceException {
        if (slotName == null) {  // first turn: no slot is being asked for yet
            super.prepare(sr);
            contactName = result.getParam("name");
            // A name equal to the label word used in the FIND reply is dropped, so it counts as
            // missing in the checks below.
            if ("\u8054\u7cfb\u4eba".equalsIgnoreCase(contactName)) {
                contactName = null;
            }

            contactNumber = result.getParamByValue("code", true);
        }

        // Runs on every turn, so after each slot answer the next missing value is requested: FIND
        // needs any one of name, number or keyword, while ADD asks for the name first and then the
        // number.
        if ("FIND".equals(operation)) {
            if (Fusion.isEmpty(contactName) && Fusion.isEmpty(contactNumber) && Fusion.isEmpty(keyword)) {
                SemanticDispatcher.getInstance().startConversation(this, "contact_name_or_number", "\u8bf7\u8bf4\u51fa\u8054\u7cfb\u4eba\u6216\u7535\u8bdd\u53f7\u7801", true);
            }
        } else if ("ADD".equals(operation)) {
            if (Fusion.isEmpty(contactName)) {
                SemanticDispatcher.getInstance().startConversation(this, "name", "\u8bf7\u8bf4\u51fa\u8054\u7cfb\u4eba\u59d3\u540d", true);
            } else if (Fusion.isEmpty(contactNumber)) {
                SemanticDispatcher.getInstance().startConversation(this, "code", "\u8bf7\u8bf4\u51fa\u8054\u7cfb\u4eba\u624b\u673a\u53f7", true);
            }
        }
    }

    @Override
    public void onSlotResult(SemanticResult sr) throws VoiceException {
        // slotName must already be set here because it is dereferenced; its value picks which
        // field receives the raw answer text.
        if (slotName.equals("contact_name_or_number")) {
            keyword = sr.getText();
        } else if (slotName.equals("name")) {
            contactName = sr.getText();
        } else if (slotName.equals("code")) {
            String number = sr.getText();
            // A non-digit answer is ignored, so contactNumber stays empty and prepare asks for the
            // number again.
            if (TextUtils.isDigitsOnly(number))
                contactNumber = number;
        }

        prepare(sr);
    }
}
