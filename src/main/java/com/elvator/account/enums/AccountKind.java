/*
 * Account origins; only SOCIAL and VC pass a label resource, which the constructor discards.
 */
package com.elvator.account.enums;

import com.elvator.phoneapp.kc.R;

public enum AccountKind {
	SOCIAL(R.string.local_account),
	QQ,
	WEIXIN,
	WEIBO,
	CLOUD,
	TSY,
	ALIPAY,
	VC(R.string.verification_code_l); //验证码账号

	AccountKind() {}

	AccountKind(int labelRes) {}
}
