package com.elvator.settings;

import android.content.Context;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * 信号信息列表项，显示信号参数名称、值和单位。
 */
public class SignalListItem extends ListItem{
	String name;
	String value;
	String unit;
	
	/**
	 * 构造信号信息列表项。
	 * @param name 信号参数名称
	 * @param value 信号参数值
	 * @param unit 信号参数单位
	 */
	SignalListItem(String name, String value, String unit) {
		this.name = name;
		this.value = value;
		this.unit = unit;
	}
	
	/**
	 * 获取条目描述（显示值和单位）。
	 * @return 条目描述
	 */
	@Override
	protected String getDescription() {
		Context ctx = PhoneApp.instance;
		// A null or empty value shows signal_1 in place of the value. The unit is appended in both
		// cases.
		return (value != null && value.length() > 0 ? value + ctx.getString(R.string.signal_2) : ctx.getString(R.string.signal_1)) + unit;
	}
	
	/**
	 * 获取条目标题（信号参数名称）。
	 * @return 参数名称
	 */
	@Override
	protected String getItem() {
		return name;
	}
	
	/**
	 * 获取语音播报文本。
	 * @return 名称、值和单位组成的播报文本
	 */
	@Override
	protected String getSpeakString() {
		Context ctx = PhoneApp.instance;
		// This text is built without the empty-value check used in getDescription.
		return  name + value+ ctx.getString(R.string.signal) + unit;
	}
	
}
