/*
 * Draws a 3x4 number pad over the lower half of the view and collects up to three digits from
 * touch, touch-exploration hover or hardware keys. Each digit or delete goes through onKeyIndex,
 * which rebuilds the number, looks up its mapped function through GestureMapper and Config, speaks
 * the change and redraws the digits and function name above the pad. Submitting by gesture 257 or
 * releasing DPAD_DOWN hands the number to ShortcutMenuManager.performShortcut. Pad geometry is
 * computed in onDraw and reused by keyIndexAt for hit testing, and a 30-second timer, restarted on
 * input, closes the menu when idle.
 */
package com.elvator.phoneapp.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.gesture.shortcut.GestureMapper;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.MessageHelper;
import com.elvator.common.MotionEventCopier;
import com.elvator.common.TouchPoint;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.EffectPlayer;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STNumListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字手势映射视图
 */
public class ShortcutNumInputView extends View {
	/**
	 * Cancels the menu 30 s after the last restart if the view is still shown; started in the
	 * constructor and restarted by onKeyIndex and by touch and key releases.
	 */
	private CountDownTimer inputTimer = new CountDownTimer(30 * 1000L, 1000L) {

		@Override
		public void onFinish() {
			if (ShortcutNumInputView.this.isShown()) {
				ShortcutMenuManager.getInstance().cancelMenu();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	};

	/**
	 * Thirteen labels by key index: 0 to 8 are digits 1 to 9, 9 is cancel, 10 is digit 0, 11 is
	 * query-or-set-number and 12 is delete; only the first twelve are drawn.
	 */
	private final String[] KEY_MAPS;
	/**
	 * Key size and pad top are set by onDraw and read by keyIndexAt.
	 */
	private float keyWidth;
	private float keyHeight;
	private int keypadTopY, keypadWidth;
	private StringBuffer inputBuffer = new StringBuffer();
	private Paint paint = new Paint();
	/**
	 * keypadTop holds the pad's height (half the view height), not a y position; keypadTopY is
	 * where the pad begins.
	 */
	private int viewWidth, viewHeight, keypadTop, viewWidthInt;
	private Rect bottomRect = null, fullRect = null;
	private float downX, downY, moveX, moveY;
	private long downTime, moveTime;
	private List<TouchPoint> points1 = new ArrayList<TouchPoint>();
	private List<TouchPoint> points2 = new ArrayList<TouchPoint>();
	/**
	 * Set when a release was too short to count, so a down arriving within 50 ms after it is
	 * swallowed.
	 */
	private boolean ignore = false;
	private Context context;
	private final GestureMapper numberStore = new GestureMapper();
	/**
	 * Key under the finger at the last down or move, so moves only announce when a new key is
	 * entered.
	 */
	private int lastKeyIndex;
	/**
	 * Function and data mapped to the current number; null while nothing is entered, and
	 * STFuntions.UNDEFINE suppresses the spoken and drawn name.
	 */
	private STFuntions currentFunction;
	private String currentData;
	private boolean isTapDown;

	// 屏幕键盘区域转换键位。
	private int keyIndexAt(float x, float y) {
		// For example, with keyWidth 300, keyHeight 200 and keypadTopY 800, a touch at (450, 1150)
		// gives column 1, row 1 and index 4, the key "5"; touches at or above the pad top give -1.
		int index = -1;
		if (y > keypadTopY) {
			// 得到列。
			int col = (int) (x / keyWidth);
			// 得到行。
			int row = (int) ((y - keypadTopY) / keyHeight);

			// 根据横向及纵向位置，计算索引。
			index = 3 * row + col;
		}

		return index;
	}

	// 处理输入提交。
	private void submitInput() {
		SpeakServiceForApp.speakNow(" ");

		// When nothing is entered, getInputNum speaks a prompt and -1 is still passed on.
		int num = getInputNum();
		ShortcutMenuManager.getInstance().performShortcut(num);
	}

	public ShortcutNumInputView(Context context) {
		super(context);
		initContext(context);
		KEY_MAPS = new String[]{"1", "2", "3", "4", "5", "6", "7",
				"8", "9", context.getString(R.string.cancel), "0", context.getString(R.string.query_or_set_number),
				context.getString(R.string.delete)};
	}

	public ShortcutNumInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
		KEY_MAPS = new String[]{"1", "2", "3", "4", "5", "6", "7",
				"8", "9", context.getString(R.string.cancel), "0", context.getString(R.string.query_or_set_number),
				context.getString(R.string.delete)};
	}

	private void initContext(Context context) {
		this.context = context;
		inputTimer.start();
	}

	private int resolveHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int height = MeasureSpec.getSize(measureSpec);

		// Only an exact size is honored; AT_MOST and UNSPECIFIED give 0, as in resolveWidth, so
		// the parent must size this view exactly.
		switch (mode) {
			case MeasureSpec.EXACTLY:
				return height;
		}

		return 0;
	}

	private int resolveWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int width = MeasureSpec.getSize(measureSpec);

		switch (mode) {
			case MeasureSpec.EXACTLY:
				return width;
		}

		return 0;
	}

	// 键位变更时，播报键位信息。
	private void announceKey(int keyIndex) {
		// Index -1 or less speaks what has been entered plus the mapped function name if any; 0 to
		// 11 speak the key label; 12 is silent here.
		if (keyIndex <= -1) {
			String keyString;
			if (inputBuffer.length() > 0) {
				keyString = context.getString(R.string.entered)
						+ inputBuffer.toString();
				if (currentFunction != null
						&& currentFunction != STFuntions.UNDEFINE) {
					keyString += ("，" + currentFunction.getName(context,
							currentData));
				}
			} else {
				keyString = context.getString(R.string.nothing_entered);
			}
			MessageHelper.getInstance().speak(keyString);
		} else if (keyIndex <= 11) {
			String keyString = KEY_MAPS[keyIndex];
			if (!TextUtils.isEmpty(keyString)) {
				SpeakServiceForApp.speakNow(keyString);
			}
		}
	}

	private int getInputNum() {
		int num = -1;
		if (TextUtils.isEmpty(inputBuffer)) {
			SpeakServiceForApp.speakNow(context.getString(R.string.you_have_not_entere));
		} else {
			// Leading zeros drop out, so "007" becomes 7.
			num = Integer.valueOf(inputBuffer.toString());
		}
		return num;
	}

	public void onKeyIndex(int keyIndex) {
		// Indexes outside 0 to 12, such as the -1 of a touch above the pad, are ignored.
		if (keyIndex < 0 || keyIndex > 12)
			return;
		StringBuilder keyLog = new StringBuilder();
		String keyString = KEY_MAPS[keyIndex];
		// 取消。
		if (keyString.equalsIgnoreCase(context.getString(R.string.cancel))) {
			// Cancel returns before the redraw and timer restart below.
			ShortcutMenuManager.getInstance().cancelMenu();
			return;
		} else if (keyString.equalsIgnoreCase(context.getString(R.string.delete))) {// 删除。
			// 先从已输入的数字中删除一个数字。
			if (inputBuffer.length() > 0) {
				char c = inputBuffer.charAt(inputBuffer.length() - 1);
				inputBuffer.deleteCharAt(inputBuffer.length() - 1);
				// 播报被删除的数字。
				keyLog.append(keyString).append(c).append(",");

			} else {
				// Deleting from an empty buffer only plays the error effect; the vibration below
				// still runs.
				EffectPlayer.playEffect(context,
						EffectPlayer.EffectType.EFFECT_TYPE_ERROR);
			}
			CommonUtils.vibrate(context);
		} else {

			if (keyString.equalsIgnoreCase(context
					.getString(R.string.query_or_set_number))) {
				// -100 is passed on instead of a number, and nothing is added to the input.
				ShortcutMenuManager.getInstance().performShortcut(-100);
				return;
			}
			// 最多输入三位数字。
			if (inputBuffer.length() >= 3) {
				// A fourth digit is refused with a spoken message, without redraw or timer
				// restart.
				MessageHelper.getInstance().speak(
						context.getString(R.string.the_number_cannot_e));
				return;
			}
			CommonUtils.vibrate(context);
			// 播放输入音效。
			EffectPlayer.playEffect(context,
					EffectPlayer.EffectType.EFFECT_TYPE_INPUT);
			// 将数字加入输入缓冲。
			inputBuffer.append(keyString);
		}
		if (inputBuffer.length() > 0) {
			try {
				// The whole buffer is looked up after every change, so typing "1" then "2"
				// resolves the function for 1 and then for 12.
				int shortcut = Integer.valueOf(inputBuffer.toString());
				String fun = numberStore.universalGestureName(shortcut);
				// The name from universalGestureName serves as the Config key holding the mapping
				// data, null if unset.
				String data = Config.getInstance().GString(fun, null);

				STNumListItem numItem = numberStore.loadNumItem(shortcut, data);
				currentFunction = numItem.getFun();
				currentData = numItem.getData();

				if (currentFunction != STFuntions.UNDEFINE) {
					keyLog.append(currentFunction.getName(context, currentData));
					keyLog.append(context.getString(R.string.swipe_right_to_ex));
				}
			} catch (Exception e) {
				// Any lookup failure alerts the user and closes the menu.
				MessageHelper.getInstance().alert(
						context.getString(R.string.your_input_is_incor));
				ShortcutMenuManager.getInstance().cancelMenu();
				return;
			}
		} else {
			// An empty buffer clears the function, which sends onDraw to its plain-input branch.
			currentFunction = null;
			currentData = null;
		}
		// 提示变更信息。
		if (keyLog.length() > 0) {
			MessageHelper.getInstance().speak(keyLog.toString());
		}
		invalidate();

		inputTimer.cancel();
		inputTimer.start();
	}

	protected void recordDown(MotionEvent event) {
		downX = event.getX(0);
		downY = event.getY(0);
		downTime = event.getEventTime();

		points1.clear();
		points1.add(new TouchPoint((int) downX, (int) downY, downTime));
		points2.clear();
		if (event.getPointerCount() > 1) {
			points2.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), downTime));
		}
	}

	protected void recordMove(MotionEvent event, boolean lastMove) {
		this.moveX = event.getX(0);
		this.moveY = event.getY(0);
		this.moveTime = event.getEventTime();
		if (event.getPointerCount() == 1) {
			points1.add(new TouchPoint((int) this.moveX, (int) this.moveY, this.moveTime));
		} else if (event.getPointerCount() >= 2) {
			points1.add(new TouchPoint((int) this.moveX, (int) this.moveY, this.moveTime));
			points2.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), event.getEventTime()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();

		// 底部区域占比例（横向：完整；纵向：1/2）
		keypadTop = viewHeight / 2;

		viewWidthInt = viewWidth;
		// The pad fills the bottom half: a 1600-pixel-high view gives keypadTop 800, keypadTopY
		// 800 and keyHeight 200; integer division makes a 1000-pixel width give keyWidth 333.
		keypadTopY = viewHeight - keypadTop;

		// 横向键盘宽度。
		keypadWidth = viewWidthInt;

		// 共有3列。
		keyWidth = viewWidthInt / 3;
		// 共有4行。
		keyHeight = keypadTop / 4;

		paint.setColor(Color.BLACK);
		if (fullRect == null) {
			fullRect = new Rect(0, 0, viewWidth, viewHeight);
		}
		canvas.drawRect(fullRect, paint);

		if (bottomRect == null) {
			bottomRect = new Rect(0, keypadTopY, viewWidthInt, keypadTopY
					+ keypadTop);
		}
		canvas.drawRect(bottomRect, paint);

		paint.setColor(0xff3c3c3c);
		paint.setStrokeWidth(1);

		float x;
		float y;

		// 列框范围。
		float l = keypadTopY;
		float r = keypadTopY + keypadTop;

		// 竖向分界线。
		x = 0;
		for (int i = 0; i < 2; i++) {
			x = x + keyWidth;

			canvas.drawLine(x, l, x, r, paint);
		}

		// 行框范围。
		l = 0;
		r = viewWidthInt;
		y = keypadTopY;

		// 横向分界线。
		for (int i = 0; i < 4; i++) {
			canvas.drawLine(l, y, r, y, paint);
			y = y + keyHeight;
		}

		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextAlign(Paint.Align.CENTER);
		String key;

		// Labels use a third of the smaller key side; subtracting half of top plus bottom from the
		// cell's middle centers them vertically.
		int size = (int) (Math.min(keyWidth, keyHeight) / 3);
		paint.setTextSize(size);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float ascent = metrics.top;
		float descent = metrics.bottom;

		y = keypadTopY;
		for (int i = 0; i < 4; i++) {
			y = y + keyHeight;
			x = -keyWidth;
			for (int j = 0; j < 3; j++) {
				x = x + keyWidth;
				key = KEY_MAPS[i * 3 + j];

				float dx;
				float dy;

				dx = keyWidth / 2;
				dy = keyHeight / 2;
				// Key 11 is drawn as two lines, query above set-number, at keyWidth/5, then the
				// label size is restored.
				if ((i * 3 + j) == 11) {
					paint.setTextSize(keyWidth / 5);
					Paint.FontMetrics metrics1 = paint.getFontMetrics();
					float ascent1 = metrics1.top;
					float descent1 = metrics1.bottom;

					for (int k = 0; k < 2; k++) {
						canvas.drawText(
								k == 0 ? context
										.getString(com.elvator.support.R.string.query)
										: context
										.getString(R.string.set_number),
								x + dx,
								y - dy - k * (descent1 + ascent1)
										+ (k - 1)
										* (Math.min(20, (descent1 - ascent1)
										/ 6)), paint);
					}
					paint.setTextSize(size);
				} else {

					canvas.drawText(key, x + dx,
							y - dy - ascent / 2 - descent / 2, paint);
				}
			}
		}

		// 绘制历史记录（输入的信息）。
		paint.setColor(Color.WHITE);
		paint.setTextSize(55);
		key = inputBuffer.toString();
		// Entered digits are drawn just above the pad with the left edge at 10 px, since text is
		// center-aligned; a defined function name goes at three fifths of the pad top.
		if (currentFunction != null) {
			canvas.drawText(key, paint.measureText(key) / 2 + 10, keypadTopY
					- 10, paint);
			if (currentFunction == STFuntions.UNDEFINE) {
				return;
			}
			key = currentFunction.getName(context, currentData);
			// Text size shrinks with name length so the name fits the width: width 900 and 25
			// characters give 880 / 25 = 35.
			int textSize = (keypadWidth - 20) / Math.max(10, key.length());
			paint.setTextSize(textSize);
			x = paint.measureText(key) / 2 + 10;
			y = keypadTopY * 3 / 5;
			canvas.drawText(key, x, y, paint);
		} else {
			canvas.drawText(key, paint.measureText(key) / 2 + 10, keypadTopY
					- 10, paint);
		}
	}

	// 悬停事件：触摸浏览开启时转为触摸事件处理。
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// With touch exploration on, hovers are replayed as touch events so the same key logic
		// runs; otherwise they are consumed.
		if (MessageHelper.getInstance().isTouchExplorationEnabled(context)) {
			MotionEvent touchEvent = MotionEventCopier.obtainTouchEvent(event);
			boolean bRet = onTouchEvent(touchEvent);
			touchEvent.recycle();
			return bRet;
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The timer is held while a key is down and restarted on release.
		inputTimer.cancel();
		int keyIndex = -1;
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				keyIndex = 10;
				break;

			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// KEYCODE_1 to KEYCODE_9 are consecutive, so 1 maps to index 0 and 9 to index 8.
				keyIndex = keyCode - KeyEvent.KEYCODE_1;
				break;
			case KeyEvent.KEYCODE_STAR:
				keyIndex = 11;
				break;
			case KeyEvent.KEYCODE_DEL:

				// Delete does nothing on press; it acts on release as index 12.
				return true;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			return true;
		}
		// A press only announces; ENTER, DPAD_CENTER and unmapped keys give -1, which speaks the
		// entered summary.
		announceKey(keyIndex);

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		inputTimer.start();
		int keyIndex = -1;
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				keyIndex = 10;
				break;

			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				keyIndex = keyCode - KeyEvent.KEYCODE_1;
				break;
			case KeyEvent.KEYCODE_STAR:
				keyIndex = 11;
				break;
			case KeyEvent.KEYCODE_DEL:
				keyIndex = 12;
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			submitInput();
			return true;
		}

		// The release performs the key, and -1 is dropped by onKeyIndex's range check.
		onKeyIndex(keyIndex);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveWidth(widthMeasureSpec),
				resolveHeight(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so secondary-pointer down and up, and cancel, fall to default
		// and return without redraw.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inputTimer.cancel();
				recordDown(event);
				// 紧接在被忽略的短按之后的按下不处理。
				if (ignore && downTime >= moveTime
						&& downTime - moveTime < 50) {
					ignore = false;
					return true;
				}
				ignore = false;
				// Selection happens on release; down only announces the key under the finger, and
				// moves announce each new key entered.
				isTapDown = true;
				lastKeyIndex = keyIndexAt(event.getX(), event.getY());
				announceKey(lastKeyIndex);
				break;
			case MotionEvent.ACTION_MOVE:
				recordMove(event, false);
				// Play the beep and announce the key when pointer enter a new
				// key.
				if (!isTapDown) {
					return true;
				}
				int keyIndex = keyIndexAt(event.getX(), event.getY());
				if (keyIndex == lastKeyIndex) {
					return true;
				}
				lastKeyIndex = keyIndex;
				CommonUtils.vibrate(context);
				AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
				announceKey(keyIndex);
				break;
			case MotionEvent.ACTION_UP:
				recordMove(event, true);

				inputTimer.start();

				// A release under 50 ms with fewer than ten recorded points enters nothing and
				// arms the ignore check for the next down.
				if (points1.size() < 10 && moveTime - downTime < 50) {
					ignore = true;
					return true;
				}

				// Gestures from both pointer paths are checked before the lift position is treated
				// as a key press.
				int gesture = CommonUtils.detectGesture(points1, points2);
				// 手势 258：删除一位。
				if (gesture == 258) {
					SpeakServiceForApp.speakNow(" ");
					onKeyIndex(12);
					return true;
				}

				// 手势 257：提交输入。
				if (gesture == 257) {
					submitInput();
					return true;
				}

				isTapDown = false;
				keyIndex = keyIndexAt(event.getX(), event.getY());
				onKeyIndex(keyIndex);
				break;
			default:
				return true;
		}

		postInvalidate();

		return true;
	}
}
