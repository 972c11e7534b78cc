/*
 * Keeps one process-wide focus holder built on the application context. requestFocus asks the
 * AudioManager only when the flag says focus is not held, and abandonFocus gives focus up only
 * when it is. The listener clears the flag on a permanent loss. All three read or write mHasFocus
 * under the instance lock.
 */
package com.elvator.phoneapp.speakmanager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.elvator.phoneapp.PhoneApp;

/**
 * Holds transient audio focus while speech plays, so other players duck. Requests and abandons
 * may come from several voice threads; the helper only tracks whether focus is held.
 */
class AudioFocusHelper {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AudioFocusHelper sInstance;

	private final AudioManager mAudioManager;
	private final AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Transient losses leave mHasFocus true, so a later requestFocus returns true without
			// making a new request.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				synchronized (AudioFocusHelper.this) {
					mHasFocus = false;
				}
			}
		}
	};
	private AudioFocusRequest mFocusRequest;
	/**
	 * Guarded by the instance lock; the listener takes the same lock.
	 */
	private boolean mHasFocus = false;

	private AudioFocusHelper(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized AudioFocusHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AudioFocusHelper(PhoneApp.getAppContext());
		}
		return sInstance;
	}

	@SuppressWarnings("deprecation")
	public synchronized boolean requestFocus() {
		if (mAudioManager == null) {
			return false;
		}
		// Once focus is held, repeated requests return at once without calling the AudioManager.
		if (mHasFocus) {
			return true;
		}
		int result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Built once and reused, because abandonAudioFocusRequest must be given the same
			// request object that was granted.
			if (mFocusRequest == null) {
				mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
						.setAudioAttributes(new AudioAttributes.Builder()
								.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
								.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
								.build())
						.setOnAudioFocusChangeListener(mListener)
						.build();
			}
			result = mAudioManager.requestAudioFocus(mFocusRequest);
		} else {
			// Before API 26 the request is tied to the music stream, and the same listener object
			// identifies it when focus is abandoned.
			result = mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		}
		// Any result other than granted, such as a failed request, leaves the flag false.
		mHasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		return mHasFocus;
	}

	@SuppressWarnings("deprecation")
	public synchronized void abandonFocus() {
		// An abandon without focus held does nothing, so extra calls have no effect.
		if (mAudioManager == null || !mHasFocus) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mFocusRequest != null) {
			mAudioManager.abandonAudioFocusRequest(mFocusRequest);
		} else {
			mAudioManager.abandonAudioFocus(mListener);
		}
		mHasFocus = false;
	}
}
