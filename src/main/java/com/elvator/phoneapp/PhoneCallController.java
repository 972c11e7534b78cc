/*
 * Tracks the phone call state and supplies hang-up and answer helpers for the accessibility
 * service. start creates an instance that hears of state changes both from a PhoneStateListener
 * and from a receiver for outgoing-call and phone-state broadcasts. Both paths feed
 * handleCallState, which stores the state in a static field and stops speech on ringing or raises
 * the call volume when off-hook. They also feed broadcastCallState, which rebroadcasts the state
 * under a private action on API 26 and later. endCall works through a chain of hang-up methods
 * until one succeeds, and handleCallKeyEvent uses the stored state and the audio mode to decide
 * whether a key hangs up, answers or presses the speaker button.
 */
package com.elvator.phoneapp;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import c.c.a.a.DualSimTelephony;
import c.c.a.a.a_2;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.speakmanager.FinalSpeakManager;
import com.googlecode.eyesfree.utils.d_2;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 电话呼叫状态管理
 */
public final class PhoneCallController {
    private final TelephonyManager telephonyManager;
    private final Context context;
    /**
     * Holds the last state from either source; it starts at 0, which equals CALL_STATE_IDLE, so
     * isCallActive is false until a non-idle state arrives, and it can be -1 after an unrecognised
     * broadcast.
     */
    private static int callState;
    /**
     * Set on every broadcastCallState call; handleCallKeyEvent uses it to ignore keys that arrive
     * right after a state change.
     */
    private static long lastCallStateTime;
    /**
     * Time of the last endCall attempt; it is used to drop repeated requests within 2 seconds.
     */
    private static long lastEndCallTime;

    private PhoneCallController(Context context) {
        super();
        this.context = context;
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        // Java runs the field initializers before this constructor body, so the listener and
        // receiver passed here are already built.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.context.registerReceiver(callStateReceiver, intentFilter);
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            handleCallState(state);
            broadcastCallState(state, incomingNumber);
        }

        // Updates the stored state only; unlike onCallStateChanged, it does not rebroadcast.
        public void onCallStateChangedExt(int state, String incomingNumber, int subscription) {
            handleCallState(state);
        }
    };

    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // an outgoing call counts as off-hook
            int state = CALL_STATE_OFFHOOK;
            // For a phone-state broadcast, the EXTRA_STATE string is mapped to the matching
            // TelephonyManager constant and rebroadcast; an outgoing call is not rebroadcast but
            // is still handled as off-hook.
            if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String stateString = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateString)) {

                    state = CALL_STATE_RINGING;
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateString)) {

                    state = CALL_STATE_OFFHOOK;
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateString)) {

                    state = CALL_STATE_IDLE;
                } else {

                    // An unknown or missing state becomes -1; broadcastCallState drops it, but
                    // handleCallState still stores it, so isCallActive then returns true.
                    state = -1;
                }

                broadcastCallState(state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            }
            handleCallState(state);
        }
    };

    /**
     * Calls the hidden ServiceManager.getService through reflection to fetch a system service
     * binder by name; returns null if the lookup throws.
     */
    private static IBinder getServiceBinder(String serviceName) {
        IBinder dmFontsService = null;
        try {
            Class<?> iServiceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = iServiceManagerClass.getMethod("getService", String.class);
            dmFontsService = (IBinder) getServiceMethod.invoke(null, serviceName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dmFontsService;

    }

    private void raiseCallVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Acts only in call mode with the speaker off; for example, a voice-call volume of 6
        // becomes 10 while 12 stays as it is, and flag 0 shows no volume UI.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL && !audioManager.isSpeakerphoneOn()) {
            int streamType = AudioManager.STREAM_VOICE_CALL;
            int currentVolume = audioManager.getStreamVolume(streamType);
            if (currentVolume < 10) {
                audioManager.setStreamVolume(streamType, 10, 0);
            }
        }
    }

    private void handleCallState(int state) {
        PhoneCallController.callState = state;
        switch (state) {
            // 来电状态
            case CALL_STATE_RINGING: {
                FinalSpeakManager speakManager = SpeakServiceForApp.speakManager;
                if (speakManager != null) {
                    // Ringing stops all speech with argument 3 when the speech manager exists.
                    speakManager.stopAll(3);
                }
                break;
            }
            case CALL_STATE_OFFHOOK: {
                //通话状态
                raiseCallVolume();
                break;
            }
        }
    }

    private void broadcastCallState(int state, String incomingNumber) {
        // The timestamp is updated even for states the switch below rejects.
        lastCallStateTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String stateString;
            switch (state) {
                case CALL_STATE_RINGING:
                    stateString = TelephonyManager.EXTRA_STATE_RINGING;
                    break;
                case CALL_STATE_OFFHOOK:
                    stateString = TelephonyManager.EXTRA_STATE_OFFHOOK;
                    break;
                case CALL_STATE_IDLE:
                    stateString = TelephonyManager.EXTRA_STATE_IDLE;
                    break;
                default:
                    return;
            }
            // The extras match the system phone-state broadcast: EXTRA_STATE is always set, and
            // EXTRA_INCOMING_NUMBER only when a number is known.
            Intent intent = new Intent("com.elvator.phonepackage.callstatechangeext");
            Bundle data = new Bundle();
            if (incomingNumber != null) {
                data.putString(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
            }
            data.putString(TelephonyManager.EXTRA_STATE, stateString);
            intent.putExtras(data);
            context.sendBroadcast(intent);
        }
    }

    public static void sendSpecialGesture(Context context, int specialGestureID) {
        final Intent intent = new Intent("com.elvator.action.special_gesture");
        intent.putExtra("GestureId", specialGestureID);
        context.sendBroadcast(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isInCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int mode;
        try {
            mode = am.getMode();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        return (CommonUtils.getDeviceName().equals("HUAWEI_HUAWEI G610-T00_G610-T00") && mode == 4) ||
                mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_IN_CALL || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    @SuppressLint("NewApi")
    public static boolean endCall(final MyAccessibilityService service) {
        long currentTime = System.currentTimeMillis();
        // A second request within 2000 ms of the last one, e.g. at 1500 ms, returns at once
        // without another attempt; abs also covers a clock set backwards.
        if (Math.abs(currentTime - lastEndCallTime) < 2000) {//防信号重复
            return true;
        }
        lastEndCallTime = currentTime;

        // 驱动挂断
        if (CommonUtils.supportsSystemOperation()) {
            Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
            intent.putExtra("so", "endCall");
            service.sendBroadcast(intent);
            return true;
        }

        boolean result = false;
        try {
            IBinder phoneServiceBinder = getServiceBinder(Context.TELEPHONY_SERVICE);
            a_2 telecomService = a_2.a_3.asInterface(phoneServiceBinder);
            result = telecomService.endCall();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!result) {
            final TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Next fallback: a reflective endCall on TelephonyManager itself.
                final Method method = telephony.getClass().getMethod("endCall");
                final Object object = method.invoke(telephony);
                result = (boolean) object;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!result) {
            try {
                IBinder phoneServiceBinder = getServiceBinder("phone_msim");
                c.c.a.a.msim.MSimTelephony telecomService = c.c.a.a.msim.MSimTelephony.Stub.asInterface(phoneServiceBinder);
                // The multi-SIM service is tried with slot indexes 0 to 9 until one call reports
                // success.
                for (int i = 0; i < 10; ++i) {
                    result = telecomService.endCall(i);
                    if (result) break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!result) {
            try {
                IBinder phoneServiceBinder = getServiceBinder("phone_msim");
                DualSimTelephony telecomService = DualSimTelephony.Stub.asInterface(phoneServiceBinder);
                for (int i = 0; i < 10; ++i) {
                    result = telecomService.endCall(i);
                    if (result) break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!result) {
            try {
                // Tries the same telephony interface on the service registered as phone2.
                IBinder phoneServiceBinder = getServiceBinder("phone2");
                a_2 telecomService = a_2.a_3.asInterface(phoneServiceBinder);
                telecomService.endCall();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!result) {
            // UI fallbacks come next: the accessibility service's own hang-up-or-reject, then a
            // click on a node labelled with the hang_up string.
            result = service.hangUpOrReject();
        }

        if (!result) {
            result = service.performActionOnFoundNode(AccessibilityNodeInfo.ACTION_CLICK, service.getString(R.string.hang_up), -1);
        }

        if (!result) {
            try {
                IBinder b = getServiceBinder(Context.TELEPHONY_SERVICE);

                // Reflection on the nested class by name reaches endCallForSubscriber, which is
                // tried with subscriber ids 0 through 10 inclusive.
                Class c2 = Class.forName("c.c.a.a.a$a");
                Method mServiceInterfaceMethod = c2.getMethod("asInterface", IBinder.class);
                Object mServiceInterface = mServiceInterfaceMethod.invoke(null, b);
                Method hangupMethod = c2.getMethod("endCallForSubscriber", int.class);
                for (int i = 0; i <= 10; ++i) {
                    result = (boolean) hangupMethod.invoke(mServiceInterface, i);
                    if (result) break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            // Last resort on API 21 and later, when the notification listener is connected: an
            // ENDCALL key down and up is sent to the first media session owned by the platform
            // telecom package.
            if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DMNotificationListenerService.isConnected()) { // simulate end call
                MediaSessionManager mediaSessionManager = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);
                List<MediaController> controllers = mediaSessionManager
                        .getActiveSessions(new ComponentName(service, DMNotificationListenerService.class));
                for (MediaController controller : controllers) {
                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENDCALL));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // type 3 hangs up, type 4 answers
    public static boolean handleCallKeyEvent(MyAccessibilityService service, int type) {
        if (isCallActive()) {
            long callStayTime = System.currentTimeMillis() - getLastCallStateTime();
            // Keys within 1000 ms of the last state change are swallowed; for example, a key
            // pressed 400 ms after ringing starts does nothing but still returns true.
            if (callStayTime < 1000) {
                return true;
            }
            sendSpecialGesture(service, type);
            // Before the call is connected, e.g. while ringing, hang-up goes through endCall and
            // answer goes to CallAnswerHelper.
            if (!isInCall(service)) {
                if (type == 3) {
                    endCall(service);
                } else if (type == 4) {
                    CallAnswerHelper.instance.answerCall(service);
                }
                return true;
            }
            // During a call, hang-up ends the call, and answer clicks the speaker button instead.
            if (type == 3) {
                endCall(service);
            }
            if (type == 4) {
                // True if the speaker node was clicked or the last package is one that
                // NotificationKeyHandler ignores.
                boolean result = service.performActionOnFoundNode(AccessibilityNodeInfo.ACTION_CLICK, service.getString(R.string.speaker), -1) ||
                        NotificationKeyHandler.getInstance().isIgnoredPackage(MyAccessibilityService.getLastPackageName());
                return result;
            } else {
                String clsName = MyAccessibilityService.getCurrentClassName();
                // For hang-up while an ignored package is in front, an AlertDialog consumes the
                // key only if it holds a node with the hang-up or reject text, and any other class
                // always consumes it.
                if (type == 3 &&
                        NotificationKeyHandler.getInstance().isIgnoredPackage(MyAccessibilityService.getLastPackageName())) {
                    if (clsName != null && clsName.endsWith("AlertDialog")) {
                        AccessibilityNodeInfoCompat nodes = c.g.a.a.b.a_2.a(MyAccessibilityService.instance);
                        AccessibilityNodeInfoCompat resNode = service.findNodeContaining(nodes,
                                new String[]{service.getString(R.string.hang_up), service.getString(R.string.reject)});
                        boolean result = resNode != null;
                        d_2.a(new AccessibilityNodeInfoCompat[]{nodes, resNode});
                        return result;
                    } else {
                        return true;
                    }
                }
            }

        }
        // Also reached by hang-up during a call outside an ignored package, so endCall runs but
        // the key is reported as unhandled.
        return false;
    }

    public static int getCallState() {
        return callState;
    }

    /**
     * Each call registers another listener and receiver with the given context.
     */
    public static void start(Context context) {
        new PhoneCallController(context);
    }

    public static long getLastCallStateTime() {
        return lastCallStateTime;
    }

    /**
     * Every state other than idle counts as active, including ringing and -1.
     */
    public static boolean isCallActive() {
        return callState != CALL_STATE_IDLE;
    }

}
