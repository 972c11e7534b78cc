/*
 * Holds one account activity log entry (user id, account kind, action, device, IMEI, address, IP
 * and time) and shows it as a list entry. getItem lists the action name followed by device and
 * address, getDescription formats cdate, and getSpeakString joins the two with a full-width comma.
 */
package com.elvator.account.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.account.CloudAccount;
import com.elvator.account.enums.AccountAction;
import com.elvator.account.enums.AccountKind;
import com.elvator.common.ListItem;

public class UserLog extends ListItem {
	private int id;
	private int uid;
	private AccountKind genre;
	private AccountAction action;
	private String device;
	private String imei;
	private String address;
	private String ip;
	private long cdate;

	public AccountAction getAction() {
		return action;
	}
	
	/**
	 * Returns null rather than an empty string when no action is set.
	 */
	public String getActionDesc() {
		if(action == null){
			return null;
		}
		return action.getDisplayName();
	}

	public String getAddress() {
		return address;
	}
	
	public long getCdate() {
		return cdate;
	}

	@Override
	@JSONField(serialize=false)
	protected String getDescription() {
		return CloudAccount.formatTime(cdate);
	}

	public String getDevice() {
		return device;
	}

	public AccountKind getGenre() {
		return genre;
	}

	public int getId() {
		return id;
	}
	
	public String getImei() {
		return imei;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * A null action makes the whole item null, even if device or address are set. Parts are
	 * separated by a comma with no space, and only null values are skipped, so an empty device
	 * still adds a lone comma.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getItem() {
		if(action == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(action.getDisplayName());
		if(device != null){
			sb.append(",").append(device);
		}
		if(address != null){
			sb.append(",").append(address);
		}
		return sb.toString();
	}

	/**
	 * When getItem returns null, string concatenation turns it into the text "null" here.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getSpeakString() {
		return getItem() + "，" + getDescription();
	}

	public int getUid() {
		return uid;
	}

	public void setAction(AccountAction action) {
		this.action = action;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCdate(long cdate) {
		this.cdate = cdate;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setGenre(AccountKind genre) {
		this.genre = genre;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
