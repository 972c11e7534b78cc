/*
 * Turns streamed text fragments into sentence-sized chunks for speech output. appendContent
 * buffers each fragment and schedules speakRunnable on a main-looper Handler, either at once or
 * after up to 50 ms so close fragments merge. The runnable cuts the buffer at the last separator,
 * queues the part up to it and puts the tail back into speakBuf. speakNow plays one queued chunk
 * at a time, and each completion chains to the next and reports true to speakCallback once nothing
 * is playing or queued. appendContent reports false for every new fragment. clear resets buffers
 * and pending work; destroy also makes appendContent ignore input until init.
 */
package com.telvemex.soundrecorder.speech;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.dmvoice.VoiceService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import rx.functions.Action1;

/**
 * TTS 流式播报工具类。
 * 接收流式输入的文本片段，按标点分割为语音朗读单元，管理播报缓冲、队列和回调。
 * 单例模式（IoDH 持有者），通过 {@link #getInstance()} 获取。
 *
 * <p>核心流程：appendContent 累积文本 -> processSentenceBreak 按标点分割 ->
 * speakNow 逐条调用 {@link VoiceService#speakWithCallback} 播报。</p>
 */
public class SpeakStreamTools {
    /** 句子分隔符列表（中文标点 + 英文标点 + 换行） */
    private final List<String> ttsSentenceSeparator = Arrays.asList("。", "？", "?", "！", "!", "……", "\n", ".", ",");
    private boolean isDestroy = false;

    private Handler handler;

    /**
     * Created on first use and bound to the main looper, so speakRunnable always runs on the main
     * thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static class SingletonHolder{
        private static final SpeakStreamTools INSTANCE = new SpeakStreamTools();
    }
    public static SpeakStreamTools getInstance(){
        return SpeakStreamTools.SingletonHolder.INSTANCE;
    }
    private SpeakStreamTools(){ }

    /** 待分割的播报缓冲区 */
    private StringBuilder speakBuf = new StringBuilder();
    /** 当前是否正在 TTS 播放 */
    private boolean speaking = false;
    /** 是否中断播报 */
    private boolean speakInterrupt = false;
    /** 累积的完整内容（用于播报完成后触发回调） */
    private StringBuilder sb = new StringBuilder();
    /** 上次批处理时间戳 */
    private long lastProcessTime = 0L;
    /** 批处理延迟 (毫秒)，合并短片段以提升性能 */
    private static final long MIN_PROCESS_INTERVAL = 50L;
    /** 最大缓冲区大小 (字符)，超过则立即处理 */
    private static final long MAX_BUFFER_SIZE = 1000L;
    /** 待播报的句子队列 */
    private final BlockingQueue<String> blockingQueue = new LinkedBlockingQueue<>();
    /** 播报回调：true=全部播报完成，false=收到新内容 */
    private Action1<Boolean> speakCallback;

    /** 播报分割批处理 Runnable（MIN_PROCESS_INTERVAL 延迟后执行） */
    private final Runnable speakRunnable = () -> {
        if (speakBuf.length() > 0) {
            lastProcessTime = System.currentTimeMillis();
            Log.d("SpeakStreamTools", "Processing buffer, size: " + speakBuf.length());
            String content = speakBuf.toString();
            // Swapped out before splitting so the leftover tail can go into the fresh buffer at
            // position 0, ahead of any text already there.
            speakBuf = new StringBuilder(); //重置缓冲区

            //按照标点符号处理，如果有剩余的，就放回缓冲区。
            content = processSentenceBreak(content);
            Log.d("SpeakStreamTools", "and processedContent: " + content);

            // An empty result means no usable break was found; the text waits in the buffer for
            // more fragments.
            if(!TextUtils.isEmpty(content)){
                blockingQueue.offer(content);
                speakNow();
            }
        }
    };

    private String processSentenceBreak(String content) {
        //按照标点符号处理，如果有剩余的，就放回到缓冲区
        if(TextUtils.isEmpty(content)){
            return "";
        }else{
            // Picks the separator whose last occurrence lies furthest right. For "Hi. How are"
            // this is "." at index 2, giving "Hi." to speak and " How are" to keep.
            int last = -1;
            String lastSep = "";
            for(String sep : ttsSentenceSeparator){
                int index = content.lastIndexOf(sep);
                if(index > last){
                    last = index;
                    lastSep = sep;
                }
            }

            // A separator at index 0 is not used as a break. A single-character separator at the
            // very end goes to the else branch; for "你好。", last is 2 = length - 1, so the whole
            // text is returned there.
            if(last > 0 && last < content.length() - 1){
                String break2Speak = content.substring(0, last + lastSep.length());
                String break2Cache = content.substring(last + lastSep.length());
                if(!TextUtils.isEmpty(break2Cache)){
                    speakBuf.insert(0, break2Cache);
                }
                return break2Speak;
            }else{
                boolean segFound = false;
                for (String seg : ttsSentenceSeparator) {
                    if (content.endsWith(seg)) {
                        segFound = true;
                        break;
                    }
                }
                if(segFound){
                    return content;
                }else{
                    // No break was found, so the entire text is returned to the buffer.
                    speakBuf.insert(0, content);
                }

                return "";
            }
        }
    }

    private void speakNow(){
        // Only one chunk plays at a time; while interrupted, queued chunks stay queued.
        if(!speaking && !speakInterrupt){
            String poll = blockingQueue.poll();
            if(!TextUtils.isEmpty(poll)) {
                speaking = true;
                VoiceService.getInstance().speakWithCallback(poll, () -> {
                    speaking = false;
                    if (sb.length() > 0) {
                        // True is sent only after some content has accumulated and nothing is left
                        // queued, although text may still wait in speakBuf.
                        if (isSpeakFinish() && speakCallback != null) {
                            speakCallback.call(true);
                        }
                    }
                    // Chains playback: each finished chunk pulls the next one from the queue.
                    speakNow();
                });

            }
        }
    }

    public void appendContent(String content) {
        Log.d("SpeakStreamTools", "onMsgDeal: " + content);
        if (isDestroy) {
            return;
        }
        // Sent before buffering, so listeners hear of new content even while interrupted.
        if(speakCallback != null){
            speakCallback.call(false);
        }
        // 处理播报逻辑
        Log.d("SpeakStreamTools", "and speakInterrupt: " + speakInterrupt);
        if (!speakInterrupt) {
            speakBuf.append(content);
            // 批处理优化：合并短片段，延迟分割处理以提升性能
            long currentTime = System.currentTimeMillis();
            // lastProcessTime starts at 0, so the first fragment is processed at once. A fragment
            // 20 ms after the last processing waits 30 ms, and a buffer of 1000 or more characters
            // is processed immediately.
            boolean shouldProcessImmediately = (currentTime - lastProcessTime) >= MIN_PROCESS_INTERVAL || speakBuf.length() >= MAX_BUFFER_SIZE;

            if (shouldProcessImmediately) {
                // Removing first keeps at most one pending runnable.
                getHandler().removeCallbacks(speakRunnable); // 取消之前的延迟处理
                getHandler().post(speakRunnable);
            } else {
                // 延迟处理，等待更多片段
                getHandler().removeCallbacks(speakRunnable);
                // The delay is measured from lastProcessTime, so rescheduling never moves
                // processing past 50 ms after that time.
                getHandler().postDelayed(speakRunnable, MIN_PROCESS_INTERVAL - (currentTime - lastProcessTime));
            }
        }

        // 累积完整内容
        sb.append(content);
    }

    /**
     * Nothing here calls VoiceService, so the completion of a chunk already playing still runs
     * speakNow, now on an empty queue.
     */
    public void clear() {
        getHandler().removeCallbacks(speakRunnable); // 清除待处理的任务
        blockingQueue.clear();
        this.speakInterrupt = false;
        this.speaking = false;
        speakBuf = new StringBuilder();
        sb = new StringBuilder();
        // With 0 here, the next fragment is processed at once.
        lastProcessTime = 0L; // 重置时间戳
    }

    public void destroy(){
        isDestroy = true;
        clear();
    }

    public void init() {
        isDestroy = false;
    }

    public boolean isSpeaking(){
        return speaking;
    }

    /**
     * Ignores speakBuf and any pending runnable, so it can be true while text still waits to be
     * split.
     */
    public boolean isSpeakFinish(){
        return !speaking && blockingQueue.isEmpty();
    }

    public void setSpeakCallback(Action1<Boolean> action1){
        this.speakCallback = action1;
    }
}
