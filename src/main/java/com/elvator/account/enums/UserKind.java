/*
 * Kinds of user; the sole constant passes a label resource the constructor discards.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.kc.R;

/**
 * 用户种类
 */
public enum UserKind {
	USER(R.string.user);

	UserKind(int labelRes) {}
}
