package com.elvator.phoneapp.speakmanager;

import com.elvator.support.tts.InVoicePreference;
import com.iflytek.aikit.tts.IflytekTts;

public class IflytekTTSSpeechItem extends ASpeechItem {
    private final String role;
    private int ttsSpeed;
    private float dmSpeed;
    private int tvolume;
    private int tpitch;
	/**
	 * Levels are read once here, so a preference change needs a new item. Speed 4 gives 50 and
	 * 1.0, speed 25 gives a factor of 7.3, and speed 1 gives 12. No Tts.Dm_c() check applies here.
	 */
	public IflytekTTSSpeechItem(String content, InVoicePreference preference) {
		super(-1, content, 2, null, 1);
		role = preference.getIflytekRole();
		ttsSpeed = 50;
		dmSpeed = 1.0f;
		int pron = preference.getIflytekSpeed();
		if (pron >= 4) {
			dmSpeed = dmSpeed + (pron - 4) * 0.3f;
		} else {
			ttsSpeed = (int) (pron * 50.0f / 4);
		}
		int volume = preference.getIflytekVolume();
		int pitch = preference.getIflytekPitch();
		tvolume = volume * 10;
		tpitch = pitch * 10;
		mContent = content;
	}

    /**
     * Speaks the given text, not mContent, since playImpl does nothing.
     */
    public void bdSynthesis(String content, AbstractSynthesisCallback callback) {
        IflytekTts.getInstance().startSynthesis(content, role, ttsSpeed, dmSpeed, tvolume, tpitch, callback);
    }

	@Override
	protected int playImpl() {
		return 0;
	}

	@Override
	protected void continuousImpl() {

	}

	@Override
	protected void stopImpl() {

	}

	@Override
	protected void suspendImpl() {

	}
}
