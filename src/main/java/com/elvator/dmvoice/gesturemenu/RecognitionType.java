/*
 * Lists the recognition actions, each with a numeric code sent through ShortcutSender, and builds
 * a colored hint for a requested action name. buildHint finds the constant whose name equals the
 * given string, checks its minimum SDK level, and either sends the code or returns a warning.
 */
package com.elvator.dmvoice.gesturemenu;

import android.content.Context;
import android.os.Build;

import com.elvator.dmvoice.shortcut.ShortcutSender;
import com.elvator.util.TextUtil;

public enum RecognitionType {
	Focus_text_recognition(1, "焦点文字识别"),
	Full_screen_text_recognition(14, "全屏文字识别"),
	Image_content_recognition(2, "图像内容识别 "),
	Positive_identification_of_ID_card(3, "身份证正面识别"),
	Bank_card_recognition(4, "银行卡识别"),
	Model_recognition(5, "车型识别"),
	Identification_of_driver_license(6, "驾驶证识别"),
	Identification_of_driving_license(7, "行驶证识别"),
	License_plate_recognition(8, "车牌识别"),
	Food_identification(9, "菜品识别"),
	Trademark_identification(10, "商标识别"),
	Animal_recognition(11, "动物识别"),
	Plant_identification(12, "植物识别"),
	Verification_code_recognition(13, "验证码识别"),
	Focus_boot_clicks(15,"焦点引导点击"),
	Full_screen_boot_clicks(16,"全屏引导点击"),
	WeChat_boot_validation(17,"微信引导验证", 24, "安卓7.0及以上"),
	look_and_say(18,"看图说话"),
	Focus_long_press(19, "焦点长按", 24, "安卓7.0及以上");
	
	public int code;
	public String requirementText;
	public int minSdkVersion;
	
	/**
	 * Only the code is stored; minSdkVersion stays 0, which buildHint treats as no version limit.
	 */
	RecognitionType(int code, String requirementText) {
		this.code = code;
	}
	
	/**
	 * requirementText takes the fourth argument, the version description that the warning shows,
	 * not the action's display name.
	 */
	RecognitionType(int code, String requirementText, int minSdkVersion, String requirementVersion) {
		this.code = code;
		this.minSdkVersion = minSdkVersion;
		this.requirementText = requirementVersion;
	}
	
	/**
	 * An unmatched name leaves the grey "没听懂哦！" hint and sends nothing.
	 */
	public static String buildHint(Context self, String code) {
		RecognitionType[] values = values();
		String hint = "没听懂哦！";
		String color = "#BBBBBB";
		
		for (RecognitionType type : values) {
			if (code.equals(type.name())) {
				// Focus_long_press needs 24: on SDK 23 the red warning is returned; on 24 or later
				// code 19 is sent.
				if (type.minSdkVersion != 0 && type.minSdkVersion > Build.VERSION.SDK_INT) {
					hint = "此功能需要" + type.requirementText + "版本才可使用，您的手机暂不支持！";
					color = "#F45736";
				} else {
					ShortcutSender.sendExtraInt(self, "RecognizeType", type.code);
					// Success yields an empty hint in green.
					hint = "";
					color = "#00cd91";
				}
				break;
			}
		}
		return TextUtil.wrapColor(hint, color);
	}
}
