/*
 * Singleton that runs iFlytek AIUI recognition: it records 16 kHz mono 16-bit PCM on a
 * high-priority thread, streams each chunk to the AIUI agent, and turns the agent's events into
 * transcript, semantic, prompt and error requests. The listener's switch drives the flow: event
 * type 4 starts recording when status is PRE_RECORDING, type 6 stops it and opens the result
 * window, and type 1 results are parsed, with nlp intents going to SemanticDispatcher and iat text
 * to VoiceRequestFactory. The public int state mirrors the agent, while the private status orders
 * recording and result handling. sendText skips audio and submits text along the same result path.
 */
package com.elvator.dmvoice.semantic;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.elvator.dmvoice.OverlayActivity;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.sound.DistinguishSoundEffects;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer2 implements AudioManager.OnAudioFocusChangeListener {

    public interface ResultCallback {
        void onResult(boolean succ);
    }

    /**
     * Written by the listener: type 3 copies arg1, type 4 sets 3 and type 5 sets 2; it does not
     * affect status.
     */
    public int state = 1;
    private static final SpeechRecognizer2 instance = new SpeechRecognizer2();

    //录音设备
    private AudioRecord audioRecord = null;
    //录音数据缓存
    private byte[] audioBuffer = null;
    //录音线程
    private RecordThread recordThread;
    private AudioManager audioManager;

    /**
     * 识别状态
     */
    private enum RecognizeState {
        NONE,
        PRE_RECORDING,
        RECORDING,
        WAITTING_PKG1,
        WAITTING_PKG2
    }

    /**
     * PRE_RECORDING becomes RECORDING on event type 4, and RECORDING becomes WAITTING_PKG1 on type
     * 6 with arg1 2 or through sendText. Each accepted result then moves WAITTING_PKG1 to
     * WAITTING_PKG2 and WAITTING_PKG2 to NONE, so at most two packets are parsed per utterance.
     * Errors, and type 6 with arg1 3 while recording, reset it to NONE.
     */
    private RecognizeState status = RecognizeState.NONE;


    /**
     * Reads until requestStop clears running, audioRecord becomes null, or the recorder leaves the
     * recording state, so the stop call in stopRecording also ends the loop.
     */
    private class RecordThread extends Thread {

        private boolean running = true;

        void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            try {
                while (running && audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int bufferReadSize = audioRecord.read(
                            audioBuffer, 0,
                            audioBuffer.length);
                    if (bufferReadSize > 0) {
                        // Only the bytes read are copied, since audioBuffer is reused by the next
                        // read; a 640-byte read yields a 640-byte chunk even when the buffer is
                        // larger.
                        byte[] data = new byte[bufferReadSize];
                        System.arraycopy(audioBuffer, 0, data, 0,
                                bufferReadSize);
                        StringBuilder sBuilder = new StringBuilder();
                        short[] shortData = new short[data.length / 2];
                        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortData);
                        for (int i = 0; i < shortData.length; i++) {
                            sBuilder.append(shortData[i]);
                            sBuilder.append(",");
                        }
                        if (agent != null) {
                            // Each chunk goes to the agent as message type 2 tagged as 16000 Hz
                            // audio, matching the recorder setup in startRecording.
                            AIUIMessage message = new AIUIMessage(2,
                                    0, 0, "data_type=audio,sample_rate=16000", data);
                            agent.sendMessage(message);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the thread after printing; nothing here restarts recording.
                e.printStackTrace();
            }
        }
    }

    public static SpeechRecognizer2 getInstance() {
        return instance;
    }

    /**
     * Streaming partial transcripts indexed by sn; an sn of 256 or more throws, and the catch in
     * parseResult turns that into a retry or the 没听清 prompt.
     */
    private String[] results = new String[256];

    /**
     * Appends a newline after each line, so lines a and b give a, newline, b, newline, and an
     * empty list gives an empty string.
     */
    private String JoinLines(List<String> lines) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sBuilder.append(lines.get(i));
            sBuilder.append("\n");
        }
        return sBuilder.toString();
    }

    /**
     * Finished sentence blocks, added when a packet has ls set; every later transcript is prefixed
     * with them.
     */
    private List<String> resultList = new ArrayList<>();

    /**
     * Reads data[0].params and data[0].content[0]; the content's cnt_id names a byte array in
     * event.data holding the UTF-8 JSON result. Any Throwable, such as a missing key or bad JSON,
     * goes to the catch.
     */
    private void parseResult(AIUIEvent event) {
        try {
            JSONObject joResult = new JSONObject(event.info);
            JSONObject data = joResult.getJSONArray("data")
                    .getJSONObject(0);
            JSONObject params = data.getJSONObject("params");
            JSONObject content = data.getJSONArray("content").getJSONObject(0);

            if (content.has("cnt_id")) {
                String cnt_id = content.getString("cnt_id");

                byte[] buffer = event.data.getByteArray(cnt_id);
                String resultStr = new String(buffer, "utf-8");
                JSONObject joResultStr = new JSONObject(resultStr);

                String sub = params.optString("sub");
                int ret = params.optInt("rstid");

                if (ret == 0) {
                    return;
                }

                if ("nlp".equals(sub) && ret == 1) {
                    JSONObject nlpResult = joResultStr.optJSONObject("intent");
                    // org.json's get throws when rc is absent, so a missing rc reaches the catch
                    // below rather than this return.
                    if (Fusion.isEmpty(nlpResult) || nlpResult.get("rc") == null) {
                        return;
                    }
                    SemanticDispatcher.getInstance().handleResponse(nlpResult.toString());
                }
                // 获取听写结果
                else if ("iat".equals(sub) && ret == 1) {
                    parseIatResult(joResultStr);
                }
            }
        } catch (Throwable e) {
            // A retry is tried first; the DONE prompt is sent only when retryConversation returns
            // false.
            if ( !SemanticDispatcher.getInstance().retryConversation() ) {

                VoiceRequestFactory.send(VoiceState.DONE, "没听清哦！");

            }
            e.printStackTrace();
        }
    }

    /**
     * Joins every w of every cw of every ws into one string. With pgs set, that string is stored
     * at slot sn; rpl also clears slots rg[0] through rg[1] before all non-empty slots are joined
     * with newlines. Example: sn 1 holds 今天 and sn 2 holds 天气, giving 今天, newline, 天气; then sn 3
     * arrives as rpl with rg [1,2] and text 今天天气好, so slots 1 and 2 are cleared and the block
     * becomes 今天天气好.
     */
    private void parseIatResult(JSONObject joResultStr) throws JSONException {
        String text = "";
        JSONObject joText = joResultStr.optJSONObject("text");
        StringBuilder sb = new StringBuilder();
        JSONArray wsArray = joText.optJSONArray("ws");
        boolean ls = joText.optBoolean("ls");
        for (int i = 0; i < wsArray.length(); i++) {
            JSONObject curWs = wsArray.optJSONObject(i);
            JSONArray cwArray = curWs.optJSONArray("cw");
            for (int j = 0; j < cwArray.length(); j++) {
                JSONObject curCw = cwArray.optJSONObject(j);
                sb.append(curCw.opt("w"));
            }
        }
        //流式传输
        String pgs = joText.optString("pgs");
        if (!Fusion.isEmpty(pgs)) {
            int sn = joText.optInt("sn");
            results[sn] = sb.toString();
            if ("rpl".equals(pgs)) {
                JSONArray rg = joText.optJSONArray("rg");
                int start = rg.getInt(0);
                int endCapture = rg.getInt(1);
                for (int i = start; i <= endCapture; i++) {
                    results[i] = null;
                }
            }
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < results.length; i++) {
                if (!Fusion.isEmpty(results[i])) {
                    if (!Fusion.isEmpty(temp.toString())) {
                        temp.append("\n");
                    }
                    temp.append(results[i]);
                    // On the last packet each slot is emptied as it is read, and the block is
                    // appended to resultList below, so the next utterance starts from empty slots.
                    if (ls) {
                        results[i] = null;
                    }
                }
            }
            text = JoinLines(resultList) + temp.toString();
            if (ls) {
                resultList.add(temp.toString());
            }
        } else {
            // If Fusion.isEmpty reports the joined words empty, nothing is sent.
            if (Fusion.isEmpty(sb)) {
                return;
            }
            text += sb;
        }
        if (!Fusion.isEmpty(text)) {

                VoiceRequestFactory.send(VoiceState.PEOPLESPEAK, text);

        }
    }

    /**
     * Builds the recorder once at 16000 Hz mono 16-bit PCM with the minimum buffer size, then
     * starts it after sending message types 7 and 18 to the agent, and finally replaces any reader
     * thread. If the recorder fails to initialize or stays stopped after startRecording, it is
     * released and nulled so the next call builds a fresh one; the busy prompt is sent only when
     * the overlay is showing or overlays cannot be drawn.
     */
    private void startRecording() {

        if ( audioRecord == null ) {
            int bufferSize = AudioRecord.getMinBufferSize(
                    16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioBuffer = new byte[bufferSize];
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        int audioRecordState = audioRecord.getState();
        if (audioRecordState != AudioRecord.STATE_INITIALIZED) {
            //释放AudioRecord占用的资源
            audioRecord.release();
            audioRecord = null;
            if ( OverlayActivity.isShowing() || !OverlayActivity.canDrawOverlays(VoiceService.getContext()) ) {
                VoiceRequestFactory.send(VoiceState.DONE, "其他应用正在录音，点明语音暂时无法录音");
            }
            return;
        }

        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            agent.sendMessage(new AIUIMessage(7, 0, 0, "", null));
            String params = "data_type=audio,sample_rate=16000";
            AIUIMessage writeMessage = new AIUIMessage(18, 0, 0, params, null);
            agent.sendMessage(writeMessage);
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                //释放AudioRecord占用的资源
                audioRecord.release();
                audioRecord = null;
                if ( OverlayActivity.isShowing() || !OverlayActivity.canDrawOverlays(VoiceService.getContext()) ) {
                    VoiceRequestFactory.send(VoiceState.DONE, "其他应用正在录音，点明语音暂时无法录音");
                }
                return;
            }
        }
        DistinguishSoundEffects.playDistinguishStart();
        // The old thread is stopped and awaited by polling every 10 ms, so two reader threads
        // never run together; this blocks the caller, which in this class is the AIUI listener.
        if (recordThread != null) {
            recordThread.requestStop();
            while (recordThread.getState() != Thread.State.TERMINATED) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        recordThread = new RecordThread();
        recordThread.setPriority(Thread.MAX_PRIORITY);
        recordThread.start();
    }

    private AIUIAgent agent;
    private AIUIListener listener = new AIUIListener() {
        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                // 识别结果
                case 1: {
                    // Result packets are parsed only while a result window is open; outside it
                    // they are ignored.
                    if (status == RecognizeState.WAITTING_PKG1 || status == RecognizeState.WAITTING_PKG2) {
                        status = status == RecognizeState.WAITTING_PKG1 ? RecognizeState.WAITTING_PKG2 : RecognizeState.NONE;
                        parseResult(event);
                    }
                }
                break;
                // 错误
                case 2: {
                    // Resets status and stops recording, which also sends STOP, before the DONE
                    // message; an unlisted code such as 12345 is spoken as 12345 错误.
                    status = RecognizeState.NONE;
                    getInstance().cancelRecognition();
                    if (event.arg1 == 10120) {

                        VoiceRequestFactory.send(VoiceState.DONE, "网络不给力哦！");

                    } else if (event.arg1 == 20001) {

                        VoiceRequestFactory.send(VoiceState.DONE, "请打开网络后再试！");

                    } else if (event.arg1 == 20006) {

                        VoiceRequestFactory.send(VoiceState.DONE, "其他应用正在录音，点明语音暂时无法录音");

                    } else {

                        VoiceRequestFactory.send(VoiceState.DONE, event.arg1 + " 错误");

                    }
                }
                break;
                // 状态
                case 3:
                    state = event.arg1;
                    break;
                case 4: {
                    state = 3;
                    // Recording starts only when status is PRE_RECORDING; otherwise the event just
                    // sets state.
                    if (status == RecognizeState.PRE_RECORDING) {
                        status = RecognizeState.RECORDING;
                        startRecording();
                    }
                }
                break;
                case 5: {
                    state = 2;
                    // With arg1 1 the agent gets message type 7 again, as in startRecording and
                    // sendText before input.
                    if (event.arg1 == 1) {
                        agent.sendMessage(new AIUIMessage(7, 0, 0, "", null));
                    }
                }
                break;
                case 6: {
                    // arg1 0 cancels unless recording is under way; 2 stops recording and opens
                    // the result window; 3 stops recording and, if it was recording, speaks a
                    // no-speech prompt, asks the dispatcher to retry and resets status.
                    if (event.arg1 == 0) {
                        if (status != RecognizeState.RECORDING) {
                            getInstance().cancelRecognition();
                        }
                    } else if (event.arg1 == 2) {
                        getInstance().cancelRecognition();
                        if (status == RecognizeState.RECORDING) {
                            status = RecognizeState.WAITTING_PKG1;
                        }
                    } else if (event.arg1 == 3) {
                        getInstance().cancelRecognition();
                        if (status == RecognizeState.RECORDING) {
                            VoiceRequestFactory.speak(true, "没听到您说话哦");
                            SemanticDispatcher.getInstance().retryConversation();
                            status = RecognizeState.NONE;
                        }
                    }
                }
                break;
                case 8:
                    handleSyncResult(event);
                    break;
                case 12:
                    VoiceRequestFactory.send(VoiceState.STOP);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pending sync callbacks keyed by tag; each is removed when its result arrives, so it fires at
     * most once.
     */
    private final Map<String, ResultCallback> callbacks = new HashMap<>();


    private void handleSyncResult(AIUIEvent event) {
        switch (event.arg1) {
            case 13: {
                // The int becomes a string before it is compared with 3, so only a sync_dtype of
                // exactly 3 matches; success is reported to the callback when arg2 is 0.
                String syncType = event.data.getInt("sync_dtype") + "";
                if (("3").equals(syncType)) {
                    String sid = event.data.getString("sid");
                    Map<String, String> resultsMap = new HashMap<String, String>();
                    resultsMap.put("sid", sid);
                    resultsMap.put("ret", "" + event.arg2);
                    String tag = event.data.getString("tag");
                    if (!TextUtils.isEmpty(tag)) {
                        ResultCallback callback = callbacks.remove(tag);
                        if (callback != null) {
                            callback.onResult(0 == event.arg2);
                        }
                    }
                }
            }
            break;
            case 24: {
                // A sync_dtype of 4 becomes a green prompt reading 成功 when arg2 is 0 and 失败
                // otherwise.
                if (4 == event.data.getInt("sync_dtype")) {
                    String content = event.data.getString("result");
                    int ret = event.arg2;
                    Map<String, String> resultsMap = new HashMap<String, String>();
                    resultsMap.put("ret", "" + ret);
                    resultsMap.put("result", content);

                    VoiceRequestFactory.send(VoiceState.PROMPT,
                            TextUtil.wrapColor(String.format("动态实体数据状态查询结果 %s", ret == 0 ? "成功" : "失败"), "green"));
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * 停止录音
     */
    private void cancelRecognition() {
        // Stops recording without releasing the recorder, and with stopSpeaking set, so focus is
        // also abandoned and STOP sent.
        stopRecording(false, true);
    }

    /**
     * Opens the result window so up to two packets are parsed, then sends message type 7 and the
     * text as type 2 data; getBytes uses the platform default charset, UTF-8 on Android.
     */
    public void sendText(String command) {
        status = RecognizeState.WAITTING_PKG1;
        agent.sendMessage(new AIUIMessage(7, 0, 0, "", null));
        AIUIMessage textMsg = new AIUIMessage(2, 0, 0, "data_type=text", command.getBytes());
        agent.sendMessage(textMsg);
    }

    /**
     * Message type 19 is sent and the recorder stopped only while it is recording, which also ends
     * the RecordThread loop. releaseRecord frees and nulls the recorder so startRecording builds a
     * new one; stopSpeaking abandons this listener's audio focus and sends STOP.
     */
    public void stopRecording(boolean releaseRecord, boolean stopSpeaking) {
        if (audioRecord != null
                && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            String params = "data_type=audio,sample_rate=16000";
            AIUIMessage writeMessage = new AIUIMessage(19, 0, 0, params, null);
            agent.sendMessage(writeMessage);
            audioRecord.stop();
        }
        if (audioRecord != null && releaseRecord) {
            audioRecord.release();
            audioRecord = null;
        }
        if (stopSpeaking) {
            audioManager.abandonAudioFocus(this);
            VoiceRequestFactory.send(VoiceState.STOP);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
