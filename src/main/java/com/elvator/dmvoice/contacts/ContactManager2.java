/*
 * Keeps an in-memory map from cleaned contact display names to their phone numbers, read from the
 * Android contacts provider, and answers lookups by name or by number against that map. refresh()
 * rebuilds the map through buildContactMap, which first groups every phone row by contact id
 * (queryPhoneNumbers) and then walks the contacts that have a phone, merging contacts whose
 * cleaned names collide. The map starts empty, so getContact and findContactByNumber return null
 * until refresh has run. addContact writes a new contact to the provider but leaves the map as it
 * is. Lookups and refresh synchronize on the single instance.
 */
package com.elvator.dmvoice.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.dmvoice.VoiceService;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("UseSparseArrays")
public class ContactManager2 {
	private static ContactManager2 instance = null;
	
	/**
	 * Keyed by the cleaned name from buildContactMap; refresh replaces the whole map rather than
	 * editing it.
	 */
	protected Map<String, ContactEntry> entriesByName;
	
	private final Context context; 
	private final ContentResolver resolver;
	
	private ContactManager2() {
		context = VoiceService.getContext();
		resolver = context.getContentResolver();
		entriesByName = new HashMap<String, ContactEntry>();
	}
	
	/**
	 * Result maps contact id to its distinct number strings; label keeps the Phone.TYPE column
	 * read as a string, and a null cursor yields an empty map.
	 */
	private synchronized HashMap<String, ArrayList<PhoneNumber>> queryPhoneNumbers() {
		HashMap<String, ArrayList<PhoneNumber>> numbers = new HashMap<String, ArrayList<PhoneNumber>>();
		
		Cursor cursor = resolver.query(Phone.CONTENT_URI, null, null, null, null);
		if (cursor == null)
			return numbers;
		
		String number, contactId, label;
		ArrayList<PhoneNumber> phones;
		while (cursor.moveToNext()) {
			contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
			number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			label = cursor.getString(cursor.getColumnIndex(Phone.TYPE));
			
			phones = numbers.get(contactId);
			if (phones == null) {
				phones = new ArrayList<PhoneNumber>();
				numbers.put(contactId, phones);
			}
			
			// Duplicates are judged by number text only, so the same number stored under two types
			// keeps the label of the first row seen.
			boolean exist = false;
			for (PhoneNumber n : phones) {
				if (TextUtils.equals(n.getNumber(), number)) {
					exist = true;
				}
			}
			
			if (!exist) {
				phones.add(new PhoneNumber(number, label));
			}
		}
		cursor.close();
		return numbers;
	}

	public static ContactManager2 getInstance() {
		if (instance == null) {
			instance = new ContactManager2();
		}
		return instance;
	}

	private synchronized Map<String, ContactEntry> buildContactMap() {
		Map<String, ContactEntry> result = new HashMap<String, ContactEntry>();
		
		HashMap<String, ArrayList<PhoneNumber>> numbers = queryPhoneNumbers();
		
		// With no phone rows no contact could qualify, so the contacts query is skipped.
		if (numbers.isEmpty())
			return result;
		
		String name;
		ContactEntry entry;
		
		// The sort order decides which contact's entry object survives when two cleaned names
		// collide, since the first one seen is kept and later ones merge into it.
		Cursor contacts = resolver.query(Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.SORT_KEY_PRIMARY);
		if (contacts == null)
			return result;
		if (contacts.getCount() > 0) {
			while (contacts.moveToNext()) {

				entry = new ContactEntry();
				String contactId = contacts.getString(contacts.getColumnIndex(Contacts._ID));

				entry.reserve(contactId);  //预留的方法

				name = contacts.getString(contacts.getColumnIndex(Contacts.DISPLAY_NAME));
				if (TextUtils.isEmpty(name)) {
					// Falls back to CommonUtils when the provider gives no display name; the id
					// string is parsed as a long for that call.
					name = CommonUtils.getContactName(context, Long.valueOf(contactId)); 
				}
				
				// Keeps only ASCII letters, digits and CJK ideographs in U+4E00..U+9FA5, so "Li
				// Ming (Work)" becomes "LiMingWork".
				name = name.replaceAll("[^a-zA-Z0-9\u4E00-\u9FA5]", "");
				
				entry.setName(name);
				entry.setPhones(numbers.get(contactId));

				// Contacts whose cleaned name is empty, such as a name made only of punctuation,
				// or that have no numbers under their id are dropped.
				if (Fusion.isEmpty(name) || Fusion.isEmpty(entry.getPhones())) {
					continue;
				} 
				
				// Merge: for two contacts both cleaned to "张三", one with 123 and one with 123 and
				// 456, the first entry ends with 123 and 456, appended to the list held in the
				// numbers map.
				if (result.containsKey(name)) {
					ContactEntry existEntry = result.get(name);
					for (PhoneNumber n : entry.getPhones()) {
						boolean exist = false;
						for (PhoneNumber ex : existEntry.getPhones()) {
							if (TextUtils.equals(ex.getNumber(), n.getNumber())) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							existEntry.getPhones().add(n);
						}
					}
				} else {
					result.put(name, entry);
				}
			}
			contacts.close();
		}
		
		return result;
	}

	/**
	 * 
	 * @param number
	 * @return 如果有数据，则返回联系人对象，否则返回null
	 */
	public synchronized ContactEntry findContactByNumber(String number){
		// Linear scan with exact string equality and no normalising, so "138 0000 0000" does not
		// match "13800000000"; if two entries share a number, HashMap iteration order decides
		// which is returned.
		if (Fusion.isEmpty(entriesByName))
			return null;

		for (Entry<String, ContactEntry> entry : entriesByName.entrySet()) {
			ContactEntry contactEntry = entry.getValue();
			if (contactEntry == null || Fusion.isEmpty(contactEntry.getPhones()))
				continue;

			List<PhoneNumber> pns = contactEntry.getPhones();
			for (int i = 0; i < pns.size(); i++) {
				if (pns.get(i).getNumber().equals(number)) {
					return contactEntry;
				}
			}
		}

		return null;
	}
	
	/**
	 * Builds text that starts with a newline and adds one "第N个:number;" line per number, where N
	 * is NumberParser.toChineseDigit of the 1-based index or the plain index when that returns
	 * null.
	 */
	public String describePhones(List<PhoneNumber> pns) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");

		for (int i = 0; i < pns.size(); i++) {
			sb.append("第").append((NumberParser.toChineseDigit(i + 1) == null ? (i + 1) : NumberParser.toChineseDigit(i + 1))).append("个:");
			sb.append(pns.get(i).getNumber()).append(";").append("\n");
		}

		return sb.toString();
	}

	/**
	 * 强制刷新
	 */
	public synchronized void refresh() {
		// buildContactMap runs under the same instance lock, so lookups never see a half-built
		// map.
		entriesByName = buildContactMap();
	}

	/**
	 * Inserts an empty raw contact to obtain its id, then a name row and a mobile number row
	 * linked to it; entriesByName only shows the new contact after refresh().
	 */
	public void addContact(String contactName, String phoneNum) {
		ContentValues values = new ContentValues();

		//首先在 raw_contacts 表中添加一条记录并返回这条记录的ID
		Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values); //添加一个空记录，返回一个地址
		long rawContactId = ContentUris.parseId(rawContactUri);  //找到刚才添加的uri的ID
		values.clear();

		//在 data 表中添加对应的记录
		values.put(Data.RAW_CONTACT_ID, rawContactId);  //raw_contact_id  ===》是data表对RawContact的外键
		values.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, contactName);
		resolver.insert(Data.CONTENT_URI, values);
		// Clearing stops the name row's GIVEN_NAME and MIMETYPE from leaking into the phone row.
		values.clear();

		//填充手机号码
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phoneNum);
		values.put(Phone.TYPE,Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, values);
	}

	/**
	 * The name must already be cleaned the same way as in buildContactMap, e.g. "LiMingWork",
	 * because only an exact key match is found.
	 */
	public synchronized ContactEntry getContact(String name) {
		if(Fusion.isEmpty(name)) {
			return null;
		}
		return entriesByName.get(name);
	}
}
