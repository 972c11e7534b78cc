/*
 * Holder filled from the server's answer. The three-argument constructor builds an answer without
 * a token.
 */
package com.elvator.account.bean;

import com.elvator.support.auth.ApiResponse;

/**
 * Answer of a login or registration call: the code and message of every cloud answer, plus the
 * session token and the signed-in account when the call succeeded.
 */
public class AccountResponse extends ApiResponse {
	private String token;
	private DMAccount user;

	public AccountResponse() {
	}

	/**
	 * Sets the code, the result and the user; the token stays null until setToken.
	 */
	public AccountResponse(int code, String result, DMAccount user) {
		super(code, result);
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public DMAccount getUser() {
		return user;
	}

	public void setUser(DMAccount user) {
		this.user = user;
	}
}
