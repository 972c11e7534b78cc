/*
 * Keeps only the question, the answer and the cost from a LifeRecognizerResult. The empty
 * constructor is for reading saved records.
 */
package com.elvator.account.bean;

/**
 * One question and answer of a picture conversation as saved with the talk records: the
 * question, the answer and what it cost.
 */
public class TalkRecognizerRecord {
	private String question;
	private String result;
	private int money;

	public TalkRecognizerRecord() {
	}

	/**
	 * Copies the values once, so later changes to the result are not reflected here. A null result
	 * throws a NullPointerException.
	 */
	public TalkRecognizerRecord(LifeRecognizerResult result) {
		this.question = result.getQuestion();
		this.result = result.getResult();
		this.money = result.getMoney();
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
