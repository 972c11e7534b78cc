/*
 * Holds the state of one voice request at a time in a singleton. startRecordAudio starts the
 * recogniser with speechCallback, whose events are posted to the voice service's handler and
 * turned into VoiceRequests, and recognised words reach handleRecognized. requestWhisper and
 * requestModel run blocking OkHttp calls on new threads and post the results to the main looper,
 * each with the generation number it captured, so cancel or any newer request makes an older
 * result be ignored. pendingCall holds the one HTTP call that cancel can cut off. newChatRequest
 * and getClient let AiService use the same client and endpoint.
 */
package com.telvemex.soundrecorder.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.ai.gpt.ChatModel;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.dmvoice.sound.DistinguishSoundEffects;
import com.elvator.support.Fusion;
import com.telvemex.soundrecorder.conversation.MultiTurnConversationHandler;
import com.telvemex.soundrecorder.model.request.ChatCompletion;
import com.telvemex.soundrecorder.model.request.Message;
import com.telvemex.soundrecorder.model.response.ChatChoice;
import com.telvemex.soundrecorder.model.response.ChatCompletionResponse;
import com.telvemex.soundrecorder.model.response.WhisperResponse;
import com.telvemex.soundrecorder.speech.NaverRecognizer;
import com.telvemex.soundrecorder.speech.SpeechTextCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The voice assistant's way from speech to a reply: it records and recognises one utterance,
 * asks the language model what the words request, and hands the answer on. Also the blocking
 * chat client of the actions.
 * <p/>
 * Recognised words go, in this order, to the dialogue of a multi-turn action that waits for
 * them, to the semantic dialogue that waits for them (VoiceService.dispatch with the words), or
 * to the language model. The model's answer is JSON naming an action: an action that may need
 * more answers from the user goes to MultiTurnConversationHandler, any other answer to
 * VoiceService.dispatch. An answer that is not JSON is the reply itself.
 * <p/>
 * Recording states go out as VoiceRequests: START_RIP when the recogniser listens, STOP when the
 * utterance has ended, PEOPLESPEAK with the words.
 */
public class HttpMethods {
    private static final String TAG = "HttpMethods";

    /**
     * Sent as the bearer token on every request built here, chat and transcription alike.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final HttpMethods instance = new HttpMethods();

    /**
     * One client serves this class and AiService, so both share its connection pool and its
     * 60-second limits on connect, read and write.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The voice service's handler, kept from startRecordAudio; results are handled on its thread.
     */
    private Handler handler;

    /**
     * Volatile because callers read it through isRecording while posted callbacks change it.
     */
    private volatile boolean recording = false;

    /**
     * An utterance has ended and its words, or the model's answer to them, are still awaited.
     */
    private volatile boolean recognizing = false;

    /**
     * Counts requests; a result whose number is no longer current belongs to a cancelled one.
     */
    private volatile int generation = 0;

    /**
     * The tracked HTTP call in flight, either a transcription or a model request. A newer tracked
     * call overwrites it, and each call clears it only if it is still its own.
     */
    private volatile Call pendingCall;

    private final SpeechTextCallback speechCallback = new SpeechTextCallback() {
        @Override
        public void onResult(final String text) {
            post(() -> {
                // Both flags clear on any result, even an empty one; handleRecognized then decides
                // what empty text means.
                recording = false;
                recognizing = false;
                if (!Fusion.isEmpty(text)) {
                    VoiceRequestFactory.send(VoiceState.PEOPLESPEAK, text);
                }
                handleRecognized(text);
            });
        }

        @Override
        public void onError(int errorCode, final String errorMessage) {
            Log.e(TAG, "recognition failed: " + errorCode);
            post(() -> {
                // Read before clearing, so STOP goes out only when onSpeechEnd has not sent it
                // already. DONE then carries the error message and ends the dialogue.
                boolean wasRecording = recording;
                recording = false;
                recognizing = false;
                if (wasRecording) {
                    VoiceRequestFactory.send(VoiceState.STOP);
                }
                VoiceRequestFactory.send(VoiceState.DONE, errorMessage);
            });
        }

        @Override
        public void onSpeechStart() {
            post(() -> {
                // The start sound and START_RIP wait for the recogniser's report rather than going
                // out in startRecordAudio.
                DistinguishSoundEffects.playDistinguishStart();
                VoiceRequestFactory.send(VoiceState.START_RIP);
            });
        }

        @Override
        public void onSpeechEnd() {
            post(() -> {
                // The check stops a late end report, arriving after cancel or stopRecordAudio,
                // from setting recognizing again or sending a second STOP.
                if (recording) {
                    recording = false;
                    recognizing = true;
                    VoiceRequestFactory.send(VoiceState.STOP);
                }
            });
        }
    };

    public static HttpMethods getInstance() {
        return instance;
    }

    /**
     * Base address of the language-model server; the system property com.elvator.llm.server
     * points it elsewhere.
     */
    public static String getServer() {
        // Paths are appended directly, so the value must end with "/"; without it the host runs
        // into the path, as in "host:8080v1/chat/completions".
        return System.getProperty("com.elvator.llm.server", "https://api.openai.com/");
    }

    /**
     * A POST of chatCompletion to the chat completions endpoint.
     */
    static Request newChatRequest(ChatCompletion chatCompletion) {
        return new Request.Builder()
                .url(getServer() + "v1/chat/completions")
                .header("Authorization", "Bearer " + API_KEY)
                .post(RequestBody.create(JSON.toJSONString(chatCompletion), JSON_TYPE))
                .build();
    }

    OkHttpClient getClient() {
        return client;
    }

    private void post(Runnable runnable) {
        // Read once into a local, so release clearing the field cannot change it between the check
        // and the post. Without a handler, results go to the main looper.
        Handler h = handler;
        (h != null ? h : mainHandler).post(runnable);
    }

    /**
     * Starts listening for one utterance. Nothing happens while one is being recorded already.
     */
    public void startRecordAudio(Handler handler) {
        // The handler is replaced even when the call returns early, so later results go to the
        // newest handler.
        this.handler = handler;
        if (recording) {
            return;
        }
        // Bumping the counter makes any transcription or model answer still in flight be ignored
        // when it arrives.
        generation++;
        recording = true;
        recognizing = false;
        NaverRecognizer.getInstance().recognize(speechCallback);
    }

    /**
     * Stops listening and drops the utterance. releaseRecord also frees the recogniser; notifyStop
     * posts STOP, which ends the listening ripple.
     */
    public void stopRecordAudio(boolean releaseRecord, boolean notifyStop) {
        // Captured before clearing, so STOP goes out only for a recording that was in progress.
        boolean wasRecording = recording;
        recording = false;
        recognizing = false;
        if (releaseRecord) {
            NaverRecognizer.getInstance().release();
        } else {
            NaverRecognizer.getInstance().cancel();
        }
        if (notifyStop && wasRecording) {
            VoiceRequestFactory.send(VoiceState.STOP);
        }
    }

    /**
     * The user has finished speaking: the utterance ends now and is recognised.
     */
    public void speechEnd() {
        if (recording) {
            NaverRecognizer.getInstance().stop();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRecordingOrRecognizing() {
        // recognizing covers the wait after STOP until the words, and any model answer for them,
        // arrive.
        return recording || recognizing;
    }

    /**
     * Drops the utterance being recorded or recognised and the model request for it. Posts STOP
     * when it was recording.
     */
    public void cancel() {
        // Bumped first, so a result that a background thread posts just now is dropped when it
        // runs on the main thread.
        generation++;
        Call call = pendingCall;
        pendingCall = null;
        if (call != null) {
            call.cancel();
        }
        // Cancels rather than releases the recogniser, so it can be used again; STOP goes out only
        // if it was recording.
        stopRecordAudio(false, true);
    }

    public void release() {
        cancel();
        // With no handler, post sends later recogniser events to the main looper.
        handler = null;
    }

    /**
     * Handles a request given from outside the recogniser: voice is an audio recording's file,
     * which is transcribed first, or else the words of the request themselves.
     */
    public void requestWhisper(final String voice) {
        if (Fusion.isEmpty(voice)) {
            return;
        }
        final File file = new File(voice);
        // A string that names no regular file is taken as the words themselves. For example, "call
        // home" skips transcription and goes straight to PEOPLESPEAK and handleRecognized.
        if (!file.isFile()) {
            VoiceRequestFactory.send(VoiceState.PEOPLESPEAK, voice);
            handleRecognized(voice);
            return;
        }
        // Pre-increment, so the captured number belongs to this request.
        final int requestGeneration = ++generation;
        recognizing = true;
        new Thread() {
            @Override
            public void run() {
                final String text = transcribe(file);
                mainHandler.post(() -> {
                    if (requestGeneration != generation) {
                        return;
                    }
                    recognizing = false;
                    // null means the server could not be asked and becomes an ERROR; "" means
                    // nothing was heard and goes on to handleRecognized.
                    if (text == null) {
                        VoiceRequestFactory.send(VoiceState.ERROR, VoiceService.getString(StringRes.error_network));
                        return;
                    }
                    if (!Fusion.isEmpty(text)) {
                        VoiceRequestFactory.send(VoiceState.PEOPLESPEAK, text);
                    }
                    handleRecognized(text);
                });
            }
        }.start();
    }

    /**
     * The text of the recording, "" when nothing was heard, null when the server could not be
     * asked.
     */
    private String transcribe(File file) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("model", "whisper-1")
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        Request request = new Request.Builder()
                .url(getServer() + "v1/audio/transcriptions")
                .header("Authorization", "Bearer " + API_KEY)
                .post(body)
                .build();
        Call call = client.newCall(request);
        // Tracked so cancel can cut the upload off. The call then throws, transcribe returns null,
        // and the generation check drops the posted result.
        pendingCall = call;
        try (Response response = call.execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                Log.e(TAG, "transcription failed: " + response.code());
                return null;
            }
            WhisperResponse whisper = JSON.parseObject(responseBody.string(), WhisperResponse.class);
            // A response without text counts as nothing heard, not as a failure.
            return whisper == null || whisper.getText() == null ? "" : whisper.getText().trim();
        } catch (Exception e) {
            Log.e(TAG, "transcription failed", e);
            return null;
        } finally {
            // A newer tracked call may have replaced this one, and it must stay cancellable.
            if (pendingCall == call) {
                pendingCall = null;
            }
        }
    }

    /**
     * Sends the recognised words to whoever waits for them, or to the language model.
     */
    private void handleRecognized(String text) {
        MultiTurnConversationHandler multiTurn = MultiTurnConversationHandler.getInstance();
        // For empty words, a waiting multi-turn question is asked again. Otherwise the semantic
        // dialogue may retry, and if it does not, the empty text is dispatched.
        if (Fusion.isEmpty(text)) {
            if (multiTurn.isMultiTurnConversationActive()) {
                multiTurn.repeatQuestion();
            } else if (!SemanticDispatcher.getInstance().retryConversation()) {
                VoiceService.getInstance().dispatch(text);
            }
            return;
        }
        // The multi-turn dialogue gets the words first, so while its question waits, neither the
        // semantic dialogue nor a fresh model request here sees them.
        if (multiTurn.handleInput(text)) {
            return;
        }
        if (SemanticDispatcher.getInstance().isConversationActive()) {
            VoiceService.getInstance().dispatch(text);
            return;
        }
        requestModel(text);
    }

    /**
     * Asks the language model what text requests, and hands its answer on (see the class
     * comment). A failed request is reported as an ERROR.
     */
    public void requestModel(final String text) {
        final int requestGeneration = ++generation;
        // Kept true until the answer is posted, so isRecordingOrRecognizing stays true while the
        // model is asked.
        recognizing = true;
        final ChatCompletion chatCompletion = buildRecognizeRequest(text);
        new Thread() {
            @Override
            public void run() {
                ChatCompletionResponse response = execute(chatCompletion, true);
                final String answer = getFirstContent(response);
                mainHandler.post(() -> {
                    // A stale answer is dropped without touching recognizing, which now belongs to
                    // the newer request.
                    if (requestGeneration != generation) {
                        return;
                    }
                    recognizing = false;
                    onModelAnswer(text, answer);
                });
            }
        }.start();
    }

    private ChatCompletion buildRecognizeRequest(String text) {
        // The current date, time and weekday, in the default locale, are formatted into the system
        // prompt template.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE", Locale.getDefault()).format(new Date());
        List<Message> messages = new ArrayList<>();
        messages.add(Message.builder().role(Message.Role.SYSTEM.getValue())
                .content(String.format(VoiceService.getString(StringRes.gpt_voice_recognize_system), now))
                .build());
        // The user's words are formatted into the prompt template as the single user message.
        messages.add(Message.of(String.format(VoiceService.getString(StringRes.gpt_voice_recognize_prompt), text)));
        return ChatCompletion.builder()
                .model(ChatModel.GPT_4o_mini.getName())
                .messages(messages)
                .stream(false)
                .build();
    }

    private void onModelAnswer(String text, String answer) {
        // null covers a failed request as well as a response without a first message.
        if (answer == null) {
            VoiceRequestFactory.send(VoiceState.ERROR, VoiceService.getString(StringRes.error_network));
            return;
        }
        String content = stripCodeFence(answer);
        // Text that is not a JSON object once the fence is removed is the reply itself and is
        // spoken as DONE.
        if (!content.startsWith("{")) {
            VoiceRequestFactory.send(VoiceState.DONE, content);
            return;
        }
        try {
            JSONObject json = JSON.parseObject(content);
            // Actions that search or answer take the request from description.
            if (json.containsKey("action") && Fusion.isEmpty(json.getString("description"))) {
                // For example, {"action":"X"} with the words "weather tomorrow" becomes
                // {"action":"X","description":"weather tomorrow"}; a description the model gave is
                // kept.
                json.put("description", text);
                content = json.toJSONString();
            }
        } catch (Exception e) {
            // An unreadable object is passed on unchanged; handleAnswer then returns false and
            // dispatch gets it.
            Log.e(TAG, "unreadable answer: " + content, e);
        }
        // Multi-turn actions are tried first, so dispatch gets only what handleAnswer rejects.
        if (MultiTurnConversationHandler.getInstance().handleAnswer(content)) {
            return;
        }
        try {
            VoiceService.getInstance().dispatch(content);
        } catch (VoiceException e) {
            // An action that cannot be carried out says why (for example a web search without
            // its page loader).
            VoiceRequestFactory.send(e.getPromptType(), e.getText());
        }
    }

    /**
     * The answer without the ```json ... ``` fence a model may put around it.
     */
    private static String stripCodeFence(String answer) {
        String content = answer.trim();
        if (content.startsWith("```")) {
            // The first newline ends the opening fence line and the last ``` closes the fence. For
            // "```json", a newline, {"a":1}, a newline and "```", start is 7 and end is 16, which
            // leaves {"a":1}.
            int start = content.indexOf('\n');
            int end = content.lastIndexOf("```");
            // Without a newline or a closing fence, the text is returned as it is, trimmed.
            if (start > 0 && end > start) {
                content = content.substring(start + 1, end).trim();
            }
        }
        return content;
    }

    private static String getFirstContent(ChatCompletionResponse response) {
        // Any missing part yields null, which onModelAnswer reports like a failed request.
        if (response == null || Fusion.isEmpty(response.getChoices())) {
            return null;
        }
        ChatChoice choice = response.getChoices().get(0);
        if (choice == null || choice.getMessage() == null) {
            return null;
        }
        return choice.getMessage().getContent();
    }

    /**
     * Sends chatCompletion and waits for the answer. Blocks; call it off the main thread. Null
     * when the server could not be reached or answered with an error.
     */
    public ChatCompletionResponse chatCompletion(ChatCompletion chatCompletion) {
        return execute(chatCompletion, false);
    }

    /**
     * tracked requests are the recogniser's own; cancel() cuts them off.
     */
    private ChatCompletionResponse execute(ChatCompletion chatCompletion, boolean tracked) {
        // Only requestModel tracks its call, so cancel does not cut off calls made through
        // chatCompletion.
        Call call = client.newCall(newChatRequest(chatCompletion));
        if (tracked) {
            pendingCall = call;
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "chat request failed: " + response.code());
                return null;
            }
            return JSON.parseObject(body.string(), ChatCompletionResponse.class);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "chat request failed", e);
            return null;
        } finally {
            // Clears the field only if no newer tracked call has replaced it.
            if (tracked && pendingCall == call) {
                pendingCall = null;
            }
        }
    }
}
