/*
 * Runs a full-screen picker that lets the user set up to three float values in turn, by key
 * presses or vertical drags, with each change shown, spoken and confirmed by vibration and a sound
 * effect. Slot 0 of the value, bound and prompt arrays is the working copy of the selector at
 * selectorIndex; moving between selectors writes slot 0 back and loads the other slot. Keys and
 * drags both go through step helpers that wrap or clamp at the bounds and round to one decimal.
 * Confirming past the last selector returns the values as SelectResult extras with RESULT_OK,
 * while going back from the first one cancels.
 */
package com.elvator.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.elvator.common.EventConverter;
import com.elvator.common.ModeManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.TouchPoint;
import com.elvator.support.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Configured entirely from launch Intent extras in onCreate; key codes and mContext come from the
 * parent class.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class FloatSelectorWidget extends TouchFormActivity {
	/**
	 * Points of the current touch from down to up, cleared on each ACTION_DOWN and passed to the
	 * gesture detector on ACTION_UP.
	 */
	protected List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
	/**
	 * Index 0 is the active selector's bound; indices 1 to 3 belong to selectors 1 to 3, so
	 * Selectors must not exceed 3.
	 */
	private float[] minValues = new float[4];
	private float[] maxValues = new float[4];
	/**
	 * values[0] is edited live and copied into values[selectorIndex] whenever the selector changes
	 * or the result is built.
	 */
	private float[] values = new float[4];
	private TextView displayText;
	/**
	 * Counter prompts are spoken before a selector's value when it becomes active; suffixes follow
	 * the value both on screen and in speech, and null means none.
	 */
	private String[] counterPrompts = new String[4];
	private String[] promptSuffixes = new String[4];
	/**
	 * selectorIndex runs from 1 to selectorCount.
	 */
	private int selectorCount, selectorIndex;
	private TextToSpeech tts;
	/**
	 * downY is the drag anchor and moves to moveY after each applied step, so every step is
	 * measured from the last change.
	 */
	private int downX, downY, moveX, moveY;
	/**
	 * valueAtDown lets ACTION_UP tell whether a drag changed anything; scale is the amount one
	 * step adds or subtracts.
	 */
	private float valueAtDown, scale;
	/**
	 * True clamps at the bounds, false wraps around them; set from NextValueWithLimit.
	 */
	private boolean limitValues = false;
	/**
	 * Last step count computed by any step helper, overwritten on every call.
	 */
	private int step;

	/**
	 * Commits the working value, then either loads and announces the next selector or, after the
	 * last one, returns all values.
	 */
	private void advanceSelector() {
		if (selectorIndex < selectorCount) { // 还有其它的Selector
			values[selectorIndex] = values[0];
			++selectorIndex;
			values[0] = values[selectorIndex];
			minValues[0] = minValues[selectorIndex];
			maxValues[0] = maxValues[selectorIndex];

			// The announcement is the counter prompt, the value after the [n2] marker, then the
			// suffix: prompt "Floor", value 3.0 and no suffix give "Floor[n2]3.0".
			String cp = "[n2]" + values[0];
			displayText.setText(values[0]
					+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
							: ""));
			if (counterPrompts[selectorIndex] != null) {
				cp = counterPrompts[selectorIndex] + cp;
			}
			if (promptSuffixes[selectorIndex] != null) {
				cp += promptSuffixes[selectorIndex];
			}
			ConfigManager.getInstance().speak(cp);

		} else {
			Intent intent = new Intent();
			CommonUtils.log("UtilBug",
					"currentSelector:" + selectorIndex + ", 0:" + values[0] + ", 1:" + values[1]);

			// selectorIndex equals selectorCount here, so this stores the final working value
			// before the extras are read; SelectResult1 is always set, the others only when that
			// many selectors exist.
			values[selectorIndex] = values[0];
			intent.putExtra("SelectResult1", values[1]);
			if (selectorCount > 1)
				intent.putExtra("SelectResult2", values[2]);
			if (selectorCount > 2)
				intent.putExtra("SelectResult3", values[3]);

			FloatSelectorWidget.this.setResult(RESULT_OK, intent);
			FloatSelectorWidget.this.finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Center or Enter confirms the current selector; the up key lowers the value by one step
		// and the down key raises it.
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			advanceSelector();
		} else if (keyCode == getUpKeyCode() || keyCode == getDownKeyCode()) {
			float value;
			if (keyCode == getUpKeyCode()) {
				if (limitValues) {
					value = clampStepValue(-1);
				} else {
					value = wrapStepValue(-1);
				}
			} else {
				if (limitValues) {
					value = clampStepValue(1);
				} else {
					value = wrapStepValue(1);
				}
			}
			// A result below zero is ignored, which also covers the -1 a helper returns when no
			// step was taken; an unchanged value is skipped so no repeat feedback fires.
			if (value >= 0 && value != values[0]) {
				values[0] = value;
				displayText.setText(value
						+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
								: ""));
				ConfigManager.getInstance().speak(
						"[n2]"
								+ value
								+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
										: ""));
				CommonUtils.vibrate(mContext);
				AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
				// Each key step notifies, whereas the drag path notifies once on release.
				onValueChanged();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Empty hook called after a value change; subclasses in this package can override it.
	 */
	void onValueChanged() {
	}

	/**
	 * Adds amount times scale to the working value and wraps at the bounds: with 0 to 9 and scale
	 * 1, stepping up from 9 gives 0 + (10 - 9) - 1 = 0, and stepping down from 0 gives 9 + (-1 -
	 * 0) + 1 = 9.
	 */
	float wrapStepValue(int amount) {
		float value = -1;
		step = amount;
		if (step != 0) {
			if (step > 0) {
				value = values[0] + step * scale;
				if (value > maxValues[0]) {
					value = minValues[0] + (value - maxValues[0]) - 1F;
					// The wrapped value is then clamped, so a fractional overshoot lands on the
					// opposite bound: scale 0.5 up from 9 gives -0.5, clamped to 0.
					if (value < minValues[0]) {
						value = minValues[0];
					}
					if (value > maxValues[0]) {
						value = maxValues[0];
					}
				}
			} else {
				value = values[0] + step * scale;
				if (value < minValues[0]) {
					value = maxValues[0] + (value - minValues[0]) + 1F;
					if (value < minValues[0]) {
						value = minValues[0];
					}
					if (value > maxValues[0]) {
						value = maxValues[0];
					}
				}
			}
		}
		// Rounds half up to one decimal, so the value shown and spoken has at most one fractional
		// digit; a zero step leaves -1, returned as -1.0.
		BigDecimal b = new BigDecimal(value);
		value = b.setScale(1, RoundingMode.HALF_UP).floatValue();
		return value;
	}

	/**
	 * Same step as wrapStepValue but stops at the bound: with max 9 and scale 2, stepping up from
	 * 8 gives 10, clamped to 9.
	 */
	float clampStepValue(int amount) {
		float value = -1;
		step = amount;
		if (step != 0) {
			if (step > 0) {
				value = values[0] + step * scale;
				if (value > maxValues[0]) {
					value = maxValues[0];
				}
			} else {
				value = values[0] + step * scale;
				if (value < minValues[0]) {
					value = minValues[0];
				}
			}
		}
		BigDecimal b = new BigDecimal(value);
		value = b.setScale(1, RoundingMode.HALF_UP).floatValue();
		return value;
	}

	/**
	 * The step count is the vertical drag since the anchor in 80-pixel units, truncated toward
	 * zero: 170 pixels down gives 2, while 79 pixels up gives 0 and so -1.0. Downward drags raise
	 * the value.
	 */
	float wrapSwipeValue() {
		float value = -1;
		step = (moveY - downY) / 80;
		if (step != 0) {
			if (step > 0) {
				value = values[0] + step * scale;
				if (value > maxValues[0]) {
					value = minValues[0] + (value - maxValues[0]) - 1F;
					if (value < minValues[0]) {
						value = minValues[0];
					}
					if (value > maxValues[0]) {
						value = maxValues[0];
					}
				}
			} else {
				value = values[0] + step * scale;
				if (value < minValues[0]) {
					value = maxValues[0] + (value - minValues[0]) + 1F;
					if (value < minValues[0]) {
						value = minValues[0];
					}
					if (value > maxValues[0]) {
						value = maxValues[0];
					}
				}
			}
		}
		BigDecimal b = new BigDecimal(value);
		value = b.setScale(1, RoundingMode.HALF_UP).floatValue();
		return value;
	}

	/**
	 * Drag counterpart of clampStepValue, using the same 80-pixel step count as wrapSwipeValue.
	 */
	float clampSwipeValue() {
		float value = -1;
		step = (moveY - downY) / 80;
		if (step != 0) {
			if (step > 0) {
				value = values[0] + step * scale;
				if (value > maxValues[0]) {
					value = maxValues[0];
				}
			} else {
				value = values[0] + step * scale;
				if (value < minValues[0]) {
					value = minValues[0];
				}
			}
		}
		BigDecimal b = new BigDecimal(value);
		value = b.setScale(1, RoundingMode.HALF_UP).floatValue();
		return value;
	}

	/**
	 * Returns to the previous selector, saving the working value first and announcing the restored
	 * one; from the first selector it cancels with no extras.
	 */
	@Override
	public void onBackPressed() {
		if (selectorIndex > 1) {
			values[selectorIndex] = values[0];
			--selectorIndex;
			values[0] = values[selectorIndex];
			minValues[0] = minValues[selectorIndex];
			maxValues[0] = maxValues[selectorIndex];
			displayText.setText(values[0]
					+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
							: ""));
			String cp = "[n2]" + values[0];
			if (counterPrompts[selectorIndex] != null) {
				cp = counterPrompts[selectorIndex] + cp;
			}
			if (promptSuffixes[selectorIndex] != null) {
				cp += promptSuffixes[selectorIndex];
			}
			ConfigManager.getInstance().speak(cp);

		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.selectwidget);
		Intent intent = getIntent();
	    limitValues = intent.getBooleanExtra("NextValueWithLimit", false);
		selectorCount = intent.getIntExtra("Selectors", 1);
		selectorIndex = 1;

		// Selector 1 fills both slot 0 and slot 1 so it starts active; its bounds default to 0 and
		// 9 and its value to the lower bound.
		minValues[0] = minValues[1] = intent.getFloatExtra("StartValue1",
				0);
		maxValues[0] = maxValues[1] = intent.getFloatExtra("EndValue1", 9);
		values[0] = values[1] = intent.getFloatExtra("CurrentValue1",
				minValues[0]);
		counterPrompts[0] = counterPrompts[1] = intent
				.getStringExtra("CounterPrompt1");
		promptSuffixes[0] = promptSuffixes[1] = intent
				.getStringExtra("PromptSuffix1");
		// scale defaults to 1.
		scale = intent.getFloatExtra("scale", 1F);
		// The opening announcement is spoken only when the first selector has a counter prompt;
		// the drag hint is added when ReportOperateTipLevel is 2.
		if (counterPrompts[1] != null) {
			StringBuilder content = new StringBuilder();
			content.append(counterPrompts[0]);
			content.append("[n2]");
			content.append(values[0]);
			if (promptSuffixes[0] != null) {
				content.append(promptSuffixes[0]);
			}
			if (ConfigManager.getInstance().getInt("ReportOperateTipLevel", 0) == 2) {
				content.append(",");
				content.append(getString(R.string.drag_up_and_down_wi));
			}
			ConfigManager.getInstance().speakForActivity(this, content.toString());
		}

		// Bounds for selectors 2 and 3 come from int extras, while their current values are float
		// extras defaulting to the lower bound.
		if (selectorCount > 1) {
			minValues[2] = intent.getIntExtra("StartValue2", 0);
			maxValues[2] = intent.getIntExtra("EndValue2", 9);
			values[2] = intent.getFloatExtra("CurrentValue2", minValues[2]);
			counterPrompts[2] = intent.getStringExtra("CounterPrompt2");
			promptSuffixes[2] = intent.getStringExtra("PromptSuffix2");
		}
		if (selectorCount > 2) {
			minValues[3] = intent.getIntExtra("StartValue3", 0);
			maxValues[3] = intent.getIntExtra("EndValue3", 9);
			values[3] = intent.getFloatExtra("CurrentValue3", minValues[3]);
			counterPrompts[3] = intent.getStringExtra("CounterPrompt3");
			promptSuffixes[3] = intent.getStringExtra("PromptSuffix3");
		}

		displayText = (TextView) findViewById(R.id.displayedtext);

		// When local speech is needed, every change to the display text is read aloud, and
		// QUEUE_FLUSH drops any speech still pending so only the latest value is heard.
		if (ModeManager.needsLocalTts()) {
			tts = new TextToSpeech(this, null);
			displayText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = s.toString();

					// 使用TTS实现朗读文本
					tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
				}
			});
		}
		// Set after the watcher is attached, so the starting value also passes through it.
		displayText.setText(values[0]
				+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
				: ""));

		final View templateView = findViewById(R.id.linearlayout);
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String cp;
				int direct;
				switch (event.getAction()) {
				// Starts a new gesture: fresh point list, drag anchor and the value to compare
				// against on release.
				case MotionEvent.ACTION_DOWN:
					touchPoints.clear();
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(),
							event.getEventTime()));
					downX = (int) event.getX();
					downY = (int) event.getY();
					valueAtDown = values[0];
					break;
				case MotionEvent.ACTION_UP:
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(),
							event.getEventTime()));
					direct = CommonUtils.detectGesture(touchPoints, null);
					// 257 moves to the next selector, 258 moves back or cancels
					if (direct == 257) {
						advanceSelector();
					} else if (direct == 258) {
						if (selectorIndex > 1) {
							values[selectorIndex] = values[0];
							--selectorIndex;
							values[0] = values[selectorIndex];
							minValues[0] = minValues[selectorIndex];
							maxValues[0] = maxValues[selectorIndex];
							displayText.setText(values[0]
									+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
									: ""));
							cp = "[n2]" + values[0];
							if (counterPrompts[selectorIndex] != null) {
								cp = counterPrompts[selectorIndex] + cp;
							}
							if (promptSuffixes[selectorIndex] != null) {
								cp += promptSuffixes[selectorIndex];
							}
							ConfigManager.getInstance().speak(cp);
						} else {
							// Cancelling by gesture also speaks the back string immediately before
							// finishing, which onBackPressed does not.
							setResult(RESULT_CANCELED);
							ConfigManager.getInstance().speakImmediately(
									getString(com.elvator.phoneapp.kc.R.string.back));
							finish();
						}
					} else if (valueAtDown != values[0]) {
						FloatSelectorWidget.this.onValueChanged();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(),
							event.getEventTime()));
					moveX = (int) event.getX();
					moveY = (int) event.getY();
					// Both deltas are taken from the down point; only a mostly vertical move
					// changes the value, while other moves just add points for the gesture check
					// on release.
					int deltaX = Math.abs(moveX - downX);
					int deltaY = Math.abs(moveY - downY);
					if (deltaY > deltaX) {
						float value;
						if (limitValues) {
							value = clampSwipeValue();
						} else {
							value = wrapSwipeValue();
						}
						if (value >= 0 && value != values[0]) {
							values[0] = value;
							displayText.setText(value
									+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
									: ""));
							ConfigManager
									.getInstance()
									.speak("[n2]"
											+ value
											+ (promptSuffixes[selectorIndex] != null ? promptSuffixes[selectorIndex]
											: ""));
							CommonUtils.vibrate(mContext);
							AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
							// Re-anchors so the next step needs another 80 pixels from here;
							// pixels past the last whole step are dropped.
							downY = moveY;
						}
					}
					break;
				}
				return true;
			}
		};
		templateView.setOnTouchListener(touchListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			templateView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View view, MotionEvent motionEvent) {
					// With touch exploration on, hover events are turned into touch events,
					// replayed through the same listener and then recycled; otherwise hovers are
					// consumed and ignored.
					if (ConfigManager.getInstance().isTouchExplorationEnabled()) {
						MotionEvent tEvent = EventConverter.hoverToTouch(motionEvent);
						boolean hovered = touchListener.onTouch(view, tEvent);
						tEvent.recycle();

						return hovered;
					} else {
						return true;
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// tts exists only when local speech was set up in onCreate.
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}
}
