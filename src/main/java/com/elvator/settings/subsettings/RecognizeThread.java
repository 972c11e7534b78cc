/*
 * Sends one user turn through the fragment's chat builder on a background thread and streams the
 * reply into a RecognizeCallback. The first turn of a session carries the image and the question,
 * and later turns carry text only. The thread also owns the buffers of that reply and a speech
 * queue. Through this queue the debounced flushTask speaks one piece at a time, and each piece
 * starts only after the previous one has reported completion.
 */
package com.elvator.settings.subsettings;

import android.text.TextUtils;

import com.elvator.account.bean.LifeRecognizerResult;
import com.elvator.common.ConfigManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class RecognizeThread extends Thread {
    final StringBuilder fullText = new StringBuilder();
    final ImageTalkFragment fragment;
    final boolean newSession;
    final String imageBase64;
    final String question;
    /**
     * When true, the question is not attached to the result, so no question row is shown for it.
     */
    final boolean withImage;
    /**
     * Chunks not yet spoken; flushTask replaces it with a new builder on every flush.
     */
    StringBuilder pendingText = new StringBuilder();
    LifeRecognizerResult result;

    // TTS 队列
    private final BlockingQueue<String> ttsQueue = new LinkedBlockingQueue<>();
    /**
     * True while an utterance is playing, which keeps every later piece queued until its callback
     * arrives.
     */
    private boolean ttsSending = false;
    /**
     * Set when speech reports a non-zero result; after that nothing is added to pendingText and
     * nothing more is spoken.
     */
    boolean finished = false;

    // 处理流式文本
    final Runnable flushTask = () -> {
        if (pendingText.length() > 0) {
            String text = pendingText.toString();
            pendingText = new StringBuilder();
            // 只按句子边界分割
            int lastPeriod = text.lastIndexOf("。");
            // The split only happens when the last 。 lies past the middle of the text. Example:
            // for 第一句话说完了。后 (length 9), lastPeriod is 7 and 7 > 2, so 后 stays pending and the
            // first 8 characters are spoken. With no 。 at all, lastPeriod is -1 and everything is
            // sent.
            if (lastPeriod > text.length() - lastPeriod && !text.endsWith("。") && !text.endsWith("，") && !text.endsWith("\n")) {
                // 有未完成的句子，保留最后部分
                pendingText.append(text.substring(lastPeriod + 1));
                text = text.substring(0, lastPeriod + 1);
            }
            // 按句子发送
            ttsQueue.offer(text);
            sendNextTts();
        }
    };

    RecognizeThread(ImageTalkFragment imageTalkFragment, boolean isNewSession, String imageBase641, String question1, boolean withImage1) {
        fragment = imageTalkFragment;
        newSession = isNewSession;
        imageBase64 = imageBase641;
        question = question1;
        withImage = withImage1;
    }

    /**
     * Runs on the handler's thread from flushTask and again from each speech callback, which
     * chains the queued pieces.
     */
    private void sendNextTts() {
        if (ttsSending || finished) return;
        String text = ttsQueue.poll();
        if (TextUtils.isEmpty(text)) return;

        ttsSending = true;
        ConfigManager.getInstance().speakWithCallback(0, text, (type, result1) -> {
            // A result of 0 frees the slot and starts the next queued piece.
            if (result1 == 0) {
                // 发送完成
                ttsSending = false;
                sendNextTts(); // 继续发送下一个
            } else {
                // 停止后续播报
                finished = true;
            }
        });
    }

    @Override
    public void run() {
        // The fragment sets newSession only when it has just created the builder, so the image is
        // sent once per session.
        if (newSession) {
            fragment.talkSession.userTextWithImage(imageBase64, question);
        } else {
            fragment.talkSession.userText(question);
        }
        fragment.talkSession.build().sendRequest(true, new RecognizeCallback(this));
    }
}
