package com.elvator.dmvoice.contacts;

import java.util.ArrayList;

public class ContactEntry {
	private String name;
	private ArrayList<PhoneNumber> phones;

	public void reserve(String contactId) {
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param phones the phones to set
	 */
	public void setPhones(ArrayList<PhoneNumber> phones) {
		this.phones = phones;
	}
	/**
	 * @return the phones
	 */
	public ArrayList<PhoneNumber> getPhones() {
		// Returns the stored list itself; ContactManager2 appends merged numbers of same-named
		// contacts into it.
		return phones;
	}
}
