/*
 * Turns one marked-up text segment into a streaming synthesis request. dmSynthesis strips and
 * parses inline bracket markers into role, speed, volume, pitch, emotion and strength, then calls
 * the stream client. That client's audio goes to a PlaybackSynthesisCallback bound to the playback
 * handler given at construction, with the sample rate fixed at 16000. A pause-only segment blocks
 * on mDone for its timeout instead of synthesizing, and empty text returns 1 without any call.
 * stop disconnects the stream client before the base stop.
 */
package com.elvator.phoneapp.speakmanager;

import android.text.TextUtils;

import app.tts.NaverTtsStream;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.tts.InVoicePreference;
import com.iflytek.tts.TtsService.Tts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaverClovaDmSpeechItem extends ADmSpeechItem{

	private NaverTtsStream naverTts;
	
	/**
	 * Role used when the text carries no six-part marker; the field keeps whatever role the last
	 * parse set.
	 */
	private String role = "ko_jinho";
	
	private int tpitch;
	private int tvolume;
	
	private int ttsSpeed;
	private float dmSpeed;

	/**
	 * Six consecutive markers in fixed order: role text, then speed, volume, pitch, emotion and
	 * strength digits. A partial set isn't recognized.
	 */
	private static final String REGEX_S = "\\[r(.+?)\\]\\[s(\\d+)\\]\\[v(\\d+)\\]\\[t(\\d+)\\]\\[e(\\d+)\\]\\[es(\\d+)\\]";
	private static final Pattern PATTERN_S = Pattern.compile(REGEX_S);
	protected final AudioPlaybackHandler mAudioPlaybackHandler;

	public NaverClovaDmSpeechItem(NaverTtsStream naverTts, int priority, String st, int vt, AudioPlaybackHandler audioTrackHandler) {
		super(priority, st, vt, null);
		sampleRate = 16000;
		mAudioPlaybackHandler = audioTrackHandler;
		this.naverTts = naverTts;
	}

	@Override
	protected AbstractSynthesisCallback createSynthesisCallback(int mRequestPriority) {
		return new PlaybackSynthesisCallback(mAudioPlaybackHandler, this, mRequestPriority);
	}
	
	@Override
	protected int dmSynthesis(AbstractSynthesisCallback cb) {
		if (TextUtils.isEmpty(mContent)) {
			return 1;
		}

		// [n<digits>] and [=<letters><digit>] markers become full-width commas, and trailing
		// commas of either width are then trimmed. For example, "Hi[n1]" becomes "Hi，" and then
		// "Hi".
		mContent = mContent.replaceAll("\\[((n\\d+)|(=[a-z]{2,5}\\d))\\]", "，");
		
		Matcher m = Pattern.compile("^(.*?)[,，]+$").matcher(mContent);
		if (m.matches()) {
			mContent = m.group(1);
		}
		int role_speed = 5;
		int role_vloume = 8;
		int role_pitch = 5;
		int role_emotion = 0;
		int role_strength = 1;
		
		// Values come from the first marker set found, but replaceAll removes every set in the
		// text.
		Matcher S_M = PATTERN_S.matcher(mContent);
		if(S_M.find()) {
			role = S_M.group(1);
			role_speed = Integer.valueOf(S_M.group(2));
			role_vloume = Integer.valueOf(S_M.group(3));
			role_pitch = Integer.valueOf(S_M.group(4));
			role_emotion = Integer.valueOf(S_M.group(5));
			role_strength = Integer.valueOf(S_M.group(6));
			mContent = mContent.replaceAll(REGEX_S, "");
		}
		
		// Text that consisted only of markers stops here with 1.
		if (TextUtils.isEmpty(mContent)) {
			return 1;
		}
		
		Matcher P_M = ASpeechItem.P_PATTERN.matcher(mContent);
		// A segment matching the pause pattern waits on mDone for up to the parsed number of
		// milliseconds and reports 0 without synthesis.
		if(P_M.matches()) {
			long timeOut = Long.valueOf(P_M.group(1));
			mDone.block(timeOut);
			return 0;
		}
		
		// The mapped role must be at least three characters long, since only the part after its
		// first three characters goes to the client.
		role = InVoicePreference.getNaverClovaRole(role, PhoneApp.language);

		// 语速五级处理
		ttsSpeed = 0;
		dmSpeed = 1;
		// Levels are centred on 5. Unless Tts.Dm_c() is true, levels of 5 and up raise dmSpeed by
		// 0.3 per step (7 gives 1.6), and lower levels set a negative ttsSpeed (3 gives -2).
		// Volume and pitch become offsets from 5; for example, the default volume 8 gives 3.
		if (!Tts.Dm_c()) {
			if (role_speed >= 5) {
				dmSpeed += ((role_speed - 5) * 0.3f);
			} else {
				ttsSpeed = role_speed - 5;
			}
		}
		tvolume = (role_vloume - 5);
		tpitch = (role_pitch - 5);
		
		// Catches whitespace-only text, although the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(mContent.trim())) {
			return 1;
		}

		// Korean: read "#" and "0" as words
		if (TextUtils.equals(PhoneApp.language, "ko")) {
			if (TextUtils.equals(mContent, "#")) {
				mContent = "샵";
			} else if (TextUtils.equals(mContent, "0")) {
				mContent = "공";
			}
		}

		naverTts.synthesize(mContent, role.substring(3), ttsSpeed, dmSpeed, tvolume, tpitch, role_emotion, role_strength, cb);
		
		return 0;
	}
	
	/**
	 * 讯飞的声音参数已经加在文本里了. 不需要单独设置.
	 */
	@Override
	protected String initSpeedParams(String params) {
		return params;
	}

	@Override
	public void stop() {
		naverTts.disconnect();
		super.stop();
	}

}
