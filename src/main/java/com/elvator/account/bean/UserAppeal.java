/*
 * Carries one account appeal record: the phone it concerns, the verification type, the reason, the
 * evidence fields the user supplied, an optional new phone, and the audit state with its
 * timestamps. As a list entry, getItem shows the phone with the state's display name in brackets.
 * getDescription picks which timestamp to show based on the state, and getSpeakString joins the
 * two. The remaining accessors store and return the fields unchanged.
 */
package com.elvator.account.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.account.CloudAccount;
import com.elvator.account.enums.AuditStatus;
import com.elvator.account.enums.VerificationType;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class UserAppeal extends ListItem {
	private int id;
	private DMAccount user;
	private String tel;
	private VerificationType type;
	private String reason;
	private String use_address;
	private String use_phone;
	private String use_shop_commodity;
	private String tel_phone;
	private int use_software_count;
	private String use_password;
	private String use_identify;
	private String use_top;
	private String new_tel;
	private long apply_time;
	private long cdate;
	/**
	 * getDescription treats null like AuditStatus.wait, and getItem then shows only the bare
	 * phone.
	 */
	private AuditStatus state;
	
	/**
	 * While pending (state null or wait), it formats cdate into the updatedate_desc resource; for
	 * any other state it uses apply_time instead. Both branches depend on PhoneApp.instance being
	 * set.
	 */
	@Override
	protected String getDescription() {
		if(this.state == null || this.state == AuditStatus.wait){
			return PhoneApp.instance.getString(R.string.updatedate_desc, CloudAccount.formatTime(cdate));
		}else{
			return PhoneApp.instance.getString(R.string.updatedate_desc, CloudAccount.formatTime(apply_time));
		}
	}

	public long getApply_time() {
		return apply_time;
	}

	public long getCdate() {
		return cdate;
	}

	public int getId() {
		return id;
	}

	/**
	 * With a state set, the text is the phone, a space, then the state's display name in square
	 * brackets. tel is appended as it stands, so a null tel prints "null" in that case and is
	 * returned as null when state is also null.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getItem() {
		if(this.state == null){
			return tel;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(tel).append(" [").append(this.state.getDisplayName()).append("]");
		return sb.toString();
	}

	public String getNew_tel() {
		return new_tel;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * Puts the literal token [n2] between item and description, passing it through unchanged to
	 * whatever consumes the speak string.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getSpeakString() {
		return getItem() + ", [n2]"+this.getDescription();
	}

	public AuditStatus getState() {
		return state;
	}

 
	public String getTel() {
		return tel;
	}

	public String getTel_phone() {
		return tel_phone;
	}

	public VerificationType getType() {
		return type;
	}

	public String getUse_address() {
		return use_address;
	}

	public String getUse_identify() {
		return use_identify;
	}

	public String getUse_password() {
		return use_password;
	}

	public String getUse_phone() {
		return use_phone;
	}

	public String getUse_shop_commodity() {
		return use_shop_commodity;
	}

	public int getUse_software_count() {
		return use_software_count;
	}

	public String getUse_top() {
		return use_top;
	}

	public DMAccount getUser() {
		return user;
	}

	public void setApply_time(long apply_time) {
		this.apply_time = apply_time;
	}

	public void setCdate(long cdate) {
		this.cdate = cdate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNew_tel(String new_tel) {
		this.new_tel = new_tel;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setState(AuditStatus state) {
		this.state = state;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

	public void setType(VerificationType type) {
		this.type = type;
	}

	public void setUse_address(String use_address) {
		this.use_address = use_address;
	}

	public void setUse_identify(String use_identify) {
		this.use_identify = use_identify;
	}

	public void setUse_password(String use_password) {
		this.use_password = use_password;
	}

	public void setUse_phone(String use_phone) {
		this.use_phone = use_phone;
	}

	public void setUse_shop_commodity(String use_shop_commodity) {
		this.use_shop_commodity = use_shop_commodity;
	}

	public void setUse_software_count(int use_software_count) {
		this.use_software_count = use_software_count;
	}

	public void setUse_top(String use_top) {
		this.use_top = use_top;
	}

	public void setUser(DMAccount user) {
		this.user = user;
	}
}
