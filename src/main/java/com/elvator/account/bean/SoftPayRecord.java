/*
 * Payment record for member software, shown in a ListItem list. cids holds a JSON array whose
 * length gives the number of programs. getItem shows the payment time and appends an unpaid tag
 * when pay is false. getDescription and getSpeakString build their text from the title, that count
 * and the amount, with speech markers added to the spoken text.
 */
package com.elvator.account.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elvator.account.CloudAccount;
import com.elvator.common.ListItem;

public class SoftPayRecord extends ListItem{
	
	private int id; // 主键

	private String body; // 详情str
	
	private double payMoney;  // 本次所耗金额
	
	private long cdate; // 支付时间
	
	/**
	 * Must hold JSON array text, because getDescription and getSpeakString both parse it and read
	 * its size.
	 */
	private String cids; // 会员软件列表, jsonstr
	
	/**
	 * When false, getItem appends " [未支付]" after the formatted time.
	 */
	private boolean pay; // 支付状态, true已, false未
	
	private String title;

	private DMAccount user; // 用户

	private String payOrderStr;
	private String payOrderId;
	private int source;
	private int strategyId;
	private boolean result_ok;
	
	public String getBody() {
		return body;
	}
	public long getCdate() {
		return cdate;
	}
	public String getCids() {
		return cids;
	}
	@Override
	protected String getDescription() {
		// Example: title "T", cids "[1,2]" and payMoney 12.5 give "T, 2个会员软件, 金额12.5元, ". The
		// amount is appended as a double, so 10 is shown as "10.0".
		StringBuilder sb = new StringBuilder();
		sb.append(title);
		sb.append(", ");
		sb.append(JSON.parseArray(cids).size());
		sb.append("个会员软件");
		sb.append(", 金额");
		sb.append(payMoney);
		sb.append("元, ");
		return sb.toString();
	}
	public int getId() {
		return id;
	}
	@Override
	protected String getItem() {
		// Time formatting is delegated to CloudAccount.formatTime; only the unpaid tag differs
		// between the two branches.
		return pay?CloudAccount.formatTime(cdate):CloudAccount.formatTime(cdate)+" [未支付]";
	}	
	public double getPayMoney() {
		return payMoney;
	}
	public String getPayOrderId() {
		return payOrderId;
	}
	public String getPayOrderStr() {
		return payOrderStr;
	}
	public int getSource() {
		return source;
	}
	@Override
	protected String getSpeakString() {
		StringBuilder sb = new StringBuilder();
		// Begins with the same time text as the list item, then the "[n2]" marker before the
		// details.
		sb.append(getItem());
		sb.append(", ");
		sb.append("[n2]");
        // 具体内容
        JSONArray cidsArray = JSON.parseArray(cids);
        sb.append(title);
		sb.append(", ");
		sb.append(cidsArray.size());
		// The "[=liang3]" marker is added only when the count is exactly 2, right after the number
		// and before the unit word.
		if(cidsArray.size() == 2) sb.append("[=liang3]");
		sb.append("个会员软件");
		sb.append(", ");
		sb.append("金额");
		sb.append(payMoney);
		sb.append("元");
		sb.append(", ");
		return sb.toString();
	}
	public int getStrategyId() {
		return strategyId;
	}
	public String getTitle() {
		return title;
	}
	public DMAccount getUser() {
		return user;
	}
	public boolean isPay() {
		return pay;
	}
	public boolean isResult_ok() {
		return result_ok;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setCdate(long cdate) {
		this.cdate = cdate;
	}
	public void setCids(String cids) {
		this.cids = cids;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPay(boolean pay) {
		this.pay = pay;
	}
	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}
	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}
	public void setPayOrderStr(String payOrderStr) {
		this.payOrderStr = payOrderStr;
	}
	public void setResult_ok(boolean result_ok) {
		this.result_ok = result_ok;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setStrategyId(int strategyId) {
		this.strategyId = strategyId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUser(DMAccount user) {
		this.user = user;
	}

}
