/*
 * Speaks one text item through an Android TextToSpeech engine, either with speak directly or by
 * synthesizing to a cache file while the engine's audio callbacks feed a
 * PlaybackSynthesisCallback. Each instance registers itself in the static sParams map under its
 * numeric utterance id, so the static listener callbacks can route begin, audio, done and error
 * events back to it. playImpl strips inline [s][v][t], [r], [p], [=..] and [n] tags into rate,
 * volume, pitch, voice choice and pauses, then waits on mDone in polling loops until synthesis
 * ends, stops or stalls. It then drains the playback queue and removes the map entry and cache
 * file, while stopImpl and the callbacks open mDone to release those waits.
 */
package com.elvator.phoneapp.speakmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.speakmanager.numberformatter.KoreanTtsFormatter;
import com.iflytek.tts.TtsService.Tts;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class TTSSpeechItem extends ADmSpeechItem {
    /**
     * Bounds for mTtsSpeed, in hundredths of the engine's normal rate: speed tags 0 to 25 map to
     * 10 up to 572, and anything above 25 pins the rate at 600.
     */
    private static final int MIN_TTS_SPEED = 10, MAX_TTS_SPEED = 600;
    /**
     * Pitch bounds in hundredths: tags 0 to 4 give 25 to 85, tag 5 gives 100 and tag 10 gives 400.
     */
    private static final int MIN_TTS_PITCH = 25, MAX_TTS_PITCH = 400;
    /**
     * Utterance ids cycle through 0 to 511, so the id, the map key and the cache file name repeat
     * every 512 items.
     */
    private static final int MAX_COUNTER_NUMBER = 512;
    /**
     * Keyed by the string form of each item's id; the static callbacks find items here, and clean
     * removes them.
     */
    private static final HashMap<String, TTSSpeechItem> sParams = new HashMap<String, TTSSpeechItem>();
    /**
     * One listener per engine package, created on first use and reused for later items on that
     * engine.
     */
    private static final HashMap<String, UtteranceProgressListener> utteranceProgressListeners = new HashMap<>();
    private static int sCounter = 0;
    private static AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
            .build();
    /**
     * Captures the three numbers of a speed, volume and pitch tag such as [s4][v8][t5].
     */
    private static final Pattern PATTERN_S = Pattern.compile("\\[s(\\d+)\\]\\[v(\\d+)\\]\\[t(\\d+)\\]");
    /**
     * Captures a voice name of letters and hyphens from an [r...] tag.
     */
    private static final Pattern PATTERN_R = Pattern.compile("\\[r([a-zA-Z\\-]+?)\\]");
    private final TextToSpeech sTts;
    private final String engine;
    protected final AudioPlaybackHandler mAudioPlaybackHandler;
    public final int mUtteranceId;
    private final File file;
    /**
     * Set by onUtteranceDone once the last outstanding synthesis request finishes; playImpl polls
     * it.
     */
    private boolean synthesizeToFileDone = false;
    /**
     * Set when the engine reports onBeginSynthesis; stopImpl then leaves mDone closed.
     */
    private boolean synthesizeToFileStart = false;
    /**
     * Counts the extra synthesis requests issued for split pieces, so completion waits for the
     * last one.
     */
    private final AtomicInteger pendingPieces = new AtomicInteger(0);
    /**
     * Total bytes forwarded to Tts.Dmsns; playImpl watches it to detect stalled synthesis.
     */
    private long audioDataCount = 0;
    /**
     * True when the engine package is the kc one; its audio is then read from the cache file after
     * synthesis instead of being forwarded per chunk.
     */
    private boolean isDMphoneApp = false;
    private boolean useDmTtsSpeadUp = true;
    /**
     * Defaults used until onBeginSynthesis reports the engine's actual format.
     */
    private int sampleRateInHz = 16000;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int channelCount = 1;
    private float volume = 1.0f;
    /**
     * Fallback listener installed when the engine package could not be read; errors are handled
     * exactly like completion.
     */
    private static final UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
            TTSSpeechItem.onUtteranceBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
        }

        @Override
        public void onError(String utteranceId) {
            TTSSpeechItem.onUtteranceDone(utteranceId);
        }

        @Override
        public void onAudioAvailable(String utteranceId, byte[] audio) {
            TTSSpeechItem.onUtteranceAudioAvailable(utteranceId, audio);
        }

        @Override
        public void onDone(String utteranceId) {
            TTSSpeechItem.onUtteranceDone(utteranceId);
        }
    };

    public TTSSpeechItem(TextToSpeech tts, String engine, String utterance, int streamType, AudioPlaybackHandler audioPlaybackHandler) {
        // Claims the next id and registers the item before anything is spoken, so callbacks can
        // find it; for example id 7 uses 7.wav in the app cache directory.
        super(-1, utterance, streamType, null);
        sTts = tts;
        this.engine = engine;
        mAudioPlaybackHandler = audioPlaybackHandler;
        mUtteranceId = sCounter;
        sParams.put(String.valueOf(mUtteranceId), this);
        sCounter = (sCounter + 1) % MAX_COUNTER_NUMBER;
        Context context = PhoneApp.getAppContext();
        file = new File(context.getCacheDir(), mUtteranceId + ".wav");
    }

    private static TTSSpeechItem clean(String utteranceId) {
        synchronized (sParams) {
            return sParams.remove(utteranceId);
        }
    }

    private static TTSSpeechItem getInstance(String utteranceId) {
        synchronized (sParams) {
            return sParams.get(utteranceId);
        }
    }

    /**
     * 音频输出传递到发音机
     *
     * @param utteranceId
     * @param audio
     */
    private static void onUtteranceAudioAvailable(String utteranceId, byte[] audio) {
        TTSSpeechItem objectParams = getInstance(utteranceId);
        if (objectParams != null) {
            objectParams.onUtteranceAudioAvailable(audio);
        }
    }

    /**
     * Handles one audio chunk: the playback callback is created on the first chunk and started
     * with the format fields as they stand at that moment, so onBeginSynthesis must already have
     * updated them for a non-default format.
     */
    private void onUtteranceAudioAvailable(byte[] audio) {
        if (this.mStopped) {
            return;
        }

        if (!useDmTtsSpeadUp) {
            return;
        }

        if (this.mSynthesisCallback == null) {
            // 创建合成回调，并传入队列类型
            synchronized (this) {
                this.mSynthesisCallback = createSynthesisCallback(this.mQueueType);
            }
            // 以当前音频参数启动回调
            this.mSynthesisCallback.start(this.sampleRateInHz, this.audioFormat, this.channelCount, this.volume, this.mStreamType);
        }

        // Chunks from the kc engine are not forwarded here; dmSynthesis reads its file once
        // synthesis ends.
        if (!isDMphoneApp) {
            // 音频流写入发音机
            audioDataCount += audio.length;
            Tts.Dmsns(this.mSynthesisCallback, audio, audio.length, mSpeed, this.sampleRateInHz, this.audioFormat, this.channelCount);
        }
    }

    private static void onUtteranceBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
        TTSSpeechItem objectParams = getInstance(utteranceId);
        if (objectParams != null) {
            objectParams.setAudiaParams(sampleRateInHz, audioFormat, channelCount);
        }
    }

    /**
     * In the file path, completion is declared only when no split pieces are pending or the count
     * drops to zero: pieces a, b and c raise it to 3, and successive onDone calls leave 2, 1, then
     * 0, which sets the flag. In the speak path the entry is removed and mDone opened, ending the
     * wait in playImpl.
     */
    private static void onUtteranceDone(String utteranceId) {
        TTSSpeechItem objectParams = getInstance(utteranceId);
        if (objectParams != null) {
            if (objectParams.useDmTtsSpeadUp) {
                if (objectParams.pendingPieces.get() <= 0 || objectParams.pendingPieces.decrementAndGet() <= 0) {
                    objectParams.synthesizeToFileDone = true;
                }
            } else {
                clean(utteranceId);
                objectParams.mDone.open();
            }
        }
    }

    /**
     * Installs the engine's listener on every play, creating and storing it on first use for that
     * package.
     */
    private static void setsetOnUtteranceProgressListener(TextToSpeech tts, String collectorPkgId) {
        UtteranceProgressListener utteranceProgressListener = utteranceProgressListeners.get(collectorPkgId);
        if (utteranceProgressListener == null) {
            utteranceProgressListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
                    TTSSpeechItem.onUtteranceBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
                }

                @Override
                public void onError(String utteranceId) {
                    TTSSpeechItem.onUtteranceDone(utteranceId);
                }

                @Override
                public void onAudioAvailable(String utteranceId, byte[] audio) {
                    TTSSpeechItem.onUtteranceAudioAvailable(utteranceId, audio);
                }

                @Override
                public void onDone(String utteranceId) {
                    TTSSpeechItem.onUtteranceDone(utteranceId);
                }
            };
        }
        utteranceProgressListeners.put(collectorPkgId, utteranceProgressListener);
        tts.setOnUtteranceProgressListener(utteranceProgressListener);
    }

    @Override
    protected AbstractSynthesisCallback createSynthesisCallback(int queueType) {
        return new PlaybackSynthesisCallback(mAudioPlaybackHandler, this, queueType);
    }

    @Override
    protected int dmSynthesis(AbstractSynthesisCallback callback) {
        return Tts.Dm_sn(file.getAbsolutePath(), callback, mSpeed, this.sampleRateInHz, this.audioFormat, this.channelCount);
    }

    public String getUtteranceId() {
        return String.valueOf(mUtteranceId);
    }

    @Override
    protected String initSpeedParams(String utterance) {
        return utterance;
    }

    @Override
    protected int playImpl() {
        // Without an engine nothing is spoken and success is returned.
        if (sTts == null) {
            return TextToSpeech.SUCCESS;
        }

        // Closing mDone first makes each later block call a real wait until a callback or stopImpl
        // opens it.
        mDone.close();
        String collectorPkgId = null;
        try {
            // 通过反射，获取当前引擎
            Field field = TextToSpeech.class.getDeclaredField("mCurrentEngine");
            field.setAccessible(true);
            collectorPkgId = (String) field.get(sTts);

            // Tags such as [=abc1] (two to five lowercase letters and one digit) become full-width
            // commas.
            if (mContent != null) {
                // 将[=xx1]标记替换为逗号
                mContent = mContent.replaceAll("\\[(=[a-z]{2,5}\\d)\\]", "，");

                // Strips all trailing commas of either width, so "hello,，," becomes "hello".
                Pattern ph = Pattern.compile("^(.*?)[,，]+$");
                Matcher m = ph.matcher(mContent);
                if (m.matches()) {
                    mContent = m.group(1);
                }
            }

            // 判断当前引擎是否为kc引擎
            isDMphoneApp = TextUtils.equals(collectorPkgId, "com.elvator.phoneapp.kc");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (!TextUtils.isEmpty(collectorPkgId)) {
            setsetOnUtteranceProgressListener(sTts, collectorPkgId);
        } else {
            sTts.setOnUtteranceProgressListener(utteranceProgressListener);
        }

        // Defaults when no [s][v][t] tag exists: speed 4, volume 8 and pitch 5, which the formulas
        // below turn into rate 1.0, volume 0.8 and pitch 1.0.
        int tempSpeed = 4;
        int tempVolume = 8;
        int tempPitch = 5;
        // 正则，获取[s%d][v%d][t%d]
        Matcher matcherS = PATTERN_S.matcher(mContent);
        // 找到，语速、音量、音调
        if (matcherS.find()) {
            // Only the first tag's values are used, but every such tag is removed from the text.
            tempSpeed = Integer.valueOf(matcherS.group(1));
            tempVolume = Integer.valueOf(matcherS.group(2));
            tempPitch = Integer.valueOf(matcherS.group(3));
            mContent = mContent.replaceAll("\\[s(\\d+)\\]\\[v(\\d+)\\]\\[t(\\d+)\\]", "");
        }

        // 设置[r%s]
        Matcher matcherR = PATTERN_R.matcher(mContent);
        String langRegion = null;
        if (matcherR.find()) {
            // The first [r] name wins; all [r] tags are removed.
            langRegion = matcherR.group(1);
            mContent = mContent.replaceAll("\\[r([a-zA-Z\\-]+?)\\]", "");
        }

        // 内容为空，播放完成
        if (TextUtils.isEmpty(mContent)) {
            // Text that is empty once the tags are removed ends the item immediately.
            return 0;
        }

        // 设置停顿[p%d]
        Pattern pPattern = ASpeechItem.P_PATTERN;
        Matcher matcherP = pPattern.matcher(mContent);
        // When the whole text matches ASpeechItem.P_PATTERN it is a pause: mDone waits for the
        // number in group 1, so a stop can cut the pause short.
        if (matcherP.matches()) {
            long waitTime = Long.valueOf(matcherP.group(1));
            mDone.block(waitTime);
            return 0;
        }

        // 判断谷歌语音包，#常规语速=4 #常规音量=8 #常规音调=5
        if (TextUtils.equals(engine, "com.google.android.tts")) {
            // For this engine package only, Korean text gets formatted, and a voice whose name
            // exactly equals the [r] name replaces the default voice; with no match the engine's
            // default voice is used.
            if (android.text.TextUtils.equals(PhoneApp.language, "ko")) {
                // 韩语文本格式处理
                mContent = mContent.contains("[n1]") || mContent.contains("[n2]") ? KoreanTtsFormatter.formatTtsTextWithCustomTags(mContent) : KoreanTtsFormatter.formatForKoreanTTS(mContent);
            }

            // 默认发音人
            Voice defaultVoice = sTts.getDefaultVoice();

            if (!TextUtils.isEmpty(langRegion)) {
                // 获取，引擎支持的语音包
                Set<Voice> voices = sTts.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        // 确定当前语音包
                        if (TextUtils.equals(voice.getName(), langRegion)) {
                            defaultVoice = voice;
                            break;
                        }
                    }
                }
            }

            // 设置谷歌语音包
            sTts.setVoice(defaultVoice);
        }

        // 将[n%d]替换为逗号
        mContent = mContent.replaceAll("\\[n\\d+\\]", "，");

        // 设置音量，默认，8/10 = 0.8
        this.volume = tempVolume / 10.0f;

        // 设置语速参数。
        if (tempSpeed > 25) {
            // Above 25 the engine rate is pinned at 6.0 and the extra speed goes into mSpeed for
            // Tts.Dmsns, e.g. tag 30 gives 1 + 0.12 × 5 = 1.6.
            mTtsSpeed = MAX_TTS_SPEED;
            mSpeed = 1.0f + 0.12f * (tempSpeed - 25);
        } else {
            // Up to 25 the engine handles all of the speed: tag 8 gives 8 × 90 / 4 + 10 = 190, a
            // rate of 1.9.
            mSpeed = 1.0f;
            mTtsSpeed = (int) (tempSpeed * 90 / 4.0f) + MIN_TTS_SPEED;
        }
        // 设置语音合成附带的速度参数。
        sTts.setSpeechRate(mTtsSpeed / 100.0f);

        // Tag 3 gives 3 × 75 / 5 + 25 = 70, a pitch of 0.7, while tag 7 gives 2 × 300 / 5 + 100 =
        // 220, a pitch of 2.2.
        float pitchValue;
        if (tempPitch < 5) {
            pitchValue = tempPitch * 75 / 5.0f + MIN_TTS_PITCH;
        } else {
            pitchValue = (tempPitch - 5) * 300 / 5.0f + 100.0f;
        }
        // 设置合成附带的音调参数
        sTts.setPitch(pitchValue / 100.0f);

        Bundle params = new Bundle();

        // In the speak path, stream type 10 adds accessibility audio attributes only while the
        // service is active, and an unset type (-1) adds them when the service volume is enabled.
        // The item then waits up to 300 ms per character for onDone, e.g. 6000 ms for 20
        // characters.
        if (!useDmTtsSpeadUp) {
            if (mStreamType != -1) {
                if (mStreamType == 10) {
                    if (MyAccessibilityService.isServiceActive()) {
                        params.putParcelable("audioAttributes", audioAttributes);
                        params.putInt("streamType", 10);
                    }
                } else {
                    // 为此发音参数设置流类型。
                    params.putInt("streamType", mStreamType);
                }
            } else {
                // 未指定流类型：
                if (MyAccessibilityService.isServiceVolumeEnabled()) {
                    params.putParcelable("audioAttributes", audioAttributes);
                    params.putInt("streamType", 10);
                }
            }

            // 为此发音参数设置发音音量。
            params.putFloat("volume", this.volume);
            sTts.speak(mContent, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(mUtteranceId));
            mDone.block(mContent.length() * 300);
            return 0;
        }

        // 将这个文本语音合成到一个文件中
        sTts.synthesizeToFile(mContent, params, file, String.valueOf(mUtteranceId));

        // 每个字符的检查次数
        int speed = 6;
        // 最大检查次数
        int maxCheckCount = mContent.length() * speed;
        // 提前退出检查
        int checkCount = 0;
        // 上次检查时的音频数据量
        long audioDataCheck = 0;

        // Polls in 50 ms steps until synthesis is done, a stop occurs, or six checks per character
        // pass (240 checks for 40 characters). Once bytes have arrived, a count that has not grown
        // since the previous check gets another 100 ms and then ends the wait as stalled. The kc
        // engine never raises the count, so for it only the cap applies.
        while ((!synthesizeToFileDone) && !mStopped) {
            // 当前线程，最多等待50毫秒
            mDone.block(50);

            checkCount++;
            if (checkCount >= maxCheckCount) {
                break;
            }

            // 尚无音频数据写入时不做增长检查
            if (audioDataCount <= 0) {
                continue;
            }

            // 音频数据量未再增长则提前退出
            if (audioDataCheck == audioDataCount) {
                if (!mStopped) {
                    mDone.block(100);
                    if (audioDataCheck == audioDataCount) {
                        break;
                    }
                }
            }

            audioDataCheck = audioDataCount;
        }

        if (!mStopped) {
            // A null callback means no chunk arrived; if synthesis also finished within the first
            // two checks, the text is resubmitted in pieces.
            if (mSynthesisCallback == null) {
                // 未播放音频数据，按标点拆分后重新合成
                if (synthesizeToFileDone && checkCount < 3) {
                    // Splits on newlines, spaces and common punctuation, so "a，b。c" becomes three
                    // requests for the same file and id, each raising pendingPieces.
                    String[] list = mContent.split("[\n!;\\?。！？；,，、：\\ ]");
                    for (int index = 0; index < list.length; index++) {
                        String content = list[index];
                        mContent = content;
                        if (!mStopped && !TextUtils.isEmpty(mContent)) {
                            // 删除缓存文件
                            file.delete();
                            pendingPieces.incrementAndGet();
                            // Each piece starts from cleared flags and no callback, so the next
                            // chunk that arrives creates a fresh playback callback.
                            synthesizeToFileDone = synthesizeToFileStart = false;
                            mSynthesisCallback = null;
                            sTts.synthesizeToFile(mContent, params, file, String.valueOf(mUtteranceId));
                        }
                    }

                    int index = 0;
                    // Waits for the pieces with the same check cap but without the stall test.
                    while ((!synthesizeToFileDone) && !mStopped) {
                        mDone.block(50);
                        if (++index >= maxCheckCount) {
                            break;
                        }
                    }

                    if (mStopped) {
                        sTts.stop();
                    } else if (mSynthesisCallback != null) {
                        // 音频拆分写入发音机
                        PlaybackSynthesisCallback callback = (PlaybackSynthesisCallback) mSynthesisCallback;
                        //发音机设置播放状态
                        callback.done();
                        // After done, waits for the queue's estimated remaining play time and
                        // repeats while suspended, so a paused queue keeps the item alive until it
                        // is resumed or stopped; end then closes the callback.
                        while (true) {
                            // 获取当前队列总共的播放时间，并阻塞
                            long block = callback.getEstimatedBlockTimeMs();
                            mDone.block(block);
                            if (mStopped || (!mSuspended)) {
                                break;
                            }
                        }
                        // 音频写入完毕
                        callback.end();
                    }
                }
            } else {
                // 音频写入发音机
                if (isDMphoneApp) {
                    // 如果是kc引擎则使用dmSynthesis从文件写入
                    dmSynthesis(this.mSynthesisCallback);
                } else {
                    // 其他则直接操作已从引擎回调获取的数据
                    Tts.Dmsns(this.mSynthesisCallback, null, 0, mSpeed, this.sampleRateInHz, this.audioFormat, this.channelCount);
                }

                // 音频拆分写入发音机SynthesisCallback.done()
                PlaybackSynthesisCallback callback = (PlaybackSynthesisCallback) this.mSynthesisCallback;
                // 发音机设置播放状态SynthesisCallback.done()
                callback.done();
                // Reached after the final feed: the kc engine's file was pushed through
                // dmSynthesis, and other engines got a last Tts.Dmsns call with no data after
                // their streamed chunks. The drain loop then matches the one used for split
                // pieces.
                while (true) {
                    // 获取当前队列总共的播放时间，并阻塞
                    long block = callback.getEstimatedBlockTimeMs();
                    mDone.block(block);

                    if (mStopped || !mSuspended) {
                        break;
                    }
                }

                // 音频写入完毕SynthesisCallback.end()
                callback.end();
            }
        } else {
            // A stop during synthesis also halts the engine.
            sTts.stop();
        }

        // Removing the entry makes late callbacks for this id find nothing, and the file is
        // deleted on every exit that reaches this point.
        clean(String.valueOf(mUtteranceId));
        file.delete();
        return 0;
    }

    /**
     * Called from onBeginSynthesis, which also marks synthesis as started.
     */
    public void setAudiaParams(int sampleRateInHz, int audioFormat, int channelCount) {
        this.sampleRateInHz = sampleRateInHz;
        this.audioFormat = audioFormat;
        this.channelCount = channelCount;
        this.synthesizeToFileStart = true;
    }

    @Override
    protected void stopImpl() {
        // Once the engine has begun synthesis, mDone is not opened here, and playImpl's timed
        // waits end on their own; before that, or in the speak path, opening mDone releases the
        // wait at once.
        if (useDmTtsSpeadUp) {
            super.stopImpl();
            if (synthesizeToFileStart) {
                return;
            }
        } else {
            clean(String.valueOf(mUtteranceId));
        }

        mDone.open();
    }

    @Override
    public void suspend() {
        // Ignored until the first audio chunk has created the playback callback, since nothing is
        // queued to pause.
        if (mSynthesisCallback == null) {
            return;
        }
        super.suspend();
    }
}
