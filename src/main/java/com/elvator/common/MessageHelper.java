package com.elvator.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.SpeakServiceForApp;

/**
 * Speech and follow-up tasks on the speak service's side: it speaks through SpeakServiceForApp
 * directly, in the service's own process, and runs a task once the speech has ended.
 */
public class MessageHelper {

	private static final int MODE_QUEUE = 1;
	private static final int MODE_FLUSH = 2;
	private static final long RUN_DELAY = 500;

	private static MessageHelper instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MessageHelper() {
	}

	public static synchronized MessageHelper getInstance() {
		if (instance == null) {
			instance = new MessageHelper();
		}
		return instance;
	}

	/**
	 * Speaks text after what is being spoken.
	 */
	public void speak(String text) {
		SpeakServiceForApp.speakWithVoice(0, text, MODE_QUEUE, null);
	}

	/**
	 * Speaks text at once, cutting off what is being spoken.
	 */
	public void speakNow(String text) {
		SpeakServiceForApp.speakNow(text);
	}

	/**
	 * Plays the error sound and speaks text to the end.
	 */
	public void alert(String text) {
		AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_ERROR);
		SpeakServiceForApp.speakNowToEnd(text);
	}

	/**
	 * Speaks text on channel type (0 is the main voice) and tells listener when it ends.
	 */
	public int speakWithCallback(int type, String text, final OnFinishedListener listener) {
		ISpeakCallback callback = null;
		if (listener != null) {
			callback = new ISpeakCallback.SpeakCallbackStub() {
				@Override
				public void onFinished(int utterId, int result) {
					listener.onFinished(utterId, result);
				}
			};
		}
		return SpeakServiceForApp.speakWithVoice(type, text, MODE_FLUSH, callback);
	}

	/**
	 * Has the speak service carry out action event (see ConfigManager.request); callback is told
	 * the result. Returns -1 when the action could not be started.
	 */
	public int execute(int event, CommandCallback callback) {
		return ConfigManager.getInstance().request(event, callback);
	}

	public boolean isTouchExplorationEnabled(Context context) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	/**
	 * Speaks text, then runs task on the main thread.
	 */
	public void runOnMain(String text, final Runnable task) {
		speakThen(text, new Runnable() {
			@Override
			public void run() {
				mainHandler.post(task);
			}
		});
	}

	/**
	 * Speaks text, then runs task on a thread of its own.
	 */
	public void runInBackground(String text, final Runnable task) {
		speakThen(text, new Runnable() {
			@Override
			public void run() {
				new Thread(task).start();
			}
		});
	}

	/**
	 * Speaks text, then runs task on the main thread a moment later.
	 */
	public void runDelayed(String text, final Runnable task) {
		speakThen(text, new Runnable() {
			@Override
			public void run() {
				mainHandler.postDelayed(task, RUN_DELAY);
			}
		});
	}

	/**
	 * Drops the tasks still waiting to run on the main thread.
	 */
	public void clear() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	private void speakThen(String text, final Runnable next) {
		int id = SpeakServiceForApp.speakWithVoice(0, text, MODE_QUEUE, new ISpeakCallback.SpeakCallbackStub() {
			@Override
			public void onFinished(int utterId, int result) {
				next.run();
			}
		});
		if (id == -1) {
			// Nothing was spoken (speech off or not ready): the task runs at once.
			next.run();
		}
	}
}
