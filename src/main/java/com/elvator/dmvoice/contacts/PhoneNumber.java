/*
 * Value holder for a phone number and its type label, whose equals and hashCode compare both
 * fields, null-safely. Contact deduplication elsewhere compares only the number text, not equals.
 */
package com.elvator.dmvoice.contacts;

public class PhoneNumber {
	private String number;
	private String label;

	public PhoneNumber() {
	}

	public PhoneNumber(String number, String label) {
		this.number = number;
		this.label = label;
	}
	
	public String getNumber() {
		return number;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class comparison, so an instance of a subclass is never equal to a PhoneNumber.
		if (PhoneNumber.class != obj.getClass()) return false;
		PhoneNumber other = (PhoneNumber) obj;
		if (number == null) {
			if (other.number != null) return false;
		} else if (!number.equals(other.number)) return false;
		if (label == null) {
			if (other.label != null) return false;
		} else if (!label.equals(other.label)) return false;
		return true;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}
}
