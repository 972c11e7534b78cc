/*
 * A single shared instance that holds the app and accessibility contexts. It binds the speak
 * service and hands it to ConfigManager, and speaks through ConfigManager. It numbers each speech
 * so that only the latest one can clear the reading flag. Recognised results pass through
 * dispatch, which routes them one of three ways: action JSON to performAction, semantic JSON to
 * SemanticDispatcher, or plain text wrapped as an unknown-service result, with an operation added
 * when it answers a waiting question. Callbacks and background results are posted on a main-thread
 * handler.
 */
package com.elvator.dmvoice;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.dmvoice.skill.DeviceUtil2;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.PhoneServiceInterface;
import com.elvator.settings.SystemSettingActivity;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.util.TextUtil;
import com.telvemex.soundrecorder.actions.Action;
import com.telvemex.soundrecorder.actions.BaseAction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The voice assistant's link to the rest of the app: its context, speech through the screen
 * reader's speak service, starting the companion services, the edition check before recording,
 * and handing a recognised request on to the dispatcher that serves it.
 */
public class VoiceService {
    private static final String TAG = "VoiceService";

    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final VoiceService instance = new VoiceService();

    /**
     * True while the screen reader's speak service is bound. Without it replies are spoken
     * without waiting for the end of speech.
     */
    public static boolean bound = false;

    /**
     * Static, and set by init; getContext falls back to the app until init has run.
     */
    private static Context appContext;

    /**
     * Only set from an AccessibilityService context; stays null until one calls init.
     */
    private Context accessibilityService;

    /**
     * Speech callbacks and background results are posted here, so they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Values kept between requests, for example the "musicMessage" a companion app sends.
     */
    private final Map<String, Object> prefixCache = new HashMap<>();

    private Location location;

    /**
     * Each speech gets the next number; only the callback of the latest one ends reading, so a
     * speech cut off by a newer one does not report the newer one as done.
     */
    private final AtomicInteger speechId = new AtomicInteger();
    private volatile boolean reading = false;

    /**
     * On connect, sets bound and hands the binder's interface to ConfigManager; on disconnect,
     * clears bound and hands ConfigManager null.
     */
    private final ServiceConnection speakConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound = true;
            ConfigManager.getInstance().setSpeakService(PhoneServiceInterface.ToolboxServiceStub.asInterface(binder), getContext(), this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            ConfigManager.getInstance().setSpeakService(null, getContext(), this);
        }
    };

    public static VoiceService getInstance() {
        return instance;
    }

    /**
     * The application context; before any init it is the app itself, so classes that read assets
     * while loading find it.
     */
    public static Context getContext() {
        // PhoneApp.instance covers calls made before init, such as from static initialisers.
        return appContext != null ? appContext : PhoneApp.instance;
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Called by the voice service, the voice screen and the accessibility service. The
     * accessibility service is kept, because only its context may add the listening overlay.
     */
    public void init(Context context) {
        // The accessibility context is stored only when it comes from an AccessibilityService; any
        // other context leaves the stored one unchanged.
        if (context instanceof AccessibilityService) {
            accessibilityService = context;
        }
        // The application context is stored rather than the caller's, so an activity passed in is
        // not kept alive.
        appContext = context.getApplicationContext();
    }

    public Context getAccessibilityService() {
        return accessibilityService;
    }

    public Handler getHandler() {
        return handler;
    }

    public Map<String, Object> getPrefixCache() {
        return prefixCache;
    }

    /**
     * The last position a location helper reported.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Binds the screen reader's speak service and hands it to ConfigManager, which speaks through
     * it. Nothing happens while it is bound already.
     */
    public void bindSpeakService() {
        // bound becomes true only in onServiceConnected, so a second call made before the
        // connection arrives binds again.
        if (bound) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
        // Setting the package makes the intent explicit to this app, which bindService requires on
        // Android 5 and later.
        intent.setPackage(context.getPackageName());
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a failure is logged and
            // leaves bound false, so a later call retries.
            context.bindService(intent, speakConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "bindSpeakService", e);
        }
    }

    /**
     * Speaks text at once, cutting off what is being spoken. Colour tags are not read out.
     */
    public void speak(String text) {
        speakNow(text, null);
    }

    /**
     * Speaks text after what is being spoken, then runs callback on the main thread. The callback
     * also runs when the speech is stopped, and at once for empty text.
     */
    public void speakWithCallback(String text, Runnable callback) {
        // Null text becomes an empty string, and tags are removed before the emptiness check, so
        // text made only of tags counts as empty.
        String speech = toSpeech(text);
        if (Fusion.isEmpty(speech)) {
            if (callback != null) {
                // The callback is posted rather than run directly, so it always runs later on the
                // main thread, just as it would after real speech.
                handler.post(callback);
            }
            return;
        }
        // The new id marks this speech as the latest; reading is set before the speech is queued,
        // so isReading is already true on return.
        final int id = speechId.incrementAndGet();
        reading = true;
        // speakThen queues the speech behind what is being spoken, while speakNowThen below cuts
        // that off.
        ConfigManager.getInstance().speakThen(speech, () -> onSpoken(id, callback));
    }

    /**
     * Like speakWithCallback, but cuts off what is being spoken, as a ringing phone's question
     * must be heard at once.
     */
    public void speakThen(String text, Runnable callback) {
        speakNow(text, callback);
    }

    private void speakNow(String text, Runnable callback) {
        String speech = toSpeech(text);
        if (Fusion.isEmpty(speech)) {
            if (callback != null) {
                handler.post(callback);
            }
            return;
        }
        final int id = speechId.incrementAndGet();
        reading = true;
        ConfigManager.getInstance().speakNowThen(speech, () -> onSpoken(id, callback));
    }

    private void onSpoken(int id, Runnable callback) {
        handler.post(() -> {
            // For example: speech 1 is cut off by speech 2. Speech 1's completion carries id 1
            // while the counter is at 2, so reading stays true; only speech 2's completion clears
            // it. Each callback still runs.
            if (id == speechId.get()) {
                reading = false;
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    private static String toSpeech(String text) {
        return text == null ? "" : TextUtil.stripFontTags(text);
    }

    public void stopSpeak() {
        // Bumping the id means no completion from a speech started before this stop can clear
        // reading for a speech started after it.
        speechId.incrementAndGet();
        reading = false;
        ConfigManager.getInstance().stopSpeaking();
    }

    /**
     * True while something this class was asked to speak is still being read out.
     */
    public boolean isReading() {
        return reading;
    }

    /**
     * Starts a service of this app or of a companion app. False when it is not installed or may
     * not be started now.
     */
    public boolean startServiceWithAuth(Context context, Intent intent) {
        try {
            // startService returns null when no service matches the intent; exceptions, such as a
            // refused background start, are logged and give false.
            return context.startService(intent) != null;
        } catch (Exception e) {
            Log.e(TAG, "startServiceWithAuth " + intent.getAction(), e);
            return false;
        }
    }

    /**
     * Decides, before a recording starts, whether this edition may use voice input, and answers
     * handler with Boolean isBlock. The edition is what the screen reader reports: the evaluation
     * edition, or an edition that cannot be read, is blocked.
     */
    public void requestRefresh(CommonListFragment.RefreshRequestHandler handler) {
        // The answer is given synchronously on the calling thread; only the evaluation-version
        // check decides it.
        boolean isBlock = SystemSettingActivity.isEvaluationVersion(getContext());
        handler.onRefreshRequest(isBlock);
    }

    /**
     * Has the phone app refresh its SIM card numbers before a call or message is handled, then
     * answers handler on the main thread with the number of cards (0 when it could not be read).
     */
    public void refreshCardNumber(final CommonListFragment.RefreshRequestHandler refreshHandler) {
        // The card count is read on a separate thread, and the answer is posted back through the
        // main handler.
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                try {
                    // On an exception, count stays 0, so the handler is always answered.
                    count = DeviceUtil2.clearCardNumber();
                } catch (Exception e) {
                    Log.e(TAG, "refreshCardNumber", e);
                }
                // A final copy is needed because the lambda cannot capture count, which is
                // reassigned.
                final int cards = count;
                handler.post(() -> refreshHandler.onRefreshRequest(cards));
            }
        }.start();
    }

    /**
     * Hands one recognised request on to the dispatcher that serves it:
     * <ul>
     * <li>JSON naming an "action" (the language model's answer) becomes that Action's BaseAction,
     * filled from the same JSON, and is performed;</li>
     * <li>other JSON is a semantic result ("service", "semantic" or "operation" with slots) for
     * SemanticDispatcher;</li>
     * <li>plain text goes to SemanticDispatcher as an unmatched command: the dialogue it is
     * waiting on (an incoming call, a note, a slot question) takes it, or else its own rules.</li>
     * </ul>
     * An empty request gets the not-understood hint. The recogniser (HttpMethods) calls this with
     * the recognised text, or with the language model's answer.
     */
    public void dispatch(String result) {
        if (Fusion.isEmpty(result)) {
            // The hint is sent as a DONE request carrying text, not a payload.
            VoiceRequestFactory.send(VoiceState.DONE, TextUtil.getNoSpeakHint());
            return;
        }
        JSONObject json = null;
        String trimmed = result.trim();
        // Only text that starts with "{" after trimming is tried as JSON. A parse failure is
        // logged and leaves json null, so "{oops" is handled as plain text.
        if (trimmed.startsWith("{")) {
            try {
                json = JSON.parseObject(trimmed);
            } catch (Exception e) {
                Log.e(TAG, "dispatch " + result, e);
            }
        }
        if (json == null) {
            // For example, "answer" while the tag is hangup_or_hangoff gives
            // {"service":"unknown","text":"answer","operation":"answer_call","semantic":[{"slots":{}}]}.
            JSONObject text = new JSONObject();
            text.put("service", "unknown");
            // The original, untrimmed text is passed on as the text field.
            text.put("text", result);
            String operation = answerOperation(result);
            if (operation != null) {
                // handleResponse takes an operation with a semantic entry for it.
                text.put("operation", operation);
                text.put("semantic", JSON.parseArray("[{\"slots\":{}}]"));
            }
            // Serialised again, because handleResponse takes a JSON string.
            SemanticDispatcher.getInstance().handleResponse(text.toJSONString());
        } else if (json.containsKey("action")) {
            // The presence of the "action" key alone decides this path, whatever other fields the
            // JSON has.
            performAction(json);
        } else {
            // The trimmed string is passed on as given, not the parsed object.
            SemanticDispatcher.getInstance().handleResponse(trimmed);
        }
    }

    /**
     * The operation that the waiting question's handler reads, for words that answer it with one
     * of the choices it asks for; null for any other words.
     */
    private static String answerOperation(String words) {
        // The conversation tag of the waiting question decides which choices are looked for.
        String tag = SemanticDispatcher.getInstance().getConversationTag();
        // Locale.ROOT keeps lowercasing independent of the device locale, so "Answer" matches
        // "answer" everywhere; the Chinese words are unaffected by case.
        String said = words.toLowerCase(java.util.Locale.ROOT);
        // The answer words are checked first, so text containing both an answer word and a hang-up
        // word gives answer_call.
        if ("hangup_or_hangoff".equals(tag) && (said.contains("接听") || said.contains("answer"))) {
            return "answer_call";
        } else if ("hangup_or_hangoff".equals(tag) && (said.contains("挂断") || said.contains("hang up"))) {
            return "ring_off";
        } else if ("confirm".equals(tag) && (said.contains("确定") || said.contains("confirm") || said.contains("yes"))) {
            return "CONFIRM";
        }
        return null;
    }

    private void performAction(JSONObject json) {
        BaseAction baseAction;
        try {
            // Action.valueOf throws for an unknown name or a null value, and toJavaObject fills
            // the action's class from fields with matching names; any such failure ends in the
            // not-understood hint.
            Action action = Action.valueOf(json.getString("action"));
            baseAction = json.toJavaObject(action.getActionClass());
            // The action is set after deserialising, so it is not left to whatever the JSON holds
            // for that field.
            baseAction.setAction(action);
        } catch (Exception e) {
            Log.e(TAG, "performAction " + json, e);
            VoiceRequestFactory.send(VoiceState.DONE, TextUtil.getNoSpeakHint());
            return;
        }
        // perform is called outside the try, so its own exceptions are not turned into the hint.
        baseAction.perform();
    }
}
