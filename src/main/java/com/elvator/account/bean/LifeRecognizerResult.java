/*
 * Question-and-answer record shown in a ListItem list. It can be built from a TalkRecognizerRecord
 * or filled through setters. getItem gives the question with the R.string.me prefix, and
 * getDescription gives the answer with the R.string.xiao_ming prefix. getSpeakString joins the
 * question and the descriptions for speech output.
 */
package com.elvator.account.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

public class LifeRecognizerResult extends ListItem {
	
	private String question; // 问题str

	private String result; // 答案str

	private int money; // 收费价格

	/**
	 * Not copied from TalkRecognizerRecord; it stays 0 unless set through setBalance.
	 */
	private int balance; // 余额

	public LifeRecognizerResult(){}
	
	public LifeRecognizerResult(TalkRecognizerRecord talkRecognizerRecord) {
		// Copies only question, result and money from the record.
		this.question = talkRecognizerRecord.getQuestion();
		this.result = talkRecognizerRecord.getResult();
		this.money = talkRecognizerRecord.getMoney();
	}

	public int getBalance() {
		return balance;
	}

	@Override
	public String getDescription() {
		boolean emptyResult = Fusion.isEmpty(result);
		// An empty or null result is replaced by the R.string.result_not_recogniz text, so the
		// speaker prefix is never followed by nothing.
		return PhoneApp.instance.getString(R.string.xiao_ming)
				+ (emptyResult ? PhoneApp.instance.getString(R.string.result_not_recogniz) : result);
	}

	@Override
	public String getDescription2() {
		// Returning null makes getSpeakString skip the second description.
		return null;
	};

	@Override
	public String getItem() {
		return PhoneApp.instance.getString(R.string.me) + question;
	}

	public int getMoney() {
		return money;
	}

	public String getQuestion() {
		return question;
	}

	public String getResult() {
		return result;
	}

	@JSONField(serialize = false)
	@Override
	protected String getSpeakString() {
		// Parts are joined with the Chinese comma plus the "[n2]" marker, and empty parts are
		// skipped. Example: question "q" and result "r" give "q，[n2]" followed by the xiao_ming
		// text and "r".
		StringBuilder sb = new StringBuilder();
		if (!Fusion.isEmpty(question)) {
			sb.append(question);
		}
		String s1 = getDescription();
		if (!Fusion.isEmpty(s1)) {
			sb.append("，[n2]");
			sb.append(s1);
		}
		String s2 = getDescription2();
		if (!Fusion.isEmpty(s2)) {
			sb.append("，[n2]");
			sb.append(s2);
		}
		return sb.toString();
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
