/*
 * An activity that lets the user set a sequence of integer values, one selector at a time, by
 * vertical drags, swipe gestures or up/down keys, and speaks each change. It can also preview the
 * value as speech rate, volume, pitch, a stream volume with a ringtone, or an effect volume. Slot
 * 0 of the min, max and current arrays is the selector being edited, and slots 1 to 3 hold each
 * selector's own data. Slot 0 is copied back into the selector's slot when leaving it, and the
 * next selector's slot is copied into 0. onCreate reads bounds, start values, prompts and mode
 * flags from the launching intent. confirmSelection moves forward and finally returns
 * SelectResult1..3 with RESULT_OK; back steps backward and, from the first selector, cancels.
 */
package com.elvator.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ModeManager;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.TouchPoint;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.elvator.support.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(15)
public class SelectorWidget extends TouchFormActivity {
	private AudioManager audioManager;
	private TextToSpeech tts;
	private Ringtone ringtone;

	private boolean specialVoiceSpeed = false; // 设置系统朗读速度
	/**
	 * Handled the same way as specialVoiceSpeed: previews through speakWithMode and caps the
	 * maximum at 25.
	 */
	private boolean specialVoiceSpeedB = false;
	private boolean specialVoiceSize = false; // 设置系统音量大小
	private boolean specialVoiceVolume = false; // 设置朗读音量
	private boolean specialVoicePitch = false; // 设置语调高低
	private boolean specialDate = false; // 选择日期相关
	private boolean voiceVolumeInCall = false; // 通话中音量
	private int streamType; // 音量类型
	private boolean effectVolume = false; // 特效音量
	private boolean recover; // 值为0时显示为关闭

	private int scale; // 步进幅度
	private int delta; // 本次变化的步数
	private int selectorCount; // 选择器个数
	private int currentSelector; // 当前编辑的是第几个选择器
	private int originalValue; // 当前滑动修改前的值
	/**
	 * Raw "SpecialForStreamType" extra, default -1. playPreview uses it to pick the preview sound,
	 * while streamType names the stream whose volume is set.
	 */
	private int streamTypeExtra;

	/**
	 * Index 0 is the working copy for the active selector; indices 1 to 3 belong to selectors 1 to
	 * 3, so currentSelector indexes these arrays directly.
	 */
	private int[] minValues = new int[4]; // 记录各个滑动表盘的最小值
	private int[] maxValues = new int[4]; // 记录各个滑动表盘的最大值
	private int[] currentValues = new int[4]; // 当前值
	private String[] counterPrompts = new String[4]; // 那个“各个滑动表盘的名字”
	private String[] promptSuffixes = new String[4]; // 各个滑动表盘的后缀
	private boolean nextValueWithLimit = false; // 上下滑动到最大值时，再进行下一个改变时，是停止还是继续滑动

	private TextView displayText;

	/**
	 * Points of the current touch from ACTION_DOWN to ACTION_UP, handed to
	 * CommonUtils.detectGesture on release.
	 */
	protected List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();

	private int touchStartX; // 起始点坐标
	private int touchStartY;
	/**
	 * Latest move position; a drag step is measured from touchStartY, which is reset to moveY
	 * after each accepted step.
	 */
	private int moveX;
	private int moveY;

	/**
	 * While currentSelector is below selectorCount, it saves slot 0 into the current selector,
	 * advances, loads the next selector into slot 0 and announces it. On the last selector it
	 * writes slot 0 back and returns the results. Example: with selectorCount 3, calls go from
	 * selector 1 to 2, then 2 to 3, and the third call finishes the activity.
	 */
	private void confirmSelection() {
		if (currentSelector < selectorCount) {
			// 修改下一个选择器
			currentValues[currentSelector] = currentValues[0];
			++currentSelector;
			// In date mode the third selector is treated as a day, with the year in slot 1 and the
			// 1-based month in slot 2, hence the "- 1" for Calendar's 0-based month. Example:
			// month 2 of a non-leap year gives a maximum of 28, so a saved day of 31 becomes 28.
			if (specialDate && currentSelector == 3) {
				// 检查日
				Calendar cal = Calendar.getInstance();
				cal.set(currentValues[1], currentValues[2] - 1, 1);
				maxValues[0] = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				currentValues[0] = Math.min(currentValues[currentSelector], maxValues[0]);
				minValues[0] = Math.min(minValues[currentSelector], maxValues[0]);
			} else {
				currentValues[0] = currentValues[currentSelector];
				minValues[0] = minValues[currentSelector];
				maxValues[0] = maxValues[currentSelector];
			}
			// The spoken text keeps the "[n2]" prefix used before numbers elsewhere. When recover
			// shows the close string, that string is spoken and the counter prompt and suffix are
			// still added around it.
			String s = "[n2]" + currentValues[0];
			if (recover && currentValues[0] == 0) {
				s = getString(R.string.close); 
				displayText.setText(s);
			} else {
				displayText.setText(currentValues[0]
						+ ((promptSuffixes[currentSelector] != null) ? promptSuffixes[currentSelector] : ""));
			}
			if (counterPrompts[currentSelector] != null) {
				s = counterPrompts[currentSelector] + s;
			}
			if (promptSuffixes[currentSelector] != null) {
				s += promptSuffixes[currentSelector];
			}
			ConfigManager.getInstance().speak(s);
		} else {
			// 选择器已经选完，结束选择，返回结果
			Intent intentData = new Intent();
			CommonUtils.log("UtilBug", "currentSelector:" + currentSelector + ", 0:" + currentValues[0] + ", 1:"
					+ currentValues[1]);
			// Commits the last selector's edit so that slots 1..3 hold the final values before
			// they go into the extras.
			currentValues[currentSelector] = currentValues[0];
			intentData.putExtra("SelectResult1", currentValues[1]);
			if (selectorCount > 1) {
				intentData.putExtra("SelectResult2", currentValues[2]);
			}
			if (selectorCount > 2) {
				intentData.putExtra("SelectResult3", currentValues[3]);
			}

			setResult(RESULT_OK, intentData);
			finish();
		}

	}

	/**
	 * Clears the field after stopping, so playPreview treats the next preview as not playing and
	 * creates a new ringtone.
	 */
	private void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	/**
	 * Uses the slot-0 value and only the first true flag, checked in the order shown; with no flag
	 * set, nothing is previewed.
	 */
	private void playPreview() {
		int currentValue = (currentValues[0]);
		if (specialVoiceSpeed) {
			ConfigManager.getInstance().speakWithMode(0, "[s" + currentValue + "]");
		} else if (specialVoiceSpeedB) {
			ConfigManager.getInstance().speakWithMode(0, "[s" + currentValue + "]");
		} else if (specialVoiceVolume) {
			ConfigManager.getInstance().speak("[v" + currentValue + "]"
					+ getString(com.elvator.phoneapp.kc.R.string.speek_test_text));
		} else if (specialVoicePitch) {
			ConfigManager.getInstance().speak("[t" + (currentValue) + "]"
					+ getString(com.elvator.phoneapp.kc.R.string.speek_test_text));
		} else if (specialVoiceSize) {
			int currentStream = (currentValue);

			// 播放提示音
			Uri alert_uri = null;
			switch (streamTypeExtra) {
			case android.media.AudioManager.STREAM_RING:
				alert_uri = Settings.System.DEFAULT_RINGTONE_URI;
				break;
			case android.media.AudioManager.STREAM_SYSTEM:
				alert_uri = null;
				break;
			case android.media.AudioManager.STREAM_VOICE_CALL:
				alert_uri = null;
				break;
			case android.media.AudioManager.STREAM_ALARM:
			case android.media.AudioManager.STREAM_MUSIC:
				alert_uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
				break;
			case android.media.AudioManager.STREAM_NOTIFICATION:
				alert_uri = Settings.System.DEFAULT_NOTIFICATION_URI;
				break;
			default:
				break;
			}

			CommonUtils.log("Util_", "valuechange:: " + streamType);

			// On streams whose maximum volume is 100 or more the value is scaled by 10, so a value
			// of 7 sets volume 70; otherwise it is set as is.
			if (audioManager.getStreamMaxVolume(streamType) >= (100))
				audioManager.setStreamVolume(streamType, currentStream * 10, 0);
			else
				audioManager.setStreamVolume(streamType, currentStream, 0);
			// The volume is already applied; if a ringtone is still playing it is left running
			// rather than restarted, so repeated steps don't retrigger it.
			if (alert_uri != null) {
				if (ringtone != null && ringtone.isPlaying())
					return;
				ringtone = RingtoneManager.getRingtone(mContext, alert_uri);
				if (ringtone != null) {
					ringtone.setStreamType(streamType);
					ringtone.play();
				}
			}
		} else if (voiceVolumeInCall) {
			// Stream 3 is AudioManager.STREAM_MUSIC, with the same scaling by 10 for streams with
			// a maximum of 100 or more.
			if (audioManager.getStreamMaxVolume(3) >= (100))
				audioManager.setStreamVolume(3, currentValue * 10, 0);
			else
				audioManager.setStreamVolume(3, currentValue, 0);
			ConfigManager.getInstance().speak(getString(com.elvator.phoneapp.kc.R.string.v10_this_is_a_tes));
		} else if (effectVolume) {
			// The value is divided by 10 to give a float level, so 7 becomes 0.7.
			AudioFeedbackSettings.setEffectVolume(currentValue / 10.f);
		}

	}

	/**
	 * Applies one key step (-1 or +1) times scale to slot 0, wrapping past the ends. Example with
	 * min 0, max 9, scale 1: 9 + 1 = 10 becomes 0 + (10 - 9) - 1 = 0, and 0 - 1 = -1 becomes 9 +
	 * (-1 - 0) + 1 = 9. A zero step returns -1, which callers ignore because they only accept
	 * results of 0 or more.
	 */
	int stepValueWrapped(int step) {
		int newValue = -1;
		delta = (step);
		if (delta != 0) {
			newValue = currentValues[0];
			if (delta > 0) {
				// 增长，值归并到最小值处
				newValue += delta * scale;
				// The clamps after wrapping keep the result in range when one jump overshoots by
				// more than the range width, which can happen with a large scale.
				if (newValue > maxValues[0]) {
					newValue = minValues[0] + (newValue - maxValues[0]) - 1;
					if (newValue < minValues[0]) {
						newValue = minValues[0];
					}
					if (newValue > maxValues[0]) {
						newValue = maxValues[0];
					}
				}
			} else {
				// 减小，值归并到最大值处
				newValue = newValue + delta * scale;
				if (newValue < minValues[0]) {
					newValue = maxValues[0] + (newValue - minValues[0]) + 1;
					if (newValue < minValues[0]) {
						newValue = minValues[0];
					}
					if (newValue > maxValues[0]) {
						newValue = maxValues[0];
					}
				}
			}
		}
		// The effect volume is applied here as well as in playPreview, which onKeyUp calls right
		// after.
		if (effectVolume) {
			AudioFeedbackSettings.setEffectVolume(newValue / 10.f);
		}
		return newValue;
	}

	/**
	 * 步进到限定范围
	 */
	int stepValueLimited(int step) {
		int newValue = -1;
		delta = step;
		if (delta != 0) {
			newValue = currentValues[0];
			if (delta > 0) {
				newValue += delta * scale;
				if (newValue > maxValues[0]) {
					newValue = maxValues[0];
				}
			} else {
				newValue += delta * scale;
				if (newValue < minValues[0]) {
					newValue = minValues[0];
				}
			}
		}
		return newValue;
	}

	/**
	 * 步进边缘归并
	 */
	int dragValueWrapped() {
		int newValue = -1;
		delta = (moveY - touchStartY) / 80;
		if (delta != 0) {
			newValue = currentValues[0];
			if (delta > 0) {
				// 增长，值归并到最小值处
				newValue += delta * scale;
				if (newValue > maxValues[0]) {
					newValue = minValues[0] + (newValue - maxValues[0]) - 1;
					if (newValue < minValues[0]) {
						newValue = minValues[0];
					}
					if (newValue > maxValues[0]) {
						newValue = maxValues[0];
					}
				}
			} else {
				// 减小，值归并到最大值处
				newValue = newValue + delta * scale;
				if (newValue < minValues[0]) {
					newValue = maxValues[0] + (newValue - minValues[0]) + 1;
					if (newValue < minValues[0]) {
						newValue = minValues[0];
					}
					if (newValue > maxValues[0]) {
						newValue = maxValues[0];
					}
				}
			}
		}
		return newValue;
	}

	/**
	 * 步进边缘不归并
	 */
	int dragValueLimited() {
		int newValue = -1;
		delta = (moveY - touchStartY) / 80;
		if (delta != 0) {
			newValue = currentValues[0];
			if (delta > 0) {
				newValue += delta * scale;
				if (newValue > maxValues[0]) {
					newValue = maxValues[0];
				}
			} else {
				newValue += delta * scale;
				if (newValue < minValues[0]) {
					newValue = minValues[0];
				}
			}
		}
		return newValue;
	}

	/**
	 * From a later selector it saves slot 0 and reloads the previous selector, as the back gesture
	 * does. On the first selector it cancels. In volume mode it first sets the stream back to the
	 * value in slot 1, which is the intent's CurrentValue1 unless the user advanced past it and
	 * returned.
	 */
	@Override
	public void onBackPressed() {
		if (currentSelector > 1) {
			// 返回上一个选择器
			currentValues[currentSelector] = currentValues[0];
			--currentSelector;
			currentValues[0] = currentValues[currentSelector];
			minValues[0] = minValues[currentSelector];
			maxValues[0] = maxValues[currentSelector];
			displayText.setText(currentValues[0]
					+ ((promptSuffixes[currentSelector] != null) ? promptSuffixes[currentSelector] : ""));
			String s = "[n2]" + currentValues[0];
			if (counterPrompts[currentSelector] != null) {
				s = counterPrompts[currentSelector] + s;
			}
			if (promptSuffixes[currentSelector] != null) {
				s += promptSuffixes[currentSelector];
			}
			ConfigManager.getInstance().speak(s);
		} else {
			if (specialVoiceSize) {
				audioManager.setStreamVolume(streamType, currentValues[1], 0);
				stopRingtone();
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectwidget);
		Intent who = getIntent();

		// 设置系统语速则置true
		specialVoiceSpeed = who.getBooleanExtra("SpecialForVoiceSpeed", false);
		specialVoiceSpeedB = who.getBooleanExtra("SpecialForVoiceSpeed_b", false);
		// 设置音量则置true
		specialVoiceSize = who.getBooleanExtra("SpecialForVoiceSize", false);
		// 音量类型
		streamTypeExtra = who.getIntExtra("SpecialForStreamType", -1);

		// 选择器步进到达边缘后，是否停在边缘
		nextValueWithLimit = who.getBooleanExtra("NextValueWithLimit", false);
		// 朗读音量处理
		specialVoiceVolume = who.getBooleanExtra("SpecialForVoiceVolume", false);
		// 设置语调则置true
		specialVoicePitch = who.getBooleanExtra("SpecialForVoicePitch", false);

		specialDate = who.getBooleanExtra("SpecialForDate", false);
		voiceVolumeInCall = who.getBooleanExtra("specialForVoiceVolumeInCall", false);
		effectVolume = who.getBooleanExtra("specialForEffectVolume", false);
		recover = who.getBooleanExtra("recover", false);

		// Every step, whether from a key or from one 80 px drag unit, changes the value by scale.
		scale = who.getIntExtra("scale", 1);

		if (specialVoiceSize) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamType = streamTypeExtra;
		} else if (voiceVolumeInCall) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamType = AudioManager.STREAM_MUSIC;
		}

		// Selector numbering starts at 1 because slot 0 is the working copy.
		selectorCount = who.getIntExtra("Selectors", 1);
		currentSelector = 1;
		minValues[0] = minValues[1] = who.getIntExtra("StartValue1", 0);
		maxValues[0] = maxValues[1] = who.getIntExtra("EndValue1", 9);

		// The speech-rate modes ignore EndValue1 and use 25 as the maximum.
		if (specialVoiceSpeed || specialVoiceSpeedB) {
			maxValues[1] = 25;
			maxValues[0] = 25;
		}

		currentValues[0] = currentValues[1] = who.getIntExtra("CurrentValue1", minValues[0]);
		counterPrompts[1] = counterPrompts[0] = who.getStringExtra("CounterPrompt1");
		promptSuffixes[1] = promptSuffixes[0] = who.getStringExtra("PromptSuffix1");
		// The opening prompt is spoken only when CounterPrompt1 is given. In recover mode a
		// generic "please select" string replaces the prompt and value.
		if (counterPrompts[1] != null) {
			StringBuilder prompt = new StringBuilder();
			if (recover) {
				prompt.append(getString(com.elvator.phoneapp.kc.R.string.please_select_a_val));
			} else {
				prompt.append(counterPrompts[0]);
				prompt.append("[n2]");
				prompt.append(currentValues[0]);
				if (promptSuffixes[0] != null)
					prompt.append(promptSuffixes[0]);
				
				// At tip level 2 the drag usage hint is appended after a comma.
				if (ConfigManager.getInstance().getInt("ReportOperateTipLevel", 0) == 2) {
					prompt.append(",");
					prompt.append(getString(R.string.drag_up_and_down_wi));
				}
			}

			ConfigManager.getInstance().speakPrompt(this, prompt.toString());
		}
		// Bounds for selectors 2 and 3 are read only when selectorCount needs them; otherwise
		// their slots stay at 0 or null.
		if (selectorCount > 1) {
			minValues[2] = who.getIntExtra("StartValue2", 0);
			maxValues[2] = who.getIntExtra("EndValue2", 9);
			currentValues[2] = who.getIntExtra("CurrentValue2", minValues[2]);
			counterPrompts[2] = who.getStringExtra("CounterPrompt2");
			promptSuffixes[2] = who.getStringExtra("PromptSuffix2");
		}
		if (selectorCount > 2) {
			minValues[3] = who.getIntExtra("StartValue3", 0);
			maxValues[3] = who.getIntExtra("EndValue3", 9);
			currentValues[3] = who.getIntExtra("CurrentValue3", minValues[3]);
			counterPrompts[3] = who.getStringExtra("CounterPrompt3");
			promptSuffixes[3] = who.getStringExtra("PromptSuffix3");
		}
		displayText = (TextView) findViewById(R.id.displayedtext);
		// In TTS mode every change to the display text is spoken through a local TextToSpeech with
		// QUEUE_FLUSH, which drops anything still queued.
		if (ModeManager.isTtsMode()) {
			tts = new TextToSpeech(this, null);
			displayText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					String c = s.toString();
					tts.speak(c, TextToSpeech.QUEUE_FLUSH, null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});
		}
		// In recover mode a value of 0 is shown as the close string instead of the number.
		if (recover && currentValues[0] == 0) {
			displayText.setText(R.string.close);
		} else {
			displayText.setText(
					currentValues[0] + ((promptSuffixes[currentSelector] != null) ? promptSuffixes[currentSelector]
							: ""));
		}
		View linearLayout = findViewById(R.id.linearlayout);

		final View.OnTouchListener touchListener = new View.OnTouchListener() {

			// Counts ACTION_MOVE events since the last ACTION_DOWN; ACTION_UP uses it to recognise
			// a touch with a single move.
			private int actionCount = 0;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// 当开始按下时
					actionCount = 0;
					touchPoints.clear();
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					touchStartX = (int) event.getX();
					touchStartY = (int) event.getY();
					// Saved so ACTION_UP can tell whether this touch changed the value and a
					// preview is needed.
					originalValue = currentValues[0];
					if (specialVoiceSize) {
						stopRingtone();
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// 在屏幕上移动
					actionCount++;
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					moveX = (int) event.getX();
					moveY = (int) event.getY();
					// Only mostly vertical movement changes the value; horizontal movement is left
					// for gesture detection on release.
					if (Math.abs(moveY - touchStartY) > Math.abs(moveX - touchStartX)) {
						// 水平方向上变化不明显，视同为上下
						int b = nextValueWithLimit ? dragValueLimited() : dragValueWrapped();
						// A negative result means the drag has not yet reached a whole step, so
						// nothing is announced.
						if (b >= 0 && b != currentValues[0]) {
							currentValues[0] = b;
							if (recover && currentValues[0] == 0) {
								displayText.setText(getString(R.string.close));
								ConfigManager.getInstance()
										.speak(getString(com.elvator.phoneapp.kc.R.string.off_select_to_not));
							} else {
								displayText.setText(b + ((promptSuffixes[currentSelector] != null)
										? promptSuffixes[currentSelector] : ""));
								ConfigManager.getInstance().speak("[n2]" + b + ((promptSuffixes[currentSelector] != null)
										? promptSuffixes[currentSelector] : ""));
							}
							CommonUtils.playFeedback(mContext);
							AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);

							// Moving the origin means the next step needs another 80 px from here,
							// not from the down point.
							touchStartY = moveY;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					// 当松开时
					if (actionCount == 1) {
						if (touchPoints.size() == 2) {
							// 总共只有两个点时，且两个点的坐标足够远，则增加一个中心点
							double xDiff = Math.abs(touchPoints.get(0).x - touchPoints.get(1).x);
							if (xDiff > 100) {
								// 根据两个点计算出中心点
								int cx = (touchPoints.get(0).x + touchPoints.get(1).x) / 2;
								int cy = (touchPoints.get(0).y + touchPoints.get(1).y) / 2;
								long t = (touchPoints.get(0).time - touchPoints.get(1).time) / 2;
								touchPoints.add(new TouchPoint(cx, cy, t));
							}
						}
					}

					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					// 判断是否是手势输入
					int gesturnType = CommonUtils.detectGesture(touchPoints, null);

					// The result codes 258 and 257 from detectGesture lead backward and forward.
					// Going back mirrors onBackPressed, but from the first selector it speaks the
					// back string and does not restore the stream volume.
					if (gesturnType == 258) {
						// 回到前面的选择器
						if (currentSelector > 1) {
							// 返回上一个选择器
							currentValues[currentSelector] = currentValues[0];
							--currentSelector;
							currentValues[0] = currentValues[currentSelector];
							minValues[0] = minValues[currentSelector];
							maxValues[0] = maxValues[currentSelector];
							displayText.setText(currentValues[0] + ((promptSuffixes[currentSelector] != null)
									? promptSuffixes[currentSelector] : ""));
							String s = "[n2]" + currentValues[0];
							if (counterPrompts[currentSelector] != null) {
								s = counterPrompts[currentSelector] + s;
							}
							if (promptSuffixes[currentSelector] != null) {
								s += promptSuffixes[currentSelector];
							}
							ConfigManager.getInstance().speak(s);
						} else {
							setResult(RESULT_CANCELED);
							ConfigManager.getInstance()
									.speakBeforeFinish(getString(com.elvator.phoneapp.kc.R.string.back));
							finish();
						}
					} else if (gesturnType == 257) {
						// 前进到下一个选择器
						confirmSelection();
					} else {
						// 其他手势
						if (originalValue != currentValues[0]) {
							// 如果有变化，则播放
							playPreview();
						}
					}

					break;
				}
				}
				return true;
			}
		};
		linearLayout.setOnTouchListener(touchListener);
		// When hover touch is enabled, hover events are converted to touch events and passed to
		// the same listener, and each converted event is recycled afterwards. When it is disabled,
		// hover events are consumed and ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 触控事件按键相关处理
			linearLayout.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View view, MotionEvent e) {
					if (!ConfigManager.getInstance().isHoverTouchEnabled()) {
						return true;
					}
					MotionEvent event = MotionEventUtil.toTouchEvent(e);
					boolean ret = touchListener.onTouch(view, event);
					event.recycle();
					return ret;
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			confirmSelection();
		} else if (keyCode == getUpKeyCode() || keyCode == getDownKeyCode()) {
			int b = (keyCode == getUpKeyCode()) ? -1 : 1;
			final int newValue = nextValueWithLimit ? stepValueLimited(b) : stepValueWrapped(b);
			if ((newValue >= 0) && (newValue != currentValues[0])) {
				currentValues[0] = newValue;
				if (recover && currentValues[0] == 0) {
					displayText.setText(getString(R.string.close));
					ConfigManager.getInstance().speak(getString(com.elvator.phoneapp.kc.R.string.off_select_to_not));
				} else {
					displayText.setText(newValue + ((promptSuffixes[currentSelector] != null)
							? promptSuffixes[currentSelector] : ""));
					ConfigManager.getInstance()
							.speak("[n2]" + newValue + ((promptSuffixes[currentSelector] != null)
									? promptSuffixes[currentSelector] : ""));
				}
				CommonUtils.playFeedback(mContext);
				AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
				playPreview();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops and drops the ringtone so a preview does not keep playing once the activity is no
		// longer visible.
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}

	}

	@Override
	protected void onDestroy() {
		// The TextToSpeech exists only in TTS mode, hence the null check before shutdown.
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}
}
