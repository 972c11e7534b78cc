/*
 * Reads a static list of CommandItem lines aloud, either continuously or one item per key press.
 * The static start method stores the config and items in static fields before launching, and
 * onDestroy clears them. Reading state is held in currentIndex (-1 means idle), continuous and
 * speechId. speakItem speaks the item at currentIndex, and onFinished advances only when the
 * finished token matches speechId, either at once or after the configured interval via handler
 * message 1. Phone calls pause continuous reading and resume it when the call ends.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elvator.common.WeakHandler;
import com.elvator.common.CommandItem;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.OnFinishedListener;
import com.elvator.common2.KeyEventDispatcher;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceHelper;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

@SuppressLint("NewApi")
public class TeleprompterActivity extends CommonListActivity implements
		OnFinishedListener {
	private static final class ReadHandler extends WeakHandler<TeleprompterActivity> {
		public ReadHandler(TeleprompterActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessage(final Message msg,
				final TeleprompterActivity activity) {
			// Every message advances to the next item, the same as a finished utterance without
			// delay.
			activity.speakItem(false);
		}
	}

	/**
	 * Set by start before the activity launches and cleared in onDestroy.
	 */
	private static EditorConfig readingConfig;
	private static List<CommandItem> items;

	private boolean needsRestart = false;
	private ReadHandler handler = new ReadHandler(this);
	private int currentIndex = -1;
	private boolean continuous = false;
	/**
	 * Token returned by the latest speak call. onFinished ignores other tokens, so a cancelled or
	 * superseded utterance does not advance reading.
	 */
	private int speechId = -1;

	/**
	 * Initial focus passed in the intent. onBackPressed compares against it to return a result
	 * only when the selection moved.
	 */
	private int focusIndex = -1;
	
	private final KeyEventDispatcher keyHandler = new KeyEventDispatcher();

	private TelephonyManager telephonyManager = null;

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			// Only continuous reading is paused and resumed; single-item reading is left to end on
			// its own.
			if (!isReading() || !continuous) {
				return;
			}
			// stopReading resets currentIndex and continuous, so both are saved and restored,
			// leaving reading paused rather than idle.
			int index = currentIndex;
			stopReading();
			// 恢复连续播放状态的TTS播放
			continuous = true;
			currentIndex = index;
			switch (state) {
			// Only the idle state restarts reading, from the selected row that speakItem kept on
			// the item being read; ringing or an active call leave it paused.
			case TelephonyManager.CALL_STATE_IDLE:
				startReading(true, false);
				break;
			default:
				break;
			}
		}

	};

	private void showList(final int focusIndex) {
		enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> dataList) {
				dataList.addAll(items);
			}

			@Override
			public String getPromptText() {
				return TeleprompterActivity.this.getString(R.string.injector_interface);
			}

			@Override
			public void onRightFling() {
				startReading(true, true);
			}
		});
		// The selection is applied one second later and only while mCurrentLevel is still 1.
		if (focusIndex != -1) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mCurrentLevel == 1) {
						mListView.setSelectedPosition(focusIndex);
					}
				}
			}, 1000);
		}
	}

	public static void start(Activity activity, EditorConfig config,
			List<CommandItem> items, int focusIndex, int requestCode) {
		readingConfig = config;
		TeleprompterActivity.items = items;
		Intent i = new Intent(activity, TeleprompterActivity.class);
		// With a focus index the caller expects a result, which onBackPressed sets; -1 starts
		// without one.
		if (focusIndex != -1) {
			i.putExtra("focusIndex", focusIndex);
			activity.startActivityForResult(i, requestCode);
		} else {
			activity.startActivity(i);
		}
	}

	private void speakItem(boolean focusOnly) {
		// focusOnly speaks currentIndex as it is. Otherwise continuous mode steps to the next
		// item, while single mode sets -1 so the range check below ends reading.
		if (!focusOnly) {
			if (continuous) {
				currentIndex++;
			} else {
				currentIndex = -1;
			}
		}
		// Any index outside the list returns to idle; with 5 items, stepping past index 4 to 5
		// ends reading.
		if (items == null || currentIndex >= items.size() || currentIndex < 0) {
			currentIndex = -1;
			return;
		}
		mListView.setSelectedPosition(currentIndex, false, !continuous);
		mListView.scrollToItem(currentIndex);
		// Pending delayed steps and current speech are cleared so only one item is spoken at a
		// time.
		handler.removeMessages(1);
		ConfigManager.getInstance().stopSpeaking();
		CommandItem item = items.get(currentIndex);
		// An engine value outside these cases speaks nothing, so no completion callback continues
		// the sequence.
		switch (EditorConfig.voicePreference.getInVoiceEngine()) {
		case ThirdVoice:
			speechId = ConfigManager.getInstance().speakWithThirdTts(
					EditorConfig.voicePreference.getThirdTtsName(), item.cmdStr, 2, this);
			break;
		case FollowDMVoice:
			speechId = ConfigManager.getInstance().speakWithVoice(null, null, item.cmdStr, 2, this);
			break;
		case Off:
			speechId = ConfigManager.getInstance().speakText(0, item.cmdStr, this);
			break;
		case NaverClovaVoice:
			speechId = ConfigManager.getInstance().speakWithPrefix(
					EditorConfig.voicePreference.getNaverClovaTtsPrefix(), item.cmdStr, 2, this);
			break;
		default:
			break;
		}
	}

	private void startReading(boolean continuous, boolean forward) {
		speechId = -1;
		this.continuous = continuous;
		int focus = mListView.getSelectedPosition();
		// Continuous reading starts at the selection itself, while single steps move one item:
		// with focus 3, volume down reads 4 and volume up reads 2. With nothing selected, forward
		// starts at 0, and backward gives -2, which speakItem rejects.
		currentIndex = continuous ? focus : (forward ? 1 : -1) + focus;
		if (forward && focus == -1) {
			currentIndex = 0;
		}
		speakItem(true);
	}

	/**
	 * Items are made unclickable while this activity shows them and made clickable again in
	 * onDestroy.
	 */
	private void setItemsClickable(boolean b) {
		if (items == null) {
			return;
		}
		for (CommandItem c : items) {
			c.setClickable(b);
		}
	}

	private void reloadPrefixes() {
		InVoiceHelper.reloadPrefix(EditorConfig.voicePreference);
		InVoiceHelper.getPrefix();
		InVoiceHelper.getCNPrefix();
		InVoiceHelper.getENPrefix();
	}

	private boolean isReading() {
		return currentIndex != -1;
	}

	private void continueReading() {
		int delay = readingConfig.getReadInterval();
		// The interval applies only between continuous items. In single mode speakItem(false)
		// resets to idle.
		if (continuous && delay > 0) {
			handler.sendEmptyMessageDelayed(1, delay);
		} else {
			speakItem(false);
		}
	}

	/**
	 * Returns true only when reading was active, so a back press first cancels reading instead of
	 * leaving.
	 */
	private boolean stopReading() {
		if (isReading()) {
			currentIndex = -1;
			speechId = -1;
			continuous = false;
			handler.removeMessages(1);
			ConfigManager.getInstance().cancelSpeech(1, 2);
			ConfigManager.getInstance().stopSpeaking();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!stopReading()) {
			int selPos = mListView.getSelectedPosition();
			// The result carries the item's cmdStrId rather than its list position.
			if (selPos != -1 && selPos != focusIndex) {
				ListItem item = mListView.getSelectedListItem();
				if (item != null && item instanceof CommandItem) {
					CommandItem cmd = (CommandItem) item;
					Intent data = new Intent();
					data.putExtra("focusIndex", cmd.cmdStrId);
					setResult(Activity.RESULT_OK, data);
				}
			}
			Fusion.syncForceTTS(getString(R.string.back));
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		reloadPrefixes();

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		keyHandler.setKeyEventListener(new KeyEventDispatcher.KeyEventListener() {
			@Override
			public boolean onKeyTap(int keyCode) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_VOLUME_UP:
					// A tap reads one item: volume down the next, volume up the previous.
					startReading(false, keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
					break;
				}
				return false;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					// A long press on volume down reads continuously from the selection.
					startReading(true, true);
					break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					ConfigManager.getInstance().sendCommand("SWITCH_ONOFF_SCREEN_FREEZE",
							null, null);
					break;
				}
				return false;
			}
		});

		setItemsClickable(false);
		// Read before showList so the initial selection can be applied.
		focusIndex = this.getIntent().getIntExtra("focusIndex", -1);
		showList(focusIndex);

		// Settings open only when idle. needsRestart makes onResume rebuild the config and
		// prefixes on return.
		mListView.setTouchActionListener(-13, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction ta) {
				if (!isReading()) {
					needsRestart = true;
					DMEditorSettings.start(TeleprompterActivity.this, true);
				}
			}
		});
		// Jump between the first and the last item
		mListView.setTouchActionListener(-14, new GestureHost.TouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction ta) {
				if (!isReading()) {
					// From the first item this goes to the last; from any other position it goes
					// to the first.
					mListView.setSelectedPosition(mListView.getSelectedPosition() == 0 ? items.size() - 1 : 0);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The call listener is removed before reading stops, so a late call-state change cannot
		// restart it.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		stopReading();
		setItemsClickable(true);
		// Clearing the statics releases the list and config passed to start.
		items = null;
		readingConfig = null;
	}

	@Override
	public void onFinished(int token, int code) {
		if (token == speechId) {
			continueReading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		default:
			// Every key except back goes to keyHandler and is consumed, so volume keys drive
			// reading instead of the volume.
			keyHandler.onKeyDown(keyCode, event);
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyUp(keyCode, event);
		default:
			keyHandler.onKeyUp(keyCode, event);
			return true;
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRestart) {
			// Settings may have changed while away, so the config and voice prefixes are reloaded
			// once.
			readingConfig = new EditorConfig(this, false);
			reloadPrefixes();
			needsRestart = false;
		}
	}
}
