/*
 * Represents one postal address of a user as a list entry. It keeps region names alongside their
 * numeric ids, plus street detail, recipient name, phone and postal code. getItem gives the tag,
 * the default mark and the joined region; getDescription gives street detail, name and phone;
 * getSpeakString joins the two. These three ListItem hooks are marked serialize=false, so fastjson
 * does not write them as JSON properties.
 */
package com.elvator.account.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.account.enums.AddressType;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class UserAddress extends ListItem {
	private int id;
	private boolean approve; /* 是否是默认地址 */
	private int cloudId;
	/**
	 * May be null, in which case getItem starts with no label.
	 */
	private AddressType tag;
	private String province;
	private String city;
	private String county;
	private String town;
	private String particula;
	private String name;
	private String tel;
	private String postalCode;
	private int provinceId;
	private int cityId;
	private int countyId;
	private int townId;

	/**
	 * Concatenates province, city, county and town with no separator, skipping any that are null
	 * or empty. It returns an empty string when all four are empty. Unlike the overridden hooks,
	 * it has no serialize=false annotation.
	 */
	public String getArea() {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(this.province))
			sb.append(this.province);
		if (!TextUtils.isEmpty(this.city))
			sb.append(this.city);
		if (!TextUtils.isEmpty(this.county))
			sb.append(this.county);
		if (!TextUtils.isEmpty(this.town))
			sb.append(this.town);
		return sb.toString();
	}

	public String getCity() {
		return city;
	}

	public int getCityId() {
		return cityId;
	}

	public int getCloudId() {
		return cloudId;
	}

	public String getCounty() {
		return county;
	}

	public int getCountyId() {
		return countyId;
	}

	/**
	 * Street detail is followed by a full-width comma and the name by a space, with the phone
	 * last. If all three are empty, the result is an empty string.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getDescription() {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(particula)) {
			sb.append(particula);
			sb.append("，");
		}
		if (!TextUtils.isEmpty(name)) {
			sb.append(name);
			sb.append(" ");
		}
		if (!TextUtils.isEmpty(tel)) {
			sb.append(tel);
		}
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	/**
	 * Builds the optional tag label, then the default mark from the string resource when approve
	 * is true, then ": " and the same region join as getArea. The colon is still appended when tag
	 * is null and approve is false, so the text can start with ": ". The default-mark path needs
	 * PhoneApp.instance to be initialised.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getItem() {
		StringBuilder scb = new StringBuilder();
		if (null != tag) {
			scb.append(tag.getDisplayName());
		}
		if (approve) {
			scb.append(PhoneApp.instance.getString(R.string.default_mark));
		}
		scb.append(": ");

		if (!TextUtils.isEmpty(this.province))
			scb.append(this.province);
		if (!TextUtils.isEmpty(this.city))
			scb.append(this.city);
		if (!TextUtils.isEmpty(this.county))
			scb.append(this.county);
		if (!TextUtils.isEmpty(this.town))
			scb.append(this.town);
		return scb.toString();
	}

	public String getName() {
		return name;
	}

	public String getParticula() {
		return particula;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getProvince() {
		return province;
	}

	public int getProvinceId() {
		return provinceId;
	}

	/**
	 * Joins item and description with a full-width comma, so an empty description still leaves a
	 * trailing comma.
	 */
	@Override
	@JSONField(serialize=false)
	protected String getSpeakString() {
		return getItem() + "，" + getDescription();
	}

	public AddressType getTag() {
		return tag;
	}

	public String getTel() {
		return tel;
	}

	public String getTown() {
		return town;
	}

	public int getTownId() {
		return townId;
	}

	public boolean isApprove() {
		return approve;
	}

	public void setApprove(boolean approve) {
		this.approve = approve;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParticula(String particula) {
		this.particula = particula;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setTag(AddressType tag) {
		this.tag = tag;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public void setTownId(int townId) {
		this.townId = townId;
	}
}
