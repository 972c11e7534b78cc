/*
 * Background voice-assistant service that reacts to VoiceRequest events posted on RxBus, driving
 * recording, spoken replies and a ripple overlay drawn in an accessibility window. onCreate
 * initialises the speech singletons, makes the service its own SpeakCallback and subscribes
 * voiceEventHandler on the main thread; release2 and onDestroy undo this. Voice input enters
 * through onStartCommand actions or the BEGIN state, passes VoiceService.requestRefresh and ends
 * in HttpMethods recording; results come back as WAITTING, DONE and stream states. The static
 * timestamps lastStartTime and lastStopTime keep a start and a cancel from acting within one
 * second of each other.
 */
package com.elvator.dmvoice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telvemex.soundrecorder.app.ApplicationManager;
import com.telvemex.soundrecorder.contact.ContactManager;
import com.telvemex.soundrecorder.conversation.MultiTurnConversationHandler;
import com.telvemex.soundrecorder.http.AiService;
import com.telvemex.soundrecorder.http.HttpMethods;
import com.telvemex.soundrecorder.speech.NaverRecognizer;
import com.telvemex.soundrecorder.speech.SpeakStreamTools;
import com.telvemex.soundrecorder.speech.TTSService;
import com.telvemex.soundrecorder.view.WebScraperInstance;
import com.elvator.common.ConfigManager;
import com.elvator.common2.DeviceUtil;
import com.elvator.dmvoice.callback.SpeakCallback;
import com.elvator.dmvoice.command.ContextTextProvider;
import com.elvator.dmvoice.eventbus.RxBus;
import com.elvator.dmvoice.semantic.AudioPlayer;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.dmvoice.skill.BaseIntent;
import com.elvator.dmvoice.skill.DeviceControlIntent;
import com.elvator.dmvoice.skill.DeviceUtil2;
import com.elvator.dmvoice.sound.DistinguishSoundEffects;
import com.elvator.dmvoice.ui.RippleLayout;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.util.NumberParser;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DMVoiceService extends Service implements SpeakCallback {

    public boolean enabled = false;

    /**
     * Set to this service in onCreate and cleared in release2; every branch of voiceEventHandler
     * that shows or speaks text goes through it.
     */
    private SpeakCallback callback;

    private TelephonyManager telephonyManager;

    /**
     * Registered only from the incoming-call branch of onStartCommand, after the hang-up or answer
     * question has been asked.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // An IDLE report is ignored while DeviceUtil.isCallState still sees a call, so the
            // listener stays registered.
            if (state == TelephonyManager.CALL_STATE_IDLE && DeviceUtil.isCallState(DMVoiceService.this)) {
                return;
            }
            // Answering or ending the call cancels the pending question: speech, recording and the
            // dispatcher state are stopped and the dispatcher is unmuted.
            if (state != TelephonyManager.CALL_STATE_RINGING) {
                SemanticDispatcher.getInstance().setMute(DMVoiceService.this, false);
                stopListening();
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Unregisters itself so later call changes no longer reach the service.
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }
    };

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        DMVoiceService getService() {
            return DMVoiceService.this;
        }
    }

    /**
     * Result of VoiceService.requestRefresh: true means the feature is blocked, so a DONE notice
     * is posted instead of recording; false starts recording.
     */
    private final CommonListFragment.RefreshRequestHandler refreshHandler = isBlock -> {
        if ((Boolean) isBlock) {
            VoiceRequestFactory.send(VoiceState.DONE, "该功能公益版用户暂不支持，如需使用此功能，请直接拨打4000000000购买正式版。");
        } else {
            startVoiceRecording();
        }
    };

    private Subscription dataSubscription;

    /**
     * elapsedRealtime of the last cancelOngoing that got past the start guard; 0 means no cancel
     * yet.
     */
    private static long lastStopTime = 0;

    /**
     * elapsedRealtime of the last startVoiceInput that got past the one-second guard; 0 lets the
     * first start through.
     */
    private static long lastStartTime = 0;

    /**
     * The record task queued behind the latest WAITTING speech; cancelled by stopListening and
     * startVoiceRecording so that speech which finishes late cannot start a second recording.
     */
    private RecordStartTask recordTask = null;

    /**
     * Receives every VoiceRequest on the main thread (see the observeOn in onCreate), so overlay
     * and handler work here needs no extra thread switching.
     */
    private final Action1<VoiceRequest> voiceEventHandler = new Action1<VoiceRequest>() {

        @Override
        public void call(VoiceRequest request) {
            switch (request.getStatus()) {
                case READY:
                    // READY says nothing unless the network is down.
                    if (!NumberParser.isNetworkAvailable()) {
                        callback.onSpeak("当前没有网络，请检查您的网络后再试！", true, VoiceState.READY, null);
                    }
                    break;

                case BEGIN:
                    vibrate();
                    startVoiceInput();
                    break;

                case PROMPT:
                case ERROR:
                    // The overlay is removed before the text is spoken with refresh true, which is
                    // what makes onSpeak voice it.
                    hideOverlay();
                    if (request.getText() != null) {
                        callback.onSpeak(request.getText(), true, request.getStatus(), null);
                    }
                    break;

                case UNDERSTANDERGRAMMAR:
                    if (request.getText() != null) {
                        // Shown with refresh false, which this service's onSpeak does not voice,
                        // then re-posted as WAITTING so the WAITTING branch speaks it and starts
                        // recording afterwards.
                        callback.onSpeak(request.getText(), false, VoiceState.WAITTING, null);
                        VoiceRequestFactory.send(VoiceState.WAITTING, request.getText());
                    }
                    break;

                case START_RIP:
                    showOverlay();
                    callback.onSpeak(request.getText(), false, VoiceState.START_RIP, null);
                    break;

                case STOP_RIP:
                    hideOverlay();
                    callback.onSpeak(request.getText(), false, VoiceState.STOP_RIP, null);
                    break;

                case STOP:
                    // The end sound is skipped during a multi-turn conversation; STOP_RIP is
                    // always posted so the overlay is hidden.
                    if (!SemanticDispatcher.getInstance().isConversationActive()) {
                        DistinguishSoundEffects.playDistinguishEnd();
                    }

                    VoiceRequestFactory.send(VoiceState.STOP_RIP);
                    break;

                case PEOPLESPEAK:
                    if (request.getText() != null) {
                        callback.onSpeak(request.getText(), false, VoiceState.PEOPLESPEAK, null);
                    }
                    break;

                case WAITTING:
                    if (request.getText() != null) {
                        // Without a bound VoiceService the text is not spoken; handler message 0
                        // posts BEGIN after 1500 ms to start input directly.
                        if (!VoiceService.bound) {
                            handler.sendEmptyMessageDelayed(0, 1500);
                        } else {
                            String text = request.getText();
                            recordTask = new RecordStartTask();
                            // The incoming-call question, which onStartCommand ends with this
                            // marker, uses speakThen; any other text uses speakWithCallback. Both
                            // take recordTask so recording starts after speech unless the task is
                            // cancelled first.
                            if (text != null && text.contains("请选择挂断还是接听。")) {
                                VoiceService.getInstance().speakThen(text, recordTask);
                            } else {
                                VoiceService.getInstance().speakWithCallback(text, recordTask);
                            }
                        }
                    }
                    break;

                case DONE:
                    //@MultiTurnConversation:多轮对话
                    MultiTurnConversationHandler.getInstance().stopMultiTurnConversation();
                    // A payload describes itself into the prompt; a BaseIntent payload also
                    // becomes the dispatcher's listener before that prompt is spoken.
                    ContextTextProvider payload = request.getPayload();
                    if(payload != null) {
                        if(payload instanceof BaseIntent) {
                            SemanticDispatcher.getInstance().setListener((BaseIntent) payload);
                        }
                        String prompt = payload.describe(DMVoiceService.this);
                        if (!Fusion.isEmpty(prompt)) {
                            // Unbound: the prompt is voiced through onSpeak and the request
                            // callback runs at once. Bound: VoiceService speaks it and runs the
                            // callback after speech, while onSpeak gets refresh false so it is not
                            // spoken twice.
                            if (!VoiceService.bound) {
                                callback.onSpeak(prompt, true, VoiceState.PROMPT, request.getMessage());
                                if (request.getCallback() != null) {
                                    request.getCallback().call();
                                }
                            } else {
                                VoiceService.getInstance().speakWithCallback(prompt, () -> {
                                    if (request.getCallback() != null) {
                                        request.getCallback().call();
                                    }
                                });
                                callback.onSpeak(prompt, false, VoiceState.WAITTING, request.getMessage());
                            }
                        }
                    }else{
                        // Without a payload only the plain text, if any, is spoken.
                        if (request.getText() != null) {
                            callback.onSpeak(request.getText(), true, VoiceState.PROMPT, null);
                        }
                    }

                    // Every DONE updates the not-understood streak and then releases
                    // VoiceManager2, whichever branch ran above.
                    handleNotUnderstood(request);
                    VoiceManager2.getInstance().releaseAll();
                    break;

                case STREAM:
                    if (request.getText() != null) {
                        // refresh true with the STREAM state makes onSpeak append the text to the
                        // TTS stream instead of starting new speech.
                        callback.onSpeak(request.getText(), true, VoiceState.STREAM, null);
                    }
                    break;
                case STREAM_STOP:
                    // refresh is false, so this service's onSpeak ignores the null text.
                    callback.onSpeak(null, false, VoiceState.STREAM_STOP, null);
                    break;

                default:
                    break;
            }
        }

        // Inflated on the first show and reused for each later show and hide.
        private View overlayView;

        private RippleLayout rippleLayout;

        private void showOverlay() {
            try {
                // No overlay is drawn while MainActivity is active.
                if (MainActivity.isActive()) {
                    return;
                }

                // The window is added through the accessibility service's context because
                // TYPE_ACCESSIBILITY_OVERLAY windows can only be added by an accessibility
                // service.
                Context context = VoiceService.getInstance().getAccessibilityService();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                if (overlayView == null) {
                    overlayView = View.inflate(context, LayoutRes.voicepopu, null);
                    FrameLayout llLayout = (FrameLayout) overlayView.findViewById(IdRes.ll_layout);
                    rippleLayout = (RippleLayout) overlayView.findViewById(IdRes.ripple_layout);
                }

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.format = PixelFormat.TRANSLUCENT;
                params.x = 0;
                params.y = 0;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // FLAG_NOT_TOUCHABLE lets touches pass through the full-screen overlay to whatever
                // is underneath.
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                params.token = null;
                params.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗口至左上角

                // Any failure here, including adding a view that is already attached, is caught
                // and logged, so a failed show leaves the voice flow running.
                wm.addView(overlayView, params);
                rippleLayout.start();
            } catch (Exception e) {
                Log.e("DMVoiceService", "Error in showVoicePopuWindow", e);
                e.printStackTrace();
            }
        }

        private void hideOverlay() {
            // Nothing happens when the overlay was never inflated or is not currently shown.
            if (overlayView != null && overlayView.isShown()) {
                try {
                    rippleLayout.stop();
                    WindowManager wm = (WindowManager) VoiceService.getInstance().getAccessibilityService().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Count of consecutive DONE requests whose text is the not-understood reply; static, so it
     * persists across service instances in the same process.
     */
    private static int notUnderstoodCount = 0;

    /**
     * Example: five DONE requests in a row with no payload and text containing the not-understood
     * phrase raise the count 1 to 5; on the fifth it resets to 0, a hint is spoken, and handler
     * message 2 then opens the help menu. A DONE with a payload or any other text resets the count
     * to 0.
     */
    private void handleNotUnderstood(VoiceRequest request) {
        // 只检查普通语音请求（非技能请求）的“没听懂”情况
        if (request.getPayload() != null) {
            notUnderstoodCount = 0;
            return;
        }

        String text = request.getText();
        if (text == null || !text.contains("没听懂哦")) {
            notUnderstoodCount = 0;
            return;
        }

        notUnderstoodCount++;
        if (notUnderstoodCount >= 5) {
            notUnderstoodCount = 0;
            VoiceService.getInstance().speakWithCallback("我只能做我会的东西，先来学习哦", new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                VoiceRequestFactory.send(VoiceState.BEGIN);
            } else if (msg.what == 1) {
                new Thread() {
                    public void run() {
                        ContactManager.getInstance().init(DMVoiceService.this);
                    }
                }.start();
            } else if (msg.what == 2) {
                Intent intent = new Intent();
                intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.settings.activity.DMVoiceMenuActivity");
                intent.putExtra("help", true);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchHelper.launchWithIntent(DMVoiceService.this, intent);
            }
        }
    };

    /**
     * Debounces contact changes: each change drops the pending reload and schedules a new one 1000
     * ms later, so a burst of edits causes one reload.
     */
    private final ContentObserver contactObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    /**
     * Reloads the installed-app list whenever a package is added or removed (filter set in
     * onCreate).
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ApplicationManager.getInstance().init(context);
        }

    };

    /**
     * Initialises VoiceService as a side effect; voice is available only when the call-answer
     * setting is on and a network is connected.
     */
    public static boolean isVoiceAvailable(Context context) {
        VoiceService.getInstance().init(context);

        return SettingsStore.getInstance().isCallAnswer() && isNetworkConnected(context);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Cancels the queued record task, then stops speech, resets the dispatcher and stops audio
     * recording.
     */
    private void stopListening() {
        if (recordTask != null) {
            recordTask.cancel2();
        }

        VoiceService.getInstance().stopSpeak();
        SemanticDispatcher.getInstance().reset();

        HttpMethods.getInstance().stopRecordAudio(true,true);
    }

    //停止一切
    public static boolean cancelOngoing() {
        // Example: a start at t=5000 ms and a cancel at t=5600 ms gives 600 < 1000, so true is
        // returned without stopping anything or updating lastStopTime. Otherwise recording,
        // recognition or speech is cancelled with a DONE notice, or reading is stopped; the result
        // is whether either happened.
        if (SystemClock.elapsedRealtime() - lastStartTime < 1000) {
            return true;
        }
        lastStopTime = SystemClock.elapsedRealtime();

        boolean ret = false;
        if (HttpMethods.getInstance().isRecordingOrRecognizing()
                || TTSService.getInstance().isSpeaking()
                ||SpeakStreamTools.getInstance().isSpeaking()) {
            HttpMethods.getInstance().cancel();
            AiService.getInstance().cancel();
            TTSService.getInstance().clear();
            VoiceRequestFactory.send(VoiceState.DONE, VoiceService.getString(StringRes.canceled));
            ret = true;
        } else if (VoiceService.getInstance().isReading()) {
            ConfigManager.stopReading();
            ret = true;
        }
        return ret;
    }

    public static boolean isBusy() {      //记录忙的状态
        // Example: a cancel at t=10000 ms and a check at t=10400 ms report not busy even if speech
        // is still winding down.
        if (HttpMethods.getInstance().isRecordingOrRecognizing()
                || TTSService.getInstance().isSpeaking()
                ||SpeakStreamTools.getInstance().isSpeaking()
                || VoiceService.getInstance().isReading()) {
            return SystemClock.elapsedRealtime() - lastStopTime >= 1000; //1000ms之后的忙状态才生效
        }
        return false;
    }

    private void startVoiceRecording() {
        // Reached only through refreshHandler: music and an AudioPlayer in play state 1 are
        // paused, device data is loaded, and earlier speech or record tasks are stopped before
        // recording starts.
        DeviceControlIntent.switchMusic(false, false);
        if (AudioPlayer.getInstance().getPlayState() == 1) {
            AudioPlayer.getInstance().pause();
        }
        DeviceUtil2.loadCardNumbers(this);
        DeviceUtil2.initDeviceModel(this);
        if (recordTask != null) {
            recordTask.cancel2();
        }

        VoiceService.getInstance().stopSpeak();
        SemanticDispatcher.getInstance().reset();

        HttpMethods.getInstance().startRecordAudio(handler);
    }

    /**
     * Runs after WAITTING speech; once cancel2 has been called the run is a no-op, so a stale task
     * never starts recording.
     */
    private class RecordStartTask implements Runnable {
        private boolean active = true;

        public void cancel2() {
            active = false;
        }

        @Override
        public void run() {
            if (active) {
                HttpMethods.getInstance().startRecordAudio(handler);
            }
        }
    }

    private void startVoiceNotepad() {
        // Input is started before the notepad conversation, so the one-second start guard applies
        // here as well.
        startVoiceInput();
        SemanticDispatcher.getInstance().startNotepadConversation();
    }

    public void startVoiceInput() {
        // lastStartTime is updated before the checks below, so even a start that ends in the
        // permission request blocks another start for one second.
        if (SystemClock.elapsedRealtime() - lastStartTime < 1000) {
            return;
        } else {
            lastStartTime = SystemClock.elapsedRealtime();
        }

        // If c.l.a.b_2.a returns false for RECORD_AUDIO, LaunchHelper.launchRecordPermission is
        // called and no input starts.
        if (!c.l.a.b_2.a(this, Manifest.permission.RECORD_AUDIO)) {
            LaunchHelper.launchRecordPermission(this);
            return;
        }

        // Starting while already recording ends the speech segment instead of starting again;
        // otherwise any AI stream and queued TTS are dropped before the refresh request that leads
        // to refreshHandler.
        if (HttpMethods.getInstance().isRecording()) {
            HttpMethods.getInstance().speechEnd();
        } else {
            if (AiService.getInstance().isStreaming()) {
                AiService.getInstance().cancel();
                TTSService.getInstance().clear();
            }

            VoiceService.getInstance().requestRefresh(refreshHandler);
        }
    }

    //震屏
    private void vibrate() {
        Vibrator vibrator = (Vibrator) VoiceService.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator or a failing vibrate call only skips the 50 ms buzz.
        if (vibrator != null) {
            try {
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initContactsAndApps() {
        // Contacts and apps are loaded, and the observer registered, only when c.l.a.b_2.a is true
        // for both contact permissions; loading runs on a new thread, and the observer also
        // watches descendant URIs.
        if (c.l.a.b_2.a(this, Manifest.permission.READ_CONTACTS) && c.l.a.b_2.a(this, Manifest.permission.WRITE_CONTACTS)) {
            new Thread() {
                public void run() {
                    ApplicationManager.getInstance().init(DMVoiceService.this);
                    ContactManager.getInstance().init(DMVoiceService.this);
                }
            }.start();

            try {
                getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setCallback(SpeakCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSpeak(String text, Boolean refresh, VoiceState state, String message) {
        if (refresh && (!Fusion.isEmpty(text))) {
            if(state == VoiceState.STREAM) {  //流传输中不要打断
                TTSService.getInstance().appendContent(text);
                if(!TTSService.getInstance().isLastStreaming()){
                    TTSService.getInstance().setLastStreaming(true);
                }
            }else if(!TTSService.getInstance().isLastStreaming() || !AiService.getInstance().isStreaming()) {
                VoiceService.getInstance().speak(text);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VoiceService.getInstance().init(this);
        WebScraperInstance.getInstance().init(this);
        NaverRecognizer.getInstance().init();
        TTSService.getInstance().init();
        setCallback(this);

        dataSubscription = RxBus.getInstance().observeType(VoiceRequest.class).observeOn(AndroidSchedulers.mainThread()).subscribe(voiceEventHandler);

        // Package receiver, contact loading and the telephony manager are set up after the
        // subscription; phoneStateListener is not registered here.
        VoiceService.getInstance().bindSpeakService();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        initContactsAndApps();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void release2() {
        // Unsubscribing before clearing the callback keeps voiceEventHandler from running with a
        // null callback.
        if(dataSubscription != null &&!dataSubscription.isUnsubscribed()){
            dataSubscription.unsubscribe();
        }
        setCallback(null);
        HttpMethods.getInstance().release();
        NaverRecognizer.getInstance().release();
        AiService.getInstance().cancel();
        TTSService.getInstance().clear();
    }

    @Override
    public void onDestroy() {
        release2();
        // Posted after release2 has unsubscribed, so this service's own handler does not receive
        // this DONE.
        VoiceRequestFactory.send(VoiceState.DONE, "");

        AudioPlayer.getInstance().release();

        getContentResolver().unregisterContentObserver(contactObserver);
        unregisterReceiver(packageReceiver);
        WebScraperInstance.getInstance().destroy();
        TTSService.getInstance().release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.elvator.dmvoice.startvoice".equals(intent.getAction())) {
                startVoiceInput();
            } else if ("com.elvator.dmvoice.incomingcall".equals(intent.getAction())) {
                if (isVoiceAvailable(this)) {
                    // Waits 2000 ms and asks only if the phone is still ringing; the question is
                    // appended to reportStr and the call-state listener is registered so answering
                    // or ending the call stops it.
                    handler.postDelayed(() -> {
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                            String reportStr = intent.getStringExtra("reportStr");
                            SemanticDispatcher.getInstance().requestHangup(reportStr + "，请选择挂断还是接听。");
                            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    }, 2000);
                }
            }else if ("com.elvator.dmvoice.voicenotepad".equals(intent.getAction())) {
                startVoiceNotepad();
            }
        }
        return START_STICKY;
    }

}
