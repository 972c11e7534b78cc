package com.elvator.phoneapp.speakmanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elvator.phoneapp.ISpeakItemDataCallback;
import com.iflytek.aikit.tts.IflytekTts;
import com.iflytek.tts.TtsService.Tts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Synthesizes text and hands the audio chunks to mDataCallback instead of playing them. The work
 * happens in playImpl.
 */
public class IflytekFromOtherItem extends ADmSpeechItem {
	protected final ISpeakItemDataCallback mDataCallback;
	private final boolean useChineseRole;
	private String role = "kim";
	private int ttsSpeed;
	private float dmSpeed;
	private int tvolume;
	private int tpitch;
	private static final String REGEX_S = "\\[r(.+?)\\]\\[s(\\d+)\\]\\[v(\\d+)\\]\\[t(\\d+)\\]";
	private static final Pattern PATTERN_S = Pattern.compile(REGEX_S);
	private static PlayHandler sPlayHandler;

	static {
		HandlerThread handlerThread = new HandlerThread("SyncThread");
		handlerThread.start();
		sPlayHandler = new PlayHandler(handlerThread.getLooper());
	}

	public IflytekFromOtherItem(int stringResId, String content, ISpeakItemDataCallback callback, boolean chineseRole) {
		super(stringResId, content, 3, null);
		mDataCallback = callback;
		useChineseRole = chineseRole;
	}

	@Override
	protected int playImpl() {
		if (TextUtils.isEmpty(mContent)) {
			return 1;
		}
		// This is the same cleanup as the local speech item, except that tags become fullwidth
		// commas.
		mContent = mContent.replaceAll("\\[(=[a-z]{2,5}\\d)\\]", "，");
		Matcher matcher = Pattern.compile("^(.*?)[,，]+$").matcher(mContent);
		if (matcher.matches()) {
			mContent = matcher.group(1);
		}

		int s = 4;
		int v = 8;
		int t = 5;
		Matcher matcherS = PATTERN_S.matcher(mContent);
		if (matcherS.find()) {
			role = matcherS.group(1);
			s = Integer.valueOf(matcherS.group(2));
			v = Integer.valueOf(matcherS.group(3));
			t = Integer.valueOf(matcherS.group(4));
			mContent = mContent.replaceAll(REGEX_S, "");
		}
		
		if (TextUtils.isEmpty(mContent)) {
			return 1;
		}
		// This flag overrides any role named in the prefix.
		if (useChineseRole) {
			role = "xiaoyan";
		}
		ttsSpeed = 50;
		dmSpeed = 1.0f;
		if(!Tts.Dm_c()){
			if (s >= 4) {
				dmSpeed = dmSpeed + (s - 4) * 0.3f;
			} else {
				ttsSpeed = (int) (s * 50.0f / 4);
			}
		}
		tvolume = v * 10;
		tpitch = t * 10;
		AbstractSynthesisCallback synthesisCallback;
		// The stopped check and the callback assignment share the item's lock, so a stop seen here
		// returns -1 before synthesis starts.
		synchronized (this) {
			if (isStopped()) {
				return -1;
			}
			mSynthesisCallback = new SynthesisOnlyCallback();
			mSynthesisCallback.setForOther(true);
			synthesisCallback = mSynthesisCallback;
		}
		IflytekTts.getInstance().startSynthesis(mContent, role, ttsSpeed, dmSpeed, tvolume, tpitch, synthesisCallback);
		// These run as soon as startSynthesis returns, while chunks may still be waiting on the
		// handler thread.
		synthesisCallback.done();
		afterPlayFinished();
		return 0;
	}

	class SynthesisOnlyCallback extends AbstractSynthesisCallback {
		private final Object mStateLock = new Object();
		@Override
		public int start(int sampleRateInHz, int audioFormat, int channelCount, float speed, int bufferSizeInBytes) {
			return 0;
		}
		@Override
		public int audioAvailable(byte[] buffer, int offset, int length) {
			// Copy the data so the queued chunk does not depend on the caller's buffer after this
			// returns.
			byte[] copiedArray = new byte[length];
			System.arraycopy(buffer, offset, copiedArray, 0, length);
			sPlayHandler.enqueueAudioData(mDataCallback, copiedArray, 0, length);
			return 0;
		}

		@Override
		public void error() {
			stop();
		}

		@Override
		public int done() {
			return 0;
		}

		@Override
		void stop() {
			synchronized (mStateLock) {
				if (mStopped) {
					return;
				}
				mStopped = true;
			}
		}

		@Override
		void suspend() {

		}

		@Override
		void continuous() {

		}

		@Override
		public int getMaxBufferSize() {
			return 0;
		}

		@Override
		boolean isDone() {
			return false;
		}
	}

	static class PlayHandler extends Handler {

		public PlayHandler(Looper looper) {
			super(looper);
		}

		public boolean enqueueAudioData(final ISpeakItemDataCallback dataCallback, final byte[] data, final int offset, final int length) {
			return sendMessage(Message.obtain(this, () -> {
				try {
					dataCallback.audioAvailable(data, offset, length);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}));
		}
	}

	@Override
	protected String initSpeedParams(String text) {
		return text;
	}

	@Override
	protected AbstractSynthesisCallback createSynthesisCallback(int sampleRate) {
		return new SynthesisOnlyCallback();
	}

	/**
	 * Synthesis is done in playImpl, so this path reports success without doing any work.
	 */
	@Override
	protected int dmSynthesis(AbstractSynthesisCallback synthesisCallback) {
		return 0;
	}
}
