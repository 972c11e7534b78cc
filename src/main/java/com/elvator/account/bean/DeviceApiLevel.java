/*
 * Holder of a level and a name; they are 0 and null until set.
 */
package com.elvator.account.bean;

/**
 * Android level of the device a security log entry came from: the API level and its release
 * name.
 */
public class DeviceApiLevel {
	private int level;
	private String name;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
