/*
 * Help-list entry whose ListItem text is its title.
 */
package com.elvator.account.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.ListItem;

/**
 * An article of the cloud help list: its id and title; extras holds the article text once it has
 * been fetched.
 */
public class BaseItem extends ListItem {
	private int id;
	private String title;
	private String extras;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	/**
	 * serialize = false keeps this getter out of JSON written by fastjson, so the title is not
	 * written a second time under another property.
	 */
	@JSONField(serialize = false)
	@Override
	protected String getItem() {
		return title;
	}
}
