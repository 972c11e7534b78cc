package com.elvator.account.enums;

/**
 * Membership levels; each passes 0, which the constructor does not store.
 */
public enum MemberLevel {
	EXPERIENCE(0), OFFICIAL(0), VIP(0), EVAL(0);

	MemberLevel(int value) {}
}
