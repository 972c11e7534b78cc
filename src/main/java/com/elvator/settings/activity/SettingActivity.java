/*
 * Base class for settings activities that open either a setting named in the launch Intent or a
 * default screen chosen by the subclass. onCreate calls enterSettingFromIntent after the base
 * setup. That method reads "setting_name" as a SettingKey and "fragment_class_name" as a Class,
 * builds that fragment by reflection with this activity, and enters the key. When the extra is
 * absent or any step fails, onCreate calls enterDefaultSetting instead.
 */
package com.elvator.settings.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

/**
 * 设置页面基类，负责处理根据SettingKey直接进入特定设置项界面的逻辑。
 * 子类需要实现enterDefaultSetting()方法。
 */
public abstract class SettingActivity extends CommonListActivity {


	protected abstract void enterDefaultSetting();

	/**
	 * 进入指定的设置项界面。
	 * <p>从Intent中获取setting_name和fragment_class_name参数，
	 * 创建并进入指定的设置Fragment和具体设置项。</p>
	 * @return true表示成功进入指定设置项，false表示进入指定失败需要进入默认设置
	 */
	protected boolean enterSettingFromIntent() {
		Intent intent = getIntent();
		String settingName = intent.getStringExtra("setting_name");
		// A missing name returns false without reading the class extra. An unknown name, a null or
		// non-fragment class, or a class without a public CommonListActivity constructor throws;
		// the exception is printed and false is returned.
		if(settingName != null) {
			try {
				SettingKey settingKey = SettingKey.valueOf(settingName);
				Class<?> clazz = (Class<?>) intent.getSerializableExtra("fragment_class_name");
				SettingListFragment fragment = (SettingListFragment) clazz.getConstructor(CommonListActivity.class).newInstance(this);
				fragment.enterSetting(settingKey);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the base activity setup is finished before any
		// fragment is entered.
		if(!enterSettingFromIntent()) {
			enterDefaultSetting();
		}
	}
}
