/*
 * Turns system-setting voice commands into device actions and the text to speak. describe branches
 * on the semantic operation to adjust media, ring or accessibility volume, set screen brightness,
 * set text-to-speech speed, answer phone-info queries or open the accessibility settings screen;
 * most branches return the reply text. The volume methods map each device stream onto a 1–15
 * spoken scale and back. A battery query returns nothing at once; a shared static receiver speaks
 * the level later. Operations not matched in the try block pass a companion-app version check and
 * then go to shortcut, recognition or keyword dispatch.
 */
package com.elvator.dmvoice.skill;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common2.BrightnessConfig;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.gesturemenu.GestureMenuItem;
import com.elvator.dmvoice.gesturemenu.RecognitionType;
import com.elvator.dmvoice.gesturemenu.ShortcutAction;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

public class SystemSettingCommand extends BaseIntent {
	/**
	 * Registered by getPhoneInfo for the battery query. ACTION_BATTERY_CHANGED is a sticky
	 * broadcast, so registering delivers the latest value right away, and the receiver then
	 * unregisters itself so each query speaks only once.
	 */
	private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Multiplying before dividing keeps integer division from truncating to zero, for
				// example level 45 and scale 50 give 4500 / 50 = 90%.
				VoiceRequestFactory.send(VoiceState.PROMPT, "当前电量：" + level * 100 / scale + "%");
			}
			try {
				// This runs after every delivery, whatever the action, so the receiver never stays
				// registered past one broadcast. A failure here is only printed.
				context.unregisterReceiver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private static String getResourceString(int resId) {
		return VoiceService.getContext().getString(resId);
	}

	/**
	 * volume -2 means a relative step or a query chosen by type (0 down, 1 up, otherwise report).
	 * 0 or more sets an absolute level, and other negatives step down one. Works only from API 26
	 * with the flag that setAccessibilityVolumeEnabled stores. The new level goes to an external
	 * service, not to AudioManager.
	 */
	private String adjustAccessibilityVolume(int volume, Integer type) {
		String ret;
		if (Build.VERSION.SDK_INT < 26) {
			return "您的手机不支持无障碍音量！";
		}
		boolean isEnabled = ConfigManager.getInstance().getBoolean("ENABLE_ACCESSIBILITY_VOLUME", false);
		if (!isEnabled) {
			return "请使用无障碍通道后再试！";
		}

		AudioManager mAudioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Stream 10 is AudioManager.STREAM_ACCESSIBILITY, which exists from API 26, matching the
		// guard above.
		int maxVolume = mAudioManager.getStreamMaxVolume(10);
		int currentVolume = mAudioManager.getStreamVolume(10);
		// Scales the stream to 1–15 with ceil, so any nonzero level reports at least 1. With max
		// 25 and current 10: 10/25*15 = 6. Going back, round(6/15*25) = 10.
		int nCurrentVolume = (int) Math.ceil(currentVolume / (float) maxVolume * 15);

		if (volume == -2) {
			// 类型为相对时
			if (type != null) {
				if (type == 0) {// 减小
					int nDstVolume = Math.max(1, nCurrentVolume - 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					sendAccessibilityVolumeToService(nNewVolume);
					ret = "无障碍音量已调到" + nDstVolume;
				} else if (type == 1) { // 增大值
					int nDstVolume = Math.min(15, nCurrentVolume + 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					sendAccessibilityVolumeToService(nNewVolume);
					ret = "无障碍音量已调到" + nDstVolume;
				} else { //报读当前值
					ret = "当前无障碍音量为" + nCurrentVolume;
				}
			} else { //报读当前值
				ret = "当前无障碍音量为" + nCurrentVolume;
			}
		} else {
			if (volume > -1) {
				// Absolute requests are clamped, so 0 becomes 1 and 20 becomes 15.
				int nDstVolume = Math.min(15, Math.max(1, volume));
				int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
				sendAccessibilityVolumeToService(nNewVolume);
				ret = "无障碍音量已调到" + nDstVolume;
			} else {
				// Checks the raw stream level, not the 1–15 value, before stepping down.
				if (currentVolume > 1) {
					int nDstVolume = Math.max(1, nCurrentVolume - 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					sendAccessibilityVolumeToService(nNewVolume);
					ret = "无障碍音量已调到" + nDstVolume;
				} else {
					ret = "无障碍音量已最小";
				}
			}
		}
		return ret;

	}

	/**
	 * Brightness is kept in config as a level from 1 to 10. With level -2 and type 0 or 1, it
	 * steps from the stored value, so stored 10 plus one is clamped back to 10. With -2 and no
	 * type, the level ends up clamped to 1.
	 */
	private String adjustBrightness(Context context, int level, Integer type) {
        final ConfigManager cm = ConfigManager.getInstance();
        String brightnessKey = BrightnessConfig.getLevelKey();
		int brightnessLevel = cm.getInt(brightnessKey, 1);
		Log.d("Util_", "当前屏幕亮度：" + brightnessLevel);
		if (level == -2) {
			if (type != null)
				if (type == 0) {// 减小
					level = brightnessLevel - 1;
				} else if (type == 1) {// 增大
					level = brightnessLevel + 1;
				}
		}
		if (level < 1) {
			level = 1;
		}
		if (level > 10) {
			level = 10;
		}
        // Saved before either apply path runs, so the new level persists even when the lockscreen
        // path below returns early.
        cm.putInt(brightnessKey, level);
        
		// From API 29 the level is sent to the lockscreen package's service. If startService
		// returns null and that package is not installed, a market search opens and the empty
		// reply is returned.
		if (Build.VERSION.SDK_INT >= 29) {
			Intent intent = new Intent("com.elvator.lockscreen.action.adjustbrightness");
			intent.setPackage("com.elvator.lockscreen");
			intent.putExtra("brightnessLevel", level);
			if (context.startService(intent) == null && !CommonUtils.isAppInstalled(context, "com.elvator.lockscreen")) {
				DeviceUtil2.searchAppInMarket("点明锁屏");
				return "";
			}
		} else {
			CommonUtils.applyScreenBrightness(context);
		}
		// Any level other than 1 clears the stored PowerModeEnabled flag.
		if (level != 1) {
            cm.putBoolean("PowerModeEnabled", false);
		}
		return "亮度已设置为" + level;
	}

	/**
	 * Matches the keyword against localized resource strings. An unmatched keyword, including
	 * null, falls back to general device info. The battery branch returns null because
	 * batteryReceiver speaks the answer itself.
	 */
	public static String getPhoneInfo(Context context, String keyword) {
		String ret;
		if (getResourceString(StringRes.clear_statussize).equals(keyword)) {
			ret = DeviceUtil2.cleanBackgroundMemory(context);
		} else if (getResourceString(StringRes.phone_info).equals(keyword)) {
			ret = DeviceUtil2.getDeviceInfoText(context);
		} else if (getResourceString(StringRes.phone_pixels).equals(keyword)) {
			ret = DeviceUtil2.getResolutionInfo(context);
		} else if (getResourceString(StringRes.phone_electricity).equals(keyword)) {
			context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			return null;
		} else if (getResourceString(StringRes.phone_androidId).equals(keyword)) {
			ret = DeviceUtil2.getAndroidId(context);
		} else if (getResourceString(StringRes.phone_netword_operation_name).equals(keyword)) {
			ret = DeviceUtil2.getOperatorInfo(context);
		} else if (getResourceString(StringRes.phone_statussize).equals(keyword)) {
			ret = DeviceUtil2.getMemoryInfoText(context);
		} else if (getResourceString(StringRes.phone_number).equals(keyword)) {
			ret = DeviceUtil2.getCardNumbersText();
		} else {
			ret = DeviceUtil2.getDeviceInfoText(context);
		}
		return ret;
	}

	/**
	 * Writes only the config flag that adjustAccessibilityVolume checks before it does anything.
	 */
	private String setAccessibilityVolumeEnabled(boolean enabled) {
		String str;
		if (Build.VERSION.SDK_INT < 26) {
			str = "您的手机不支持无障碍通道！";
		} else {
				ConfigManager.getInstance().putBoolean("ENABLE_ACCESSIBILITY_VOLUME", enabled);
			str = "无障碍通道已" + (enabled ? "打开" : "关闭");
		}
		return str;
	}

	/**
	 * Same 1–15 scheme and volume codes as adjustAccessibilityVolume, but it sets STREAM_RING
	 * directly with flags 0, so no system volume UI is shown.
	 */
	private String adjustRingVolume(int volume, Integer type) {
		AudioManager mAudioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		int nCurrentVolume = (int) Math.ceil(currentVolume / (float) maxVolume * 15);

		String ret;
		if (volume == -2) {
			// 类型为相对时
			if (type != null) {
				if (type == 0) {// 减小
					int nDstVolume = Math.max(1, nCurrentVolume - 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, nNewVolume, 0);
					ret = "铃声音量已调到" + nDstVolume;
				} else if (type == 1) { // 增大值
					int nDstVolume = Math.min(15, nCurrentVolume + 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, nNewVolume, 0);
					ret = "铃声音量已调到" + nDstVolume;
				} else { //报读当前值
					ret = "当前铃声音量为" + nCurrentVolume;
				}
			} else { //报读当前值
				ret = "当前铃声音量为" + nCurrentVolume;
			}
		} else {
			if (volume > -1) {
				int nDstVolume = Math.min(15, Math.max(1, volume));
				int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, nNewVolume, 0);
				ret = "铃声音量已调到" + nDstVolume;
			} else {
				if (currentVolume > 1) {
					int nDstVolume = Math.max(1, nCurrentVolume - 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, nNewVolume, 0);
					ret = "铃声音量已调到" + nDstVolume;
				} else {
					ret = "铃声音量已最小";
				}
			}
		}
		return ret;
	}

	/**
	 * Sends the volume already converted to raw stream units (not 1–15) by explicit component. The
	 * ExtraCommand extra selects the volume action in that service.
	 */
	private void sendAccessibilityVolumeToService(int nNewVolume) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp");
		intent.setComponent(comp);
		intent.putExtra("ExtraCommand", "adjustaccessibilityvolume");
		intent.putExtra("volume", nNewVolume);
		VoiceService.getContext().startService(intent);
	}

	/**
	 * Same scheme as adjustRingVolume for STREAM_MUSIC, returning from each branch instead of
	 * through a shared variable.
	 */
	private String adjustMediaVolume(int volume, Integer type) {
		AudioManager mAudioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nCurrentVolume = (int) Math.ceil(currentVolume / (float) maxVolume * 15);

		if (volume == -2) {
			// 类型为相对时
			if (type != null) {
				if (type == 0) {// 减小
					int nDstVolume = Math.max(1, nCurrentVolume - 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nNewVolume, 0);
					return "媒体音量已调到"+nDstVolume;
				} else if (type == 1) { // 增大值
					int nDstVolume = Math.min(15, nCurrentVolume + 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nNewVolume, 0);
					return "媒体音量已调到"+nDstVolume;
				} else { //报读当前值
					return "当前媒体已调到"+nCurrentVolume;
				}
			} else { //报读当前值
				return "当前媒体音量为"+nCurrentVolume;
			}
		} else {
			if (volume > -1) {
				int nDstVolume = Math.min(15, Math.max(1, volume));
				int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nNewVolume, 0);
				return "媒体音量已调到"+nDstVolume;
			} else {
				if (currentVolume > 1) {
					int nDstVolume = Math.max(1, nCurrentVolume - 1);
					int nNewVolume = Math.round(nDstVolume / 15f * maxVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nNewVolume, 0);
					return "媒体音量已调到"+nDstVolume;
				} else {
					return "媒体音量已最小";
				}
			}
		}
	}

	/**
	 * With no operation, the raw recognized text is dispatched. Otherwise digit and type are read
	 * once and shared by the volume, brightness and speed branches. An exception in the try block
	 * is only printed, and control continues to the version check and the later branches.
	 */
	@Override
	public String describe(Context context) {
		//没有传入操作的情况，使用简单命令执行方式
		if (Fusion.isEmpty(operation)) {
			dispatchKeyword(result.getText());
			return null;
		}
		
		if ("phoneInfo".equals(operation)) {
			// For the battery keyword, text is null here.
			String text = getPhoneInfo(context, result.getParam("keyword"));
			NumberParser.speak(text);
			return text;
		}
		
		try {
			String digit = result.getNormValue("digit");
			Integer type = NumberParser.parseIntOrNull(result.getNormValue("type"));
			
			if ("streamMusicSetting".equals(operation)) {
				if (!Fusion.isEmpty(digit)) {
					Integer volume = NumberParser.parseIntOrNull(digit);
					// A digit that fails to parse becomes -2, so the request is handled as a
					// relative step or a query.
					return adjustMediaVolume(volume == null ? -2 : volume, type);
				} else {
					return adjustMediaVolume(-2, type);
				}
			} else if ("steamRingSetting".equals(operation)) {
				if (!Fusion.isEmpty(digit)) {
					Integer volume = NumberParser.parseIntOrNull(digit);
					return adjustRingVolume(volume == null ? -2 : volume, type);
				} else {
					return adjustRingVolume(-2, type);
				}
			} else if ("streamAccessibilitySetting".equals(operation)) {
				if (!Fusion.isEmpty(digit)) {
					Integer volume = NumberParser.parseIntOrNull(digit);
					return adjustAccessibilityVolume(volume == null ? -2 : volume, type);
				} else {
					return adjustAccessibilityVolume(-2, type);
				}
			} else if ("enableStreamAccessibility".equals(operation)) {
				return setAccessibilityVolumeEnabled(true);
			} else if ("disableStreamAccessibility".equals(operation)) {
				return setAccessibilityVolumeEnabled(false);
			} else if ("brightnessSettings".equals(operation)) {
				// A missing or unparsable digit gives -2, which adjustBrightness treats as a step
				// selected by type.
				Integer level = NumberParser.parseIntOrNull(digit);
				return adjustBrightness(context, level == null ? -2 : level, type);
			} else if ("speaker_speed".equals(operation)) {
				Integer speed = NumberParser.parseIntOrNull(digit);
				// The relative step applies when digit is missing or parses to -2. type 1 maps to
				// adjustTtsSpeed(0) and type 0 maps to adjustTtsSpeed(1). Otherwise speed falls
				// back to 1 when unparsed.
				if (type != null && (speed == null || speed == -2)) {
					if (type == 1) {
						return ShortcutAction.adjustTtsSpeed(0);
					} else if (type == 0) {
						return ShortcutAction.adjustTtsSpeed(1);
					}
				}
				// Example: with no digit and no type this sets speed 1. A digit of -2 with type 2
				// reaches here and passes -2 through.
				return ShortcutAction.setTtsSpeed(speed == null ? 1 : speed);
			} else if ("launchAccessibilitySettings".equals(operation)){
                LaunchHelper.launchWithIntent(context,new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                return null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every operation reaching this point needs the companion package at version code 1677 or
		// higher. Below that, a market search opens and nothing is spoken.
		if (DeviceUtil2.getAppVersionCode(context, "com.elvator.phoneapp.kc") < 1677) {
			DeviceUtil2.searchAppInMarket("点明安卓");
			return null;
		}
		
		if ("ocr_function".equals(operation)) {
			return RecognitionType.buildHint(context, result.getParam("ocr_name"));
		} else if ("system_setting".equals(operation)) {
			return ShortcutAction.execute(context, result.getParam("system_name"));
		} else if ("quick_function".equals(operation)) {
			return GestureMenuItem.executeByName(context, result.getParam("quick_name"));
		} else {
		    // webview 操作优先使用 keyword 参数
		    String keyword = result.getText();
		    // For webview, a non-empty keyword parameter replaces the full recognized text.
		    if ("webview".equals(operation)) {
		    	String kw = result.getParam("keyword");
		    	if (!Fusion.isEmpty(kw)) {
		    		keyword = kw;
		    	}
		    }
			dispatchKeyword(keyword);
			return null;
		}
	}

	/**
	 * Adds nothing to the parent's preparation.
	 */
	@Override
	public void prepare(SemanticResult result) {
		super.prepare(result);
	}
}
