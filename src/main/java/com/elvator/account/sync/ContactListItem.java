/*
 * Holds one contact's fields for a list; getters expose name, phone and summary, while the label
 * can only be set.
 */
package com.elvator.account.sync;

import com.elvator.support.ui.BeanListItem;

/**
 * 联系人列表项
 */
public class ContactListItem extends BeanListItem {
	private String label;
	private String name;
	private String phone;
	private String summary;

	public String getName() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPhone() {
		return phone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * The label, not the name, is what the base list item receives; it stays null until setLabel
	 * runs.
	 */
	@Override
	protected String getItem() {
		return label;
	}
}
