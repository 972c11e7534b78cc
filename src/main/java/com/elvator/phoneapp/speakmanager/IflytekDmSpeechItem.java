package com.elvator.phoneapp.speakmanager;

import android.text.TextUtils;

import com.elvator.phoneapp.PhoneApp;
import com.iflytek.aikit.tts.IflytekTts;
import com.iflytek.tts.TtsService.Tts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Speaks content that may carry a "[r..][s..][v..][t..]" prefix, converting its levels to engine
 * values before synthesis.
 */
public class IflytekDmSpeechItem extends ADmSpeechItem {
	private String role = "kim";
	private int ttsSpeed;
	private float dmSpeed;
	private int tvolume;
	private int tpitch;
	private static final String REGEX_S = "\\[r(.+?)\\]\\[s(\\d+)\\]\\[v(\\d+)\\]\\[t(\\d+)\\]";
	private static final Pattern PATTERN_S = Pattern.compile(REGEX_S);
	
	protected final AudioPlaybackHandler mAudioPlaybackHandler;

	public IflytekDmSpeechItem(int stringResId, String content, int type,
			AudioPlaybackHandler handler) {
		super(stringResId, content, type, null);
		sampleRate = 16000;
		mAudioPlaybackHandler = handler;
	}

	@Override
	protected String initSpeedParams(String content) {
		return content;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	protected AbstractSynthesisCallback createSynthesisCallback(int sampleRate) {
		return new PlaybackSynthesisCallback(mAudioPlaybackHandler, this, sampleRate);
	}


	@Override
	protected int dmSynthesis(AbstractSynthesisCallback synthesisCallback) {
		if (TextUtils.isEmpty(mContent)) {
			return 1;
		}
		// Tags such as "[=abc1]" (two to five lowercase letters, then one digit) become commas,
		// and a trailing run of commas is dropped. Because "." stops at line breaks, text
		// containing a newline keeps its trailing commas.
		mContent = mContent.replaceAll("\\[(=[a-z]{2,5}\\d)\\]", ",");
		Matcher matcher = Pattern.compile("^(.*?)[,，]+$").matcher(mContent);
		if (matcher.matches()) {
			mContent = matcher.group(1);
		}
		
		int s = 4;
		int v = 8;
		int t = 5;
		Matcher matcherS = PATTERN_S.matcher(mContent);
		// Only the first prefix, e.g. "[rkim][s6][v8][t5]", sets the role and levels, but every
		// prefix is removed. With no prefix, role keeps its last value. A digit run beyond int
		// range throws NumberFormatException.
		if (matcherS.find()) {
			role = matcherS.group(1);
			s = Integer.valueOf(matcherS.group(2));
			v = Integer.valueOf(matcherS.group(3));
			t = Integer.valueOf(matcherS.group(4));
			mContent = mContent.replaceAll(REGEX_S, "");
		}
		
		// Content that held only tags, commas or a prefix returns 1 without synthesizing.
		if (TextUtils.isEmpty(mContent)) {
			return 1;
		}
		//修改TTS选择通道
        if(PhoneApp.f){
        	role = "xiaoyan";
        }
		ttsSpeed = 50;
		dmSpeed = 1.0f;
		// Levels of 4 and up add 0.3 each to the speed factor, and lower levels scale the base 50.
		// For example, s=6 gives 1.6 and s=2 gives 25. When Tts.Dm_c() is true, 50 and 1.0 stay.
		if(!Tts.Dm_c()) {
			if (s >= 4) {
				dmSpeed = dmSpeed + (s - 4) * 0.3f;
			} else {
				ttsSpeed = (int) (s * 50.0f / 4);
			}
		}
		// Levels are scaled by ten, so the defaults give volume 80 and pitch 50.
		tvolume = v * 10;
		tpitch = t * 10;
		if(TextUtils.equals(mContent, "#")) {
			mContent = "샵";
		} else if (TextUtils.equals(mContent, "0")) {
			mContent = "공";
		}
		IflytekTts.getInstance().startSynthesis(mContent, role, ttsSpeed, dmSpeed, tvolume, tpitch, synthesisCallback);
		return 0;
	}
}
