/*
 * Reads the device contacts through the contacts provider and writes restored contacts back with
 * batched ContentProviderOperations. readContacts groups Data rows by contact id into Contact
 * objects. saveContacts reads them again to index the device contacts by display name. For each
 * restored contact it then either inserts a new raw contact with all its rows, or adds only the
 * missing rows to the first raw contact with that name. Progress goes to the dialog after each
 * contact.
 */
package com.elvator.account.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.elvator.account.bean.contact.Contact;
import com.elvator.account.bean.contact.Email;
import com.elvator.account.bean.contact.Organization;
import com.elvator.support.app.AsyncDownloadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device contacts for a backup and writes restored ones back. A restored contact whose
 * display name is already on the device only adds the numbers, addresses and organisations that
 * the device contact lacks; any other is added as a new contact.
 */
class ContactStore {
	private final ContentResolver resolver;

	ContactStore(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * Every contact with its phones, e-mails and organisations; empty when the contacts cannot be
	 * read.
	 */
	List<Contact> readContacts() {
		// LinkedHashMap keeps contacts in the order in which their first row arrived, which is
		// contact-id order.
		Map<Long, Contact> contacts = new LinkedHashMap<>();
		// One query covers all three data kinds. DATA1 holds the number, the address or the
		// company; DATA2 holds the e-mail type; DATA4 holds the organisation's job title.
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4 },
				Data.MIMETYPE + " IN (?,?,?)",
				new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
				Data.CONTACT_ID);
		// query may return null. The backup then sees no contacts instead of failing.
		if (cursor == null) {
			return new ArrayList<>();
		}
		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				Contact contact = contacts.get(contactId);
				if (contact == null) {
					contact = new Contact();
					// The name is taken from the contact's first row; every row of the aggregated
					// contact carries the same name.
					contact.setDisplayName(cursor.getString(1));
					contacts.put(contactId, contact);
				}
				// Rows from different raw contacts with the same contact id land in one Contact,
				// because the id is that of the aggregated contact.
				addData(contact, cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return new ArrayList<>(contacts.values());
	}

	private static void addData(Contact contact, String mimeType, String data1, String data2, String data4) {
		// Rows without DATA1 carry nothing to back up and are skipped.
		if (data1 == null) {
			return;
		}
		if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// Drops exact duplicates within one contact, as when several raw contacts of one
			// aggregate hold the same number.
			if (!contact.getPhones().contains(data1)) {
				contact.getPhones().add(data1);
			}
		} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			Email email = new Email(data1, data2);
			if (!contact.getEmails().contains(email)) {
				contact.getEmails().add(email);
			}
		} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// A missing title becomes "", so a stored organisation never has a null title.
			Organization organization = new Organization(data1, data4 == null ? "" : data4);
			if (!contact.getOrganizations().contains(organization)) {
				contact.getOrganizations().add(organization);
			}
		}
	}

	/**
	 * Writes the contacts, showing the share done in dialog.
	 */
	void saveContacts(AsyncDownloadDialog dialog, List<Contact> contacts) throws Exception {
		// Keyed by display name: when two device contacts share a name, only the last one read
		// stays, and restored contacts are compared with that one.
		Map<String, Contact> existing = new HashMap<>();
		// The device is read once, before the loop, so contacts inserted during this loop are not
		// in the map. Two restored contacts with the same new name are therefore both inserted.
		for (Contact contact : readContacts()) {
			existing.put(contact.getDisplayName(), contact);
		}
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			Contact onDevice = existing.get(contact.getDisplayName());
			if (onDevice == null) {
				insertContact(contact);
			} else {
				// Rows go to the first raw contact that the provider lists for this name, while
				// onDevice decides which rows are missing.
				addMissingData(rawContactIdOf(contact.getDisplayName()), onDevice, contact);
			}
			// Integer percent of contacts done: with 3 contacts it reports 33, 66 and 100. For an
			// empty list the loop never runs and the dialog is left untouched.
			dialog.setPercent((i + 1) * 100 / contacts.size());
		}
	}

	private void insertContact(Contact contact) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// Op 0 creates the raw contact with no account. Each following row refers back to op 0's
		// result for its RAW_CONTACT_ID.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		// The name row. Without it the new contact would have no display name to be found by on
		// the next restore.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName())
				.build());
		for (String phone : contact.getPhones()) {
			ops.add(phoneInsert(phone).withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
		}
		for (Email email : contact.getEmails()) {
			ops.add(emailInsert(email).withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
		}
		for (Organization organization : contact.getOrganizations()) {
			ops.add(organizationInsert(organization).withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
		}
		// One applyBatch call per contact. A failure throws out of saveContacts and skips the
		// remaining contacts.
		resolver.applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private void addMissingData(long rawContactId, Contact onDevice, Contact restored) throws Exception {
		// -1 from rawContactIdOf means no row had this name, and then nothing is added.
		if (rawContactId < 0) {
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		for (String phone : restored.getPhones()) {
			if (!onDevice.getPhones().contains(phone)) {
				// The raw contact already exists, so its id is written as a plain value, not a
				// back reference.
				ops.add(phoneInsert(phone).withValue(Data.RAW_CONTACT_ID, rawContactId).build());
			}
		}
		for (Email email : restored.getEmails()) {
			if (!onDevice.getEmails().contains(email)) {
				ops.add(emailInsert(email).withValue(Data.RAW_CONTACT_ID, rawContactId).build());
			}
		}
		for (Organization organization : restored.getOrganizations()) {
			if (!onDevice.getOrganizations().contains(organization)) {
				ops.add(organizationInsert(organization).withValue(Data.RAW_CONTACT_ID, rawContactId).build());
			}
		}
		// Skips the provider call when the device copy already has everything.
		if (!ops.isEmpty()) {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		}
	}

	private long rawContactIdOf(String displayName) {
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
				Data.DISPLAY_NAME + "=?", new String[] { displayName == null ? "" : displayName }, null);
		if (cursor == null) {
			return -1;
		}
		try {
			// Takes the first matching row. No sort order is requested, so which raw contact that
			// is depends on the provider.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private static ContentProviderOperation.Builder phoneInsert(String phone) {
		// Every restored number is stored as a mobile number, since the backup keeps no phone
		// type.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Phone.NUMBER, phone)
				.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
	}

	private static ContentProviderOperation.Builder emailInsert(Email email) {
		// The e-mail keeps its own type, as the number that getTypeNumberic returns.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Email.ADDRESS, email.getAddress())
				.withValue(CommonDataKinds.Email.TYPE, email.getTypeNumberic());
	}

	private static ContentProviderOperation.Builder organizationInsert(Organization organization) {
		// Company and job title as backed up; a title that was missing when read comes back as "".
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Organization.COMPANY, organization.getOrganization())
				.withValue(CommonDataKinds.Organization.TITLE, organization.getTitle());
	}
}
