/*
 * Holds one membership software record for an account and turns it into display strings for the
 * UI. getTitle, getItem, getUsedDes and getValidDateDes read the stored fields and format
 * timestamps through CloudAccount.formatTime. Both validity and the remaining day count come only
 * from supplyTime, not from eDate.
 */
package com.elvator.account.bean;

import android.text.TextUtils;

import com.elvator.account.CloudAccount;

public class SoftUserVipInfo {
	private int id;
	private DMAccount user;
	private String secret;
	private long supplyTime;
	private long eDate;
	private long cdate;
	private int cid;
	private String imei;
	private String deviceName;
	private String deviceModel;
	private long activeTime;
	
	public long getActiveTime() {
		return activeTime;
	}
	public long getCdate() {
		return cdate;
	}
	public int getCid() {
		return cid;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public int getId() {
		return id;
	}
	public String getImei() {
		return imei;
	}
	/**
	 * Gives the same text as getTitle, then appends the expiry date formatted from eDate.
	 * validDays is computed before the isValid check but is appended only on the valid branch.
	 */
	public String getItem() {
		StringBuilder des = new StringBuilder();
		des.append("会员软件").append(cid);
		des.append(": ");
		long leftDays = this.validDays();
		if(!isValid()){
			des.append("已过期");
		}else{
		  des.append("剩余").append(leftDays).append("天");
		}
		des.append(", 有效期到").append(CloudAccount.formatTime(eDate));
		return des.toString();
	}
	public String getSecret() {
		return secret;
	}
	public long getSupplyTime() {
		return supplyTime;
	}
	/**
	 * Shows either the expired marker or the remaining day count. A positive supplyTime shorter
	 * than one day still counts as valid and prints zero days.
	 */
	public String getTitle() {
		StringBuilder des = new StringBuilder();
		des.append("会员软件").append(cid);
		des.append(": ");
		long leftDays = this.validDays();
		if(!isValid()){
			des.append("已过期");
		}else{
		  des.append("剩余").append(leftDays).append("天");
		}
		return des.toString();
	}
	/**
	 * Falls back to deviceModel when deviceName is null or empty. The IMEI part is left out when
	 * it is empty, but activeTime is always formatted, even when it was never set and is zero.
	 */
	public String getUsedDes() {
		StringBuilder des = new StringBuilder();
	
		des.append("踢出 ");
		des.append(TextUtils.isEmpty(this.deviceName)?this.deviceModel:this.deviceName);
		if(!TextUtils.isEmpty(this.imei)){
			des.append(", ").append(this.imei);
		}
		des.append(", ").append(CloudAccount.formatTime(this.activeTime));
		
		return des.toString();
	}
	public DMAccount getUser() {
		return user;
	}
	public String getValidDateDes() {
		return "有效期到" + CloudAccount.formatTime(eDate);
	}
	public long geteDate() {
		return eDate;
	}
	/**
	 * Only a strictly positive supplyTime counts as valid, so zero or a negative value reads as
	 * expired whatever eDate holds.
	 */
	public boolean isValid(){
		return supplyTime>(long)0;
	}
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}
	public void setCdate(long cdate) {
		this.cdate = cdate;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public void setSupplyTime(long supplyTime) {
		this.supplyTime = supplyTime;
	}
	public void setUser(DMAccount user) {
		this.user = user;
	}
	public void seteDate(long eDate) {
		this.eDate = eDate;
	}
	/**
	 * Treats supplyTime as milliseconds and truncates to whole days. For example, 129600000 ms
	 * (1.5 days) gives 1. Negative values truncate toward zero.
	 */
	public int validDays(){
		return (int)(supplyTime/(1000*60*60*24));
	}
}
