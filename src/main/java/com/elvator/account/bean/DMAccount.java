/*
 * Plain data holder for a user account, filled from JSON by fastjson in CloudAccount and saved
 * locally through CloudAccount.saveAccount. It holds no logic apart from hasEmergencyContact; the
 * authenticator reads loginname and lastToken from it to decide whether a cached login can be
 * reused.
 */
package com.elvator.account.bean;

import android.text.TextUtils;

import com.elvator.account.enums.AccountKind;
import com.elvator.account.enums.AccountStatus;
import com.elvator.account.enums.Gender;
import com.elvator.account.enums.UserKind;

public class DMAccount {
	private String area; // 所在区域
	private String birthday; // 出生日期

	private long cdate; // 创建日期

	private String email; // 邮箱

	private String emergencyContact; // 紧急联系人
	private Gender gender; // 性别
	private AccountKind genre; // 账号类型

	private int growthValue;
	/**
	 * Stored as sent by the server; nothing here checks it against the password field.
	 */
	private boolean hasPw; // 是否有密码
	private String icon; // 头像地址

	private int id; // 账号id号
	private int idAge;

	// 证件信息
	private String identifyId; // 证件号
	private String identifyName; // 证件名称
	/**
	 * The authenticator returns this value as the auth token after the server confirms it, and
	 * sets it to null after a failed login so the cached account is no longer reused.
	 */
	private String lastToken; // 最近一次登录标记，并用于校验
	private long lastUpdateIconDate;
	private int level; // 账号等级

	/**
	 * Compared exactly (TextUtils.equals) with the AccountManager account name to decide whether
	 * the locally saved account belongs to the user being authenticated.
	 */
	private String loginname; // 登录账号名
	private String nickName; // 昵称

	private long nickNameChangeTime; // 昵称改变的时间
	private String openid;
	/**
	 * Kept as plain text in this object, so it is written out wherever the whole object is
	 * serialized with the default settings.
	 */
	private String password; // 密码

	/**
	 * Enum fields such as state, gender, genre and ut are left null when the source JSON lacks
	 * them, so readers must handle null.
	 */
	private AccountStatus state; // 账号状态
	private String tel; // 电话
	private long useCloudSpace;
	private UserKind ut; // 用户类型

	private boolean vs;

	public String getArea() {
		return area;
	}

	public String getBirthday() {
		return birthday;
	}

	public long getCdate() {
		return cdate;
	}

	public String getEmail() {
		return email;
	}

	public String getEmergencyContact() {
		return emergencyContact;
	}

	public Gender getGender() {
		return gender;
	}

	public AccountKind getGenre() {
		return genre;
	}

	public int getGrowthValue() {
		return growthValue;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getIdAge() {
		return idAge;
	}

	public String getIdentifyId() {
		return identifyId;
	}

	public String getIdentifyName() {
		return identifyName;
	}

	public String getLastToken() {
		return lastToken;
	}

	public long getLastUpdateIconDate() {
		return lastUpdateIconDate;
	}

	public int getLevel() {
		return level;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getNickName() {
		return nickName;
	}

	public long getNickNameChangeTime() {
		return nickNameChangeTime;
	}

	public String getOpenid() {
		return openid;
	}

	public String getPassword() {
		return password;
	}

	public AccountStatus getState() {
		return state;
	}

	public String getTel() {
		return tel;
	}

	public long getUseCloudSpace() {
		return useCloudSpace;
	}

	public UserKind getUt() {
		return ut;
	}

	public boolean hasEmergencyContact() {
		// A null or empty emergencyContact both count as having none.
		return !TextUtils.isEmpty(emergencyContact);
	}

	public boolean isHasPw() {
		return hasPw;
	}

	public boolean isVs() {
		return vs;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCdate(long cdate) {
		this.cdate = cdate;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmergencyContact(String emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setGenre(AccountKind genre) {
		this.genre = genre;
	}

	public void setGrowthValue(int growthValue) {
		this.growthValue = growthValue;
	}

	/**
	 * This setter and the isHasPw getter give bean-style tools a property named "hasPw".
	 */
	public void setHasPw(boolean hasPw) {
		this.hasPw = hasPw;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdAge(int idAge) {
		this.idAge = idAge;
	}

	public void setIdentifyId(String identifyId) {
		this.identifyId = identifyId;
	}

	public void setIdentifyName(String identifyName) {
		this.identifyName = identifyName;
	}

	/**
	 * Passing null here is how a failed login marks the saved account as having no usable token.
	 */
	public void setLastToken(String lastToken) {
		this.lastToken = lastToken;
	}

	public void setLastUpdateIconDate(long lastUpdateIconDate) {
		this.lastUpdateIconDate = lastUpdateIconDate;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNickNameChangeTime(long nickNameChangeTime) {
		this.nickNameChangeTime = nickNameChangeTime;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setState(AccountStatus state) {
		this.state = state;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setUseCloudSpace(long useCloudSpace) {
		this.useCloudSpace = useCloudSpace;
	}

	public void setUt(UserKind ut) {
		this.ut = ut;
	}

	public void setVs(boolean vs) {
		this.vs = vs;
	}

}
