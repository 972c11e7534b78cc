/*
 * Lists the clock report intervals as selectable options. Each one's int value, not its ordinal,
 * is stored under "ClockReportType".
 */
package com.elvator.clock.reporttype;

import com.elvator.clock.ClockPrefs;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.options.OptionItem;

public enum ReportType implements OptionItem {
	reporthour(0, R.string.timeshare_1),
	reporthalfhour(1, R.string.half_hour_strike),
	report15min(2, R.string.quarter_hour_strike),
	report10min(5, R.string.ten_minutes_to_tell),
	report5min(4, R.string.five_minutes_to_tel),
	/**
	 * Stored values are not in declaration order: report10min is 5 and off is 3. Changing a value
	 * therefore changes how saved settings are read.
	 */
	off(3, com.elvator.support.R.string.close);
	
	private int value;
	private int nameResId;
	private ReportType(int value, int nameResId) {
		this.value = value;
		this.nameResId = nameResId;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return PhoneApp.instance.getString(nameResId);
	}
	
	/**
	 * When nothing is stored, this reads reporthour's value 0. A stored value that matches no
	 * constant also falls back to reporthour.
	 */
	public static ReportType getCurrent() {
		int reportType = ClockPrefs.getInstance().getInt("ClockReportType", ReportType.reporthour.getValue());
		for (ReportType t: values()) {
			if (t.getValue() == reportType) {
				return t;
			}
		}
		return ReportType.reporthour;
	}
	
	@Override
	public void save() {
		ClockPrefs.getInstance().putInt("ClockReportType", value);
	}
}
