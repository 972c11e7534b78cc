/*
 * Holds a datetime string and a suggested datetime, and converts the suggested one into epoch
 * milliseconds.
 */
package com.elvator.dmvoice.entity;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataEntity{
	private String datetime;
	private String suggestDatetime;
	
	public String getDatetime() {
		return datetime;
	}
	@SuppressLint("SimpleDateFormat")
	public long getFormatSuggestTime(){
		// Replaces the T separator with a space so the text fits the pattern, and overwrites the
		// field while doing so. A parse failure is printed and returns 0. A null field throws
		// before the try is reached.
		suggestDatetime = suggestDatetime.replace("T", " ");
		// The pattern is parsed in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date formatDate;
		try {
			formatDate = sdf.parse(suggestDatetime);
			return formatDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public String getSuggestDatetime() {
		return suggestDatetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public void setSuggestDatetime(String suggestDatetime) {
		this.suggestDatetime = suggestDatetime;
	}
	
	
}
