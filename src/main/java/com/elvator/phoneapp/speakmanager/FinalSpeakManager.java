/*
 * Routes speech requests to five VoiceManager channels. Each speak method splits the text into
 * segments and wraps each segment in a speech item bound to the chosen channel's playback handler.
 * It then hands the list, with a fresh utterance id, to that channel's speak. Entry 0 carries main
 * speech, entry 1 the independent and named-engine requests, and entry 4 lists from other sources;
 * only entry 0 receives interrupt and suspend calls. When a TextToSpeech engine is supplied, items
 * go to it split by lines; otherwise they go to a pooled stream client per channel, split plainly,
 * with a parameter prefix prepended to every segment. The speak methods that reach a channel
 * return the id, or -1 when the channel refuses the list.
 */
package com.elvator.phoneapp.speakmanager;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.tts.NaverTtsPool;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.PromptSplitter;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.SpeechSegment;
import com.elvator.phoneapp.TtsParamCache;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinalSpeakManager {
	
	/**
	 * Ids wrap modulo this value: after 1023 the next id is (1023+1)%1024 = 0, so ids run 1..1023
	 * then 0. That keeps -1 free as the failure result.
	 */
	private static final int MAX_UTTERANCE_ID = 1024;
	
	/**
	 * Matches a run of one or more bracket marks such as [s5][v8], each a letter from c to z
	 * followed by digits.
	 */
	private static Pattern XUNFEI_MARK_PATTERN  	= Pattern.compile("(\\[[c-z]\\d+\\])+");
	/**
	 * Matches content that starts with an [s][v][t] mark triple followed by text. Because .
	 * excludes line terminators, multi-line content doesn't match and keeps its marks inline.
	 */
	private static Pattern TTS_MARK_PATTERN			= Pattern.compile("^(\\[s\\d+\\]\\[v\\d+\\]\\[t\\d+\\])(.+)$");

	private int mLastUtteranceId = 0;
	
	/**
	 * One VoiceManager per voice type. The int voiceType arguments index this array directly, so
	 * values outside 0 to 4 throw ArrayIndexOutOfBoundsException.
	 */
	private final VoiceManager[] mVoiceEntry = new VoiceManager[5];
	
	public FinalSpeakManager(Context context)
	{
		for(int i=0; i<mVoiceEntry.length; i++)
		{
			// Entry 3 gets the three-argument constructor with 0, entry 0 the stream type from
			// ADmSpeechItem plus an extra flag, and entries 1, 2 and 4 the two-argument
			// constructor.
			if (i == 3) {
				mVoiceEntry[i] = new VoiceManager(context, "VMST" + i, 0);
			} else {
				mVoiceEntry[i] = (i == 0)?
						new VoiceManager(context, "VMST" + i, ADmSpeechItem.getStreamType(), 536870922):
						new VoiceManager(context, "VMST" + i);
			}
		}					
		
		// Only the main entry is told to take audio focus according to configuration.
		mVoiceEntry[0].setAudioFocusByConfig(true);
	}

	/**
	 * An id is consumed before the channel is asked, so a rejected request still advances the
	 * counter.
	 */
	private synchronized int getUtteranceId() {
		mLastUtteranceId = (mLastUtteranceId + 1) % MAX_UTTERANCE_ID;
		return mLastUtteranceId;
	}

	public void interruptSpeaking() {
		mVoiceEntry[0].interruptCurrentSpeak(2);
	}
	
	public boolean isNeedAudioFocus(int voicetype) {
		return mVoiceEntry[voicetype].isNeedAudioFocus();
	}
	
	public boolean isSpeaking(int voicetype) {
		return mVoiceEntry[voicetype].isSpeaking();
	}
	
	public void onDestroy() {
		for(int i=0; i<mVoiceEntry.length; i++) {
			mVoiceEntry[i].onDestroy();
		}
	}

	public synchronized int speakFromOther(List<ASpeechItem> itemlist, ISpeakCallback cb) {
		int utteranceId = getUtteranceId();
		// Priority is fixed at 3 here, whatever the caller's items hold.
		if (mVoiceEntry[4].speak(utteranceId, itemlist, 3, cb)) {
			return utteranceId;
		} else {
			return -1;
		}
	}
	
	public synchronized int speakIndependent(int voiceType,
			InVoicePreference vp, int pitch, String content, int priority,
			ISpeakCallback cb, TextToSpeech ttsFile) {
		List<ASpeechItem> itemlist = new ArrayList<ASpeechItem>();
		int utteranceId = getUtteranceId();
		// With a supplied engine, each line becomes its own item carrying the preference's
		// third-party name and prefix. Otherwise the text is split plainly and sent to the pooled
		// stream client for voiceType with speed -1.
		if (ttsFile != null) {
			String thirdTtsParams = vp.getThirdTtsPrefix();

			List<SpeechSegment> segments = PromptSplitter.splitLines(content);
			for(int j=0; j<segments.size(); j++)
			{
				String speakStr = segments.get(j).text;
				ASpeechItem item = new TTSSpeechItem(ttsFile, vp.getThirdTtsName(), thirdTtsParams + speakStr, priority, mVoiceEntry[voiceType].getAudioPlaybackHandler());
				itemlist.add(item);
			}
		} else {
			String clovaTtsParams = vp.getNaverClovaTtsPrefix();

			List<SpeechSegment> segments = PromptSplitter.splitPlain(content);
			for (SpeechSegment seg : segments) {
				String speakStr = clovaTtsParams + seg.text;
				ASpeechItem item = new NaverClovaDmSpeechItem(NaverTtsPool.getInstance().getClient(voiceType), -1, speakStr, priority, mVoiceEntry[voiceType].getAudioPlaybackHandler());
				itemlist.add(item);
			}
		}

		if (mVoiceEntry[voiceType].speak(utteranceId, itemlist, priority, cb)) {
			return utteranceId;
		} else {
			return -1;
		}
	}

	public synchronized int speakIndependent(InVoicePreference inVoicePreference, int voiceType, final int speed, String text, int priority,
			ISpeakCallback cb) {
		String preFlag = "";
		String postFlag = "";
		List<ASpeechItem> itemlist = new ArrayList<ASpeechItem>();
		int utteranceId = getUtteranceId();

		Matcher mark = XUNFEI_MARK_PATTERN.matcher(text);//开头的连续的[]标记
		// find() takes the first run of marks anywhere in the text and removes only that run. For
		// example, "[s5][v8]Hi" gives preFlag "[s5][v8]" and text "Hi".
		if (mark.find()) {
			preFlag = mark.group();
			postFlag = text.substring(0, mark.start()) + text.substring(mark.end());
			text = postFlag;
		}
		String speedParams;
		// For the stream-engine preference, the preference prefix replaces the extracted marks,
		// which are then dropped. For other engines the marks are re-applied to every segment.
		if (inVoicePreference.getInVoiceEngine() == InVoiceEngine.NaverClovaVoice) {
			speedParams = inVoicePreference.getNaverClovaTtsPrefix();
		} else {
			speedParams = preFlag;
		}
		List<SpeechSegment> segments = PromptSplitter.splitPlain(text);
		for (SpeechSegment seg : segments) {
			String speakStr = speedParams + seg.text;
			ASpeechItem item = new NaverClovaDmSpeechItem(NaverTtsPool.getInstance().getClient(voiceType), speed, speakStr, priority, mVoiceEntry[voiceType].getAudioPlaybackHandler());
			itemlist.add(item);
		}
		
		if (mVoiceEntry[voiceType].speak(utteranceId, itemlist, priority, cb)) {
			return utteranceId;
		} else {
			return -1;
		}
	}

	public synchronized int speakIndependent(String speedParams, String speakParam, String content, int priority, ISpeakCallback cb) {
		return speakIndependent(speedParams, speakParam, content, priority, cb, -1);
	}

	public int speakIndependent(String speedParams, String speakParam, String content, int priority, ISpeakCallback cb, int streamType) {
		synchronized (this) {
			List<ASpeechItem> itemlist = new ArrayList<ASpeechItem>();
			int utteranceId = getUtteranceId();
			
			// Empty params on both sides select the main voice. With no main engine, speedParams
			// is filled from the preference or the cache and the stream path below runs; with one,
			// line items go through that engine on entry 1.
			if (TextUtils.isEmpty(speakParam) && TextUtils.isEmpty(speedParams)) {
				// speak with main voice and speed
				InVoicePreference inVoicePreference = SpeakServiceForApp.mainVoicePreference;
				TextToSpeech ttsFile = SpeakServiceForApp.getMainTts();
				if (ttsFile == null) {
					speedParams = (inVoicePreference.getInVoiceEngine() == InVoiceEngine.NaverClovaVoice) ? inVoicePreference.getNaverClovaTtsPrefix() : TtsParamCache.getParam(0, 0);
				} else {
					String thirdTtsParams = inVoicePreference.getThirdTtsPrefix();
					List<SpeechSegment> segments1 = PromptSplitter.splitLines(content);
					for (int j = 0; j < segments1.size(); j++) {
						String speakStr = segments1.get(j).text;
						ASpeechItem item = new TTSSpeechItem(ttsFile, inVoicePreference.getThirdTtsName(), thirdTtsParams + speakStr, priority, mVoiceEntry[1].getAudioPlaybackHandler());
						itemlist.add(item);
					}
				}
			}

			// Also reached when the main engine yields no segments, in which case speedParams is
			// still empty. With speakParam set, marked segments take speakParam and the rest take
			// speedParams; without it, every segment takes speedParams.
			if (itemlist.isEmpty()) {
				boolean withPrefix = !TextUtils.isEmpty(speakParam);
				List<SpeechSegment> segments = withPrefix ? PromptSplitter.splitWithMarkers(content) : PromptSplitter.splitPlain(content);
				for (SpeechSegment seg : segments) {
					String speakStr = (withPrefix ? (seg.prefixed ? speakParam : speedParams) : speedParams) + seg.text;
					ASpeechItem item = new NaverClovaDmSpeechItem(NaverTtsPool.getInstance().getClient(1), -1, speakStr, priority, mVoiceEntry[1].getAudioPlaybackHandler());
					itemlist.add(item);
				}
			}

			// -1 leaves each item's own stream type untouched.
			if (streamType != -1) {
				for (ASpeechItem item: itemlist) {
					item.setmStreamType(streamType);
				}
			}

			return mVoiceEntry[1].speak(utteranceId, itemlist, priority, cb) ? utteranceId : -1;
		}
	}

	public synchronized int speakIndependentK(String vk, String content, int priority, ISpeakCallback cb) {
		return speakIndependentK(vk, content, priority, cb, -1);
	}

	public synchronized int speakIndependentK(String vk, String content, int priority, ISpeakCallback cb, int streamType) { 
		return -1;
	}

	public synchronized int speakIndependentN(String speedParams, String content, int priority, ISpeakCallback cb) {
		return speakIndependentN(speedParams, content, priority, cb, -1);
	}

	public int speakIndependentN(String speedParams, String content, int priority, ISpeakCallback cb, int streamType) {
		synchronized (this) {
			List<ASpeechItem> itemlist = new ArrayList<ASpeechItem>();
			// Splits by lines and prepends speedParams to every line, always through the stream
			// client and entry 1. The id is taken only after the items are built.
			List<SpeechSegment> segments = PromptSplitter.splitLines(content);
			for (int j = 0; j < segments.size(); j++) {
				String speakStr = segments.get(j).text;
				ASpeechItem item = new NaverClovaDmSpeechItem(NaverTtsPool.getInstance().getClient(1), -1, speedParams + speakStr, priority, mVoiceEntry[1].getAudioPlaybackHandler());
				itemlist.add(item);
			}

			if (streamType != -1) {
				for (ASpeechItem item: itemlist) {
					item.setmStreamType(streamType);
				}
			}

			int utteranceId = getUtteranceId();

			return mVoiceEntry[1].speak(utteranceId, itemlist, priority, cb) ? utteranceId : -1;
		}
	}

    public synchronized int speakMain(int speed, InVoicePreference inVoicePreference, String text, int priority, ISpeakCallback cb, TextToSpeech ttsFile)
	{
		int utteranceId = getUtteranceId();
		List<ASpeechItem> itemlist = new ArrayList<ASpeechItem>();
		// Same split as the voice-type speakIndependent, fixed to entry 0 and client 0, except
		// that speed reaches the stream items.
		if (ttsFile != null) {
			String thirdTtsParams = inVoicePreference.getThirdTtsPrefix();
			List<SpeechSegment> segments = PromptSplitter.splitLines(text);
			for (int j = 0; j < segments.size(); j++) {
				String speakStr = segments.get(j).text;
				ASpeechItem item = new TTSSpeechItem(ttsFile, inVoicePreference.getThirdTtsName(), thirdTtsParams + speakStr, priority, mVoiceEntry[0].getAudioPlaybackHandler());
				itemlist.add(item);
			}
		} else {
			String clovaTtsParams = inVoicePreference.getNaverClovaTtsPrefix();
			List<SpeechSegment> segments = PromptSplitter.splitPlain(text);
			for (SpeechSegment seg : segments) {
				String speakStr = clovaTtsParams + seg.text;
				ASpeechItem item = new NaverClovaDmSpeechItem(NaverTtsPool.getInstance().getClient(0), speed, speakStr, priority, mVoiceEntry[0].getAudioPlaybackHandler());
				itemlist.add(item);
			}
		}

		if (mVoiceEntry[0].speak(utteranceId, itemlist, priority, cb)) {
			return utteranceId;
		} else {
			return -1;
		}
	}

	public synchronized int speakMain(int speed, String text, int priority, ISpeakCallback cb, TextToSpeech ttsFile) {
		// Reads the shared main preference at call time.
		return speakMain(speed, SpeakServiceForApp.mainVoicePreference, text, priority, cb, ttsFile);
	}

	public synchronized int speakWithThirdTts(String ttsName, String content, final int priority, ISpeakCallback cb) {
		return speakWithThirdTts(ttsName, content, priority, cb, -1);
	}

	public int speakWithThirdTts(String ttsName, String content, final int priority, ISpeakCallback cb, int streamType) {
		synchronized (this) {
			TextToSpeech ttsEngine = SpeakServiceForApp.ttsManager.getTTS(ttsName);
			// An unknown engine name returns -1 before an utterance id is consumed.
			if (ttsEngine == null) {
				return -1;
			}

			List<ASpeechItem> itemlist = new ArrayList<ASpeechItem>();
			int utteranceId = getUtteranceId();

			String marks = "";
			Matcher marksMatcher = TTS_MARK_PATTERN.matcher(content);
			// For example, "[s5][v5][t5]Hello" yields marks "[s5][v5][t5]" and content "Hello",
			// and the marks are then prefixed to every line.
			if (marksMatcher.matches()) {
				marks = marksMatcher.group(1);
				content = marksMatcher.group(2);
			}

			List<SpeechSegment> segments = PromptSplitter.splitLines(content);
			for(int j=0; j<segments.size(); j++)
			{
				String speakStr = segments.get(j).text;
				ASpeechItem item = new TTSSpeechItem(ttsEngine, ttsName, marks + speakStr, priority, mVoiceEntry[1].getAudioPlaybackHandler());
				item.setmStreamType(streamType);
				itemlist.add(item);
			}
			
			return mVoiceEntry[1].speak(utteranceId, itemlist, priority, cb) ? utteranceId : -1;
		}
    }
	
	public synchronized boolean stop(int voicetype, int bool)
	{
		boolean sta = mVoiceEntry[voicetype].stop(bool, 2);
		return sta;
	}

	public synchronized void stopAll(int bool)
	{
		for(int i=0; i<mVoiceEntry.length; i++)
		{
			mVoiceEntry[i].stop(2, bool);
		}
	}

	public void suspendContinuousSpeaking() {
		mVoiceEntry[0].suspendContinuousSpeaking();
	}
	
}
