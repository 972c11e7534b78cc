/*
 * Two-string holder; both strings stay null until the setters fill them.
 */
package com.elvator.account.bean;

/**
 * Maker of the device a security log entry came from: its brand as the device reports it and the
 * short name shown to the user.
 */
public class DeviceVendor {
	private String name;
	private String scname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScname() {
		return scname;
	}

	public void setScname(String scname) {
		this.scname = scname;
	}
}
