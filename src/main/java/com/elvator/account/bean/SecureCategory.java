/*
 * Id and name pair; they are 0 and null until set.
 */
package com.elvator.account.bean;

/**
 * Kind of a security log entry (a backup, a restore, ...), as the server describes it.
 */
public class SecureCategory {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
