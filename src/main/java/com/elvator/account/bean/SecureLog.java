/*
 * Security log entry, deserialized into a BeanListItem for display. Alongside its own fields it
 * carries the device details captured for the event (identifiers, brand, model, API level, vendor,
 * root state, location) and a JSON payload in data. Its list title is the category name and its
 * description is the formatted event time. Where category, api or vendor is null, the title or the
 * matching name getter falls back to the R.string.unknown text.
 */
package com.elvator.account.bean;

import com.alibaba.fastjson.JSON;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.auth.DeviceFeature;
import com.elvator.support.text.Formatter;
import com.elvator.support.ui.BeanListItem;

import java.util.Date;

public class SecureLog extends BeanListItem {
	
	private int id;
	
	private int oid;
	
	private int aid;
	
	/**
	 * getDescription reads this without a null check, so it must be set before the entry is
	 * displayed.
	 */
	private Date cdate;
	
	private SecureCategory category;
	
	private int versionCode;
	
	/**
	 * JSON text that getFeature turns into a DeviceFeature.
	 */
	private String data;
	
	private String imei;
	
	private String mac;
	
	private String brand;
	
	private String model;
	
	private DeviceApiLevel api;
	
	private DeviceVendor vendor;
	
	/**
	 * Root state of the device as recorded with the event.
	 */
	private boolean root;
	
	private double longitude;
	
	private double latitude;

	public int getAid() {
		return aid;
	}

	public DeviceApiLevel getApi() {
		return api;
	}
	
	public String getApiName(){
		// API level name for display, or the R.string.unknown text when no level was recorded.
		return api!=null?api.getName():PhoneApp.instance.getString(R.string.unknown);
	}

	public String getBrand() {
		return brand;
	}

	public SecureCategory getCategory() {
		return category;
	}

	public Date getCdate() {
		return cdate;
	}

	public String getData() {
		return data;
	}

	@Override
	protected String getDescription() {
		// Uses the short date-time format of the shared Formatter on the epoch milliseconds of
		// cdate.
		return Formatter.formatShortDateTime(cdate.getTime());
	}
	
	public DeviceFeature getFeature() {
		// Parses data anew on each call, so callers get a separate DeviceFeature each time and
		// changes to it do not reach data.
		return JSON.parseObject(data, DeviceFeature.class);
	}

	public int getId() {
		return id;
	}

	public String getImei() {
		return imei;
	}

	@Override
	protected String getItem() {
		// The category name is the list title; an entry without a category still gets a readable
		// title.
		return category==null?PhoneApp.instance.getString(R.string.unknown):category.getName();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMac() {
		return mac;
	}

	public String getModel() {
		return model;
	}

	public int getOid() {
		return oid;
	}

	public DeviceVendor getVendor() {
		return vendor;
	}
	
	public String getVendorName(){
		// Returns the vendor's getScname value, or the R.string.unknown text when no vendor is
		// set.
		return vendor!=null?vendor.getScname():PhoneApp.instance.getString(R.string.unknown);
	}

	public int getVersionCode() {
		return versionCode;
	}

	public boolean isRoot() {
		return root;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setApi(DeviceApiLevel api) {
		this.api = api;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCategory(SecureCategory category) {
		this.category = category;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public void setVendor(DeviceVendor vendor) {
		this.vendor = vendor;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
