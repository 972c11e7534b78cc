/*
 * Caches the device's contacts that have phone numbers and answers name and phone lookups from
 * that cache. init fills the id and display-name list from the contacts provider. Name searches
 * read only this list, while phone numbers are queried fresh from the provider for each contact
 * id. getContactsByName underlies getByName, getContactTelNum and the selection helper, which take
 * the first match when they need just one.
 */
package com.telvemex.soundrecorder.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.support.Fusion;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    public class Contact {
        public String id; // id
        public String name; // 名字
    }

    private static final ContactManager INSTANCE = new ContactManager();

    /**
     * Filled only by init; until then every name lookup finds nothing.
     */
    private List<Contact> contactList = new ArrayList<>();

    private String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Reduces a number to its digits for comparison, e.g. "12-34" and "(12) 34" both become
        // "1234"; null gives "".
        return phone.replaceAll("[^0-9]", "");
    }

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context){
        contactList.clear();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1", null, "sort_key");
        if (null == cursor) {
            return;
        }

        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            String id = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
            if (TextUtils.isEmpty(name)) {
                // With no display name from the provider, the id is parsed as a long and the name
                // is fetched through CommonUtils.
                name = CommonUtils.getDisplayName(context, Long.valueOf(id));
            }
            contact.name = name;
            contact.id = id;
            contactList.add(contact);
          }
        cursor.close();
    }

    public Contact getByName(String contactName){
        List<Contact> contacts = getContactsByName(contactName);
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    public String getContactNames() {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : contactList) {
            if(sb.length() > 0) {
                sb.append("、");
            }
            sb.append(contact.name);
        }
        return sb.toString();
    }

    public String getContactTelNum(Context context, String contactName) {
        List<Contact> targetContacts  =  getContactsByName(contactName);
        // Returns null when no contact matches or the first match has no numbers; only the first
        // match is consulted, even if several share the name.
        if (targetContacts.isEmpty()) {
            return null;
        }
        List<String> phoneNumbers = getPhoneNumbers(context, targetContacts.get(0).id);
        return phoneNumbers.isEmpty() ? null : phoneNumbers.get(0);
    }

    public List<Contact> getContactsByName(String contactName) {
        List<Contact> targetContacts = new ArrayList<>();
        // A null or empty name yields an empty list rather than matching anything.
        if (Fusion.isEmpty(contactName)) {
            return targetContacts;
        }

        for (Contact contact : contactList) {
            // The whole name is compared ignoring case, not searched as a substring, so "ann"
            // matches "Ann" but not "Anna".
            if (contactName.equalsIgnoreCase(contact.name)) {
                targetContacts.add(contact);
            }
        }
        return targetContacts;
    }

    public String getFirstPhoneNumber(Context context, Contact contact) {
        if (contact == null) {
            // Unlike getContactTelNum, a missing contact or number gives "" rather than null.
            return "";
        }

        List<String> phoneNumbers = getPhoneNumbers(context, contact.id);
        return phoneNumbers.isEmpty() ? "" : phoneNumbers.get(0);
    }

    public List<String> getPhoneNumbers(Context context, String contactId) {
        List<String> phoneNumbers = new ArrayList<>();

        if (context == null || Fusion.isEmpty(contactId)) {
            return phoneNumbers;
        }

        Cursor phoneLookupCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[] {contactId},
                null);
        if (phoneLookupCursor == null) {
            return phoneNumbers;
        }

        while (phoneLookupCursor.moveToNext()) {
            String phoneNumber = phoneLookupCursor.getString(phoneLookupCursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));

            if (Fusion.isEmpty(phoneNumber)) {
                continue;
            }

            // Duplicates are detected on digits only, and the first spelling seen is kept: given
            // "12-34" then "1234", only "12-34" is returned.
            boolean found = false;
            for (String exist : phoneNumbers) {
                String ex = normalizePhone(exist);
                String cur = normalizePhone(phoneNumber);
                if(TextUtils.equals(ex, cur)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                phoneNumbers.add(phoneNumber);
            }
        }

        phoneLookupCursor.close();
        return phoneNumbers;
    }
}
