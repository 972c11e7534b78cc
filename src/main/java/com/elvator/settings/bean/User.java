/*
 * Holds one account record and keeps it as a single fastjson string under the "ocr_user_key"
 * setting in ConfigManager. saveUser serializes the record and commits it, parseUser reads that
 * string back into a User, and hasLogin decides the login state from lastToken alone. Dates, money
 * amounts and counters are plain properties that fastjson maps through the getters and setters.
 */
package com.elvator.settings.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;

import java.util.Date;

public class User {
    private double all_rechange_money;
    private Date cdate;
    private int cloudId;
    private int id;
    private Date lastLoginDate;
    private String lastToken;
    private Date last_rechange_time;
    private Date last_user_free_date;
    private String loginname;
    private String nickname;
    private String password;
    private double surplus_rechange_money;
    private int today_surplus_free_count;
    private boolean vs;

    public static User parseUser() {
        String json = ConfigManager.getInstance().getString("ocr_user_key", (String) null);
        // A missing key reads as null, and both null and a stored empty string return null instead
        // of a User. So after saveUser(null), parseUser() gives null.
        return !TextUtils.isEmpty(json) ? JSON.parseObject(json, User.class) : null;
    }

    public static void saveUser(User user) {
        // A null user is stored as an empty string rather than removing the key, which parseUser
        // then reads as no user. toJSONString writes every property that has a getter, so the
        // whole record ends up in this one string.
        ConfigManager.getInstance().putString("ocr_user_key", user == null ? "" : JSON.toJSONString(user));
        ConfigManager.getInstance().commit();
    }

    public double getAll_rechange_money() {
        return this.all_rechange_money;
    }

    public Date getCdate() {
        return this.cdate;
    }

    public int getCloudId() {
        return this.cloudId;
    }

    public int getId() {
        return this.id;
    }

    public Date getLastLoginDate() {
        return this.lastLoginDate;
    }

    public String getLastToken() {
        return this.lastToken;
    }

    public Date getLast_rechange_time() {
        return this.last_rechange_time;
    }

    public Date getLast_user_free_date() {
        return this.last_user_free_date;
    }

    public String getLoginname() {
        return this.loginname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getPassword() {
        return this.password;
    }

    public double getSurplus_rechange_money() {
        return this.surplus_rechange_money;
    }

    public int getToday_surplus_free_count() {
        return this.today_surplus_free_count;
    }

    public boolean hasLogin() {
        // Only lastToken decides the result. Setting it to null or "" makes hasLogin false even
        // though every other field keeps its value.
        return !TextUtils.isEmpty(this.lastToken);
    }

    public boolean isVs() {
        return this.vs;
    }

    public void setAll_rechange_money(double all_rechange_money) {
        this.all_rechange_money = all_rechange_money;
    }

    public void setCdate(Date cdate) {
        this.cdate = cdate;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setLastToken(String lastToken) {
        this.lastToken = lastToken;
    }

    public void setLast_rechange_time(Date last_rechange_time) {
        this.last_rechange_time = last_rechange_time;
    }

    public void setLast_user_free_date(Date last_user_free_date) {
        this.last_user_free_date = last_user_free_date;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSurplus_rechange_money(double surplus_rechange_money) {
        this.surplus_rechange_money = surplus_rechange_money;
    }

    public void setToday_surplus_free_count(int today_surplus_free_count) {
        this.today_surplus_free_count = today_surplus_free_count;
    }

    public void setVs(boolean vs) {
        this.vs = vs;
    }
}
