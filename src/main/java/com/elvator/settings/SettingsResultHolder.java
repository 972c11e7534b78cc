/*
 * Holds one shared list of signal items. The instance is created on the first getInstance call and
 * reused after that, and the list stays null until setItems is called.
 */
package com.elvator.settings;

import java.util.ArrayList;

public class SettingsResultHolder {
	ArrayList<SignalListItem> items = null;
	
	public ArrayList<SignalListItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<SignalListItem> items) {
		this.items = items;
	}

	private static SettingsResultHolder instance;

	public static SettingsResultHolder getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new SettingsResultHolder();
			return instance;
		}
	}
}
