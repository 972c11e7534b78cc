/*
 * Routes text to speech output through a singleton. While its TextToSpeech engine is null,
 * appends, clears, init and release go to SpeakStreamTools. Otherwise appended text builds up in a
 * buffer, and speak() queues it to the engine one sentence at a time. The buffer and the offset of
 * the last queued sentence end are shared state that clear() resets together.
 */
package com.telvemex.soundrecorder.speech;

import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class TTSService {
    private TextToSpeech tts = null;
    /**
     * The order here does not decide the split, because speak() takes whichever separator occurs
     * earliest after the current offset.
     */
    private final List<String> ttsSentenceSeparator = Arrays.asList("。", ".", "？", "?", "！", "!", "……", "\n");
    /**
     * Offset in speakContent up to which text has already been queued.
     */
    private int ttsSentenceEndIndex = 0;
    private String ttsLastId = "";
    private final StringBuffer speakContent = new StringBuffer();

    // 流式播放的话，完了后最后一个标志位
    private boolean lastStreaming = false;

    private static class SingletonHolder {
        private static final TTSService INSTANCE = new TTSService();
    }

    public static TTSService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void appendContent(String content){
        if(tts == null) {
            SpeakStreamTools.getInstance().appendContent(content);
            return;
        }

        speakContent.append(content);
        speak();
    }

    public void clear() {
        lastStreaming = false;

        if(null == tts) {
            SpeakStreamTools.getInstance().clear();
            return;
        }

        tts.stop();
        speakContent.delete(0, speakContent.length());
        ttsSentenceEndIndex = 0;
    }

    public void init() {
        SpeakStreamTools.getInstance().init();
    }

    /*
     * 是否流式的传文本，最后一个
     *
     * @return true：最后一个。
     */
    public boolean isLastStreaming() {
        return lastStreaming;
    }

    public boolean isSpeaking(){
        return tts != null && tts.isSpeaking();
    }

    public void release() {
        lastStreaming = false;
        if(null != tts) {
            tts.shutdown();
            tts = null;
        } else {
            SpeakStreamTools.getInstance().destroy();
        }
    }

    public void setLastStreaming(boolean lastStreaming) {
        this.lastStreaming = lastStreaming;
    }

    public void speak() {
        if(null == tts) return;

        String content = speakContent.toString();
        // Nothing new lies past the last queued sentence end, so there is nothing to queue.
        if (ttsSentenceEndIndex >= content.length()) return;

        int tmpIndex;
        int bestIndex = content.length();
        boolean findIndex = false;

        // Take "Hi. Ok?" at offset 0. "." at 2 gives bestIndex 3, and "?" at 6 is not smaller, so
        // "Hi." is queued and the offset becomes 3. A trailing fragment with no separator waits
        // for later appends.
        for (String s : ttsSentenceSeparator) {
            tmpIndex = content.indexOf(s, ttsSentenceEndIndex);
            if (tmpIndex != -1 && tmpIndex < bestIndex) {
                findIndex = true;
                bestIndex = tmpIndex + s.length();
            }
        }
        if (findIndex) {
            String speak = content.substring(ttsSentenceEndIndex, bestIndex);
            ttsSentenceEndIndex = bestIndex;
            String key = UUID.randomUUID().toString();

            // Only the API 21+ overload is called. Below that nothing is spoken, but the offset
            // has still advanced.
            if(Build.VERSION.SDK_INT >= 21)
                tts.speak(speak, TextToSpeech.QUEUE_ADD, null, key);//QUEUE_ADD
            ttsLastId = key;

        }
    }

    public void speakContent(String content) {
        if(null == tts) {
            clear();
            SpeakStreamTools.getInstance().appendContent(content);
            return;
        }

        // Stops current speech and empties the buffer, so the whole text is queued as a single
        // utterance.
        clear();

        String key = UUID.randomUUID().toString();

        if(Build.VERSION.SDK_INT >= 21)
            tts.speak(content, TextToSpeech.QUEUE_ADD, null, key);//QUEUE_ADD
        ttsLastId = key;
    }
}
