/*
 * Handles the streamed reply of one RecognizeThread request. Each chunk is added to the thread's
 * pending speech text, which is flushed after 100 ms without a new chunk, and to the full answer
 * text. While the image conversation fragment is on screen, the first chunk creates the answer row
 * through appendResult and later chunks rewrite that row in place.
 */
package com.elvator.settings.subsettings;

import com.elvator.account.bean.LifeRecognizerResult;
import com.elvator.ai.chat.ChatCallback;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class RecognizeCallback implements ChatCallback {
    final RecognizeThread thread;

    RecognizeCallback(RecognizeThread thread) {
        this.thread = thread;
    }

    @Override
    public void onCompletion(String probeChart1TextMsg) {
    }

    @Override
    public void onError(String error) {
        ConfigManager.getInstance().speakNow(error);
    }

    @Override
    public void onMsg(String msg) {
        // 边接收边加入TTS队列
        if (!thread.finished) {
            thread.pendingText.append(msg);
            // Removing and reposting the flush debounces it. Chunks that arrive 30 ms apart pile
            // up, and speech gets them in one piece 100 ms after the last one.
            thread.fragment.handler.removeCallbacks(thread.flushTask);
            thread.fragment.handler.postDelayed(thread.flushTask, 100);
        }
        // The full text keeps growing even after speech has stopped, so the shown answer stays
        // complete.
        thread.fullText.append(msg);
        CommonListFragment listFragment = thread.fragment.mActivity.getCurrentFragment();
        // While another fragment is shown, list updates are skipped, but the text still
        // accumulates, and the next update made while visible shows all of it.
        if (listFragment == thread.fragment) {
            // Posted through the handler so the list model is only touched on that handler's
            // thread.
            thread.fragment.handler.post(() -> {
                LifeRecognizerResult res = thread.result;
                if (res == null) {
                    thread.result = new LifeRecognizerResult();
                    if (!thread.withImage) {
                        thread.result.setQuestion(thread.question);
                    }
                    thread.result.setResult(thread.fullText.toString());
                    thread.fragment.appendResult(thread.result);
                } else {
                    thread.result.setResult(thread.fullText.toString());
                    List<ListItem> items = thread.fragment.getListModel();
                    // Relies on the row layout: the answer sits just before the trailing
                    // keep-asking row, and for follow-ups the question sits one row above it.
                    CommandItem ci = (CommandItem) items.get(items.size() - 2);
                    ci.cmdStr = thread.result.getDescription();
                    ci.cmdDes = thread.result.getDescription2();
                    if (!thread.withImage) {
                        ci = (CommandItem) items.get(items.size() - 3);
                        ci.cmdStr = thread.result.getQuestion();
                    }
                    thread.fragment.refreshModel();
                }
            });
        }
    }
}
