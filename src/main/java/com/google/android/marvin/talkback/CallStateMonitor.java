/*
 * Listens for phone-state and SIM-state broadcasts and turns them into spoken feedback. While a
 * call rings it announces the caller, and after the call ends it reads out how long the last call
 * lasted. onReceive hands each intent to CallStateHandler, which calls back into
 * internalOnReceive. Selected SIM changes re-create one PhoneStateListener per slot after a 3000
 * ms delay. A ring with a named operator builds reportStr and starts a delayed, counted speech
 * loop whose state is shared through reportInComingCallTime, isReportInComingCalling and
 * hadReportInComingCall. Off-hook and idle stop that loop, and idle also queries the newest
 * call-log row.
 */
package com.google.android.marvin.talkback;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import c.l.a.b_2;

import com.elvator.common.CommonUtils;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.common2.DeviceUtil;
import com.elvator.dmvoice.DMVoiceService;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phonearea.GetLocationByNumber;
import com.googlecode.eyesfree.utils.LogUtils;

/**
 * 接电话工具类。接电话时播报来电人信息以及通话时长。
 */
public class CallStateMonitor extends BroadcastReceiver {
    private final MyAccessibilityService mService; // 持有外部服务引用
    private final TelephonyManager mTelephonyManager; // TelephonyManager对象，用于获取通话相关信息
    private PhoneStateListener phoneStateListener0; // 0号SIM卡，电话状态监听器
    private PhoneStateListener phoneStateListener1; // 1号SIM卡，电话状态监听器
    private final CallStateHandler mHandler = new CallStateHandler(this); // 创建Handler对象，用于在广播接收的方法中执行业务连续指令

    public CallStateMonitor(MyAccessibilityService service) {
        mService = service;
        mTelephonyManager = (TelephonyManager) mService
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Runs on mHandler. Old listeners are unregistered first so that no slot ever has two
        // listeners at once. On API levels below 22 nothing new is registered.
        callStateListenRunnable = () -> {
            // 停止监听0号SIM卡电话状态
            if (null != phoneStateListener0) {
                mTelephonyManager.listen(phoneStateListener0,
                        PhoneStateListener.LISTEN_NONE);
            }
            // 停止监听1号SIM卡电话状态
            if (null != phoneStateListener1) {
                mTelephonyManager.listen(phoneStateListener1,
                        PhoneStateListener.LISTEN_NONE);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    phoneStateListener0 = new SimCallStateListenerForSDK22(
                            mService, CallStateMonitor.this, 0);
                    phoneStateListener1 = new SimCallStateListenerForSDK22(
                            mService, CallStateMonitor.this, 1);

                    // 重新设置监听0号SIM卡电话状态
                    mTelephonyManager.listen(phoneStateListener0,
                            PhoneStateListener.LISTEN_CALL_STATE);
                    // 重新设置监听1号SIM卡电话状态
                    mTelephonyManager.listen(phoneStateListener1,
                            PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        GetLocationByNumber.init(mService); // 来电归属地初始化

        setPhoneStateListeners();
    }

    /**
     * 设置电话状态监听器，分别监听两个SIM卡
     */
    private void setPhoneStateListeners() {
        // Removing before posting debounces the work: several SIM broadcasts within 3000 ms lead
        // to one re-registration, 3000 ms after the last of them.
        mHandler.removeCallbacks(callStateListenRunnable);
        mHandler.postDelayed(callStateListenRunnable, 3000);
    }

    private final Runnable callStateListenRunnable;

    // 通话相关变更
    private final IntentFilter STATE_CHANGED_FILTER;

    {
        // This is an instance initializer, so the filter exists before the constructor body runs.
        // getFilter returns this same instance every time.
        STATE_CHANGED_FILTER = new IntentFilter();
        STATE_CHANGED_FILTER.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        STATE_CHANGED_FILTER.addAction("android.intent.action.SIM_STATE_CHANGED");
    }

    /**
     * 广播接收方法
     *
     * @param intent 意图
     */
    private void internalOnReceive(Intent intent) {
        // Broadcasts that arrive while the service is inactive are dropped, not queued.
        if (!MyAccessibilityService.isServiceActive()) {
            LogUtils.log(CallStateMonitor.class, Log.WARN, "Service not initialized during broadcast.");
            return;
        }
        // 如果广播意图的动作是SIM卡状态变更，则辅助服务中关闭和改开电话状态监听
        if (TextUtils.equals(intent.getAction(), "android.intent.action.SIM_STATE_CHANGED")) {
            String reason = intent.getStringExtra("ss");

            // Only the "IMSI" and "ABSENT" values of the "ss" extra trigger re-registration; other
            // SIM states are ignored.
            if (TextUtils.equals("IMSI", reason) || TextUtils.equals(INTENT_SIM_STATE_ABSENT, reason)) {
                // 设置电话状态监听
                setPhoneStateListeners();
            }
        } else {
            // 从意图中读取当前电话的状态
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {// 来电
                mService.stopFeedback(); // 打断反馈
                mService.requestSwallowEvents(false);

                // The ring is announced only when both the number and the subscription extras are
                // present; simNum defaults to slot 0.
                if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) &&
                        intent.hasExtra(TELEPHONY_EXTRA_SUBSCRIPTION)) {
                    // 来电号码
                    String callPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                    int simNum = intent.getIntExtra(TELEPHONY_EXTRA_SUBSCRIPTION, 0); // 0代表卡1，1代表卡2

                    String report = getNetworkOperateName(mService, simNum);

                    // An empty operator name, which getNetworkOperateName returns for a slot with
                    // no active SIM, suppresses the announcement entirely.
                    if (!TextUtils.isEmpty(report)) {
                        report += simNum == 0 ? mService.getString(R.string.as_soon_as_the_card) : mService.getString(R.string.card_from_card_two);

                        reportFromCallStateListener(report, callPhoneNumber);
                    }
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {//接通
                stopReportInComingCall();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {//挂断
                stopReportInComingCall();

                // This flag is cleared only on idle, not on off-hook, so the next incoming call
                // after hang-up is announced again.
                hadReportInComingCall = false;

                reportLastCallDuration(mService); // 播报通话时长
            }
        }
    }

    private final static String TELEPHONY_EXTRA_SUBSCRIPTION = "subscription";

    /**
     * 广播接收方法
     *
     * @param context 上下文
     * @param intent  意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mHandler.onReceive(intent);
    }

    public int getCurrentCallState() {
        return mTelephonyManager.getCallState();
    }

    public IntentFilter getFilter() {
        return STATE_CHANGED_FILTER;
    }

    @SuppressWarnings("unused")
    private static class CallStateHandler extends BroadcastHandler<CallStateMonitor> {

        public CallStateHandler(CallStateMonitor context) {
            super(context);
        }

        @Override
        public void handleOnReceive(Intent intent, CallStateMonitor context) {
            context.internalOnReceive(intent);
        }
    }

    private static final String INTENT_SIM_STATE_ABSENT = "ABSENT"; // 移除SIM卡向系统发出的广播SIM状态

    String getNetworkOperateName(Context context, int simNum) {
        // The operator's name for the SIM in that slot; "" when the slot holds none.
        android.telephony.SubscriptionInfo sim = android.telephony.SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(simNum);
        return sim == null ? "" : mTelephonyManager.createForSubscriptionId(sim.getSubscriptionId()).getSimOperatorName();
    }

    private String getNetworkNameFromImsi(String imsi) {
        return "";
    }

    // 播报当前电话呼入情况
    private void reportInComingCall() {
        // The count is consumed before speaking. Example with count 3: it drops to 2, the text is
        // spoken, and onFinished schedules the next round after 10 ms. When the callback reports
        // index 3, the decrement is undone and the next round waits 1000 ms instead.
        reportInComingCallTime--;

        SpeakServiceForApp.speakForScene(ScenceInVoiceType.InCall, reportStr + "[p600]", 3, new ISpeakCallback() {

            @Override
            public void onFinished(int status, int index) {
                int interval = 10;
                if (index == 3) {
                    interval = 1000;
                    reportInComingCallTime++;
                }

                mHandler.postDelayed(() -> {
                    // The loop ends, clearing isReportInComingCalling, as soon as the count
                    // reaches 0 or the phone stops ringing. stopReportInComingCall zeroes the
                    // count to end it from outside.
                    if (reportInComingCallTime > 0 && getCurrentCallState() == TelephonyManager.CALL_STATE_RINGING)
                        reportInComingCall();
                    else
                        isReportInComingCalling = false;

                }, interval);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }

        });

    }

    /**
     * Remaining announcement rounds; Integer.MAX_VALUE means repeat for as long as the phone
     * rings.
     */
    private int reportInComingCallTime;
    /**
     * True while the local repeat loop runs; stopReportInComingCall acts only when this is set.
     */
    private boolean isReportInComingCalling = false;
    /**
     * Latest announcement text. The delayed start and each loop round read it when they run, not
     * when they were scheduled.
     */
    private String reportStr;

    // 来电报读相关信息。
    // incomingNumber:来电号码
    // source:信息来源
    void reportFromCallStateListener(String source, String incomingNumber) {
        // Returns without announcing when the service is inactive or when
        // CommonUtils.isPackageInstalled reports the named package.
        if (!MyAccessibilityService.isServiceActive())
            return;

        if (CommonUtils.isPackageInstalled(mService, "com.elvator.phonepackage.kc")) {
            return;
        }

        if (null == incomingNumber)
            incomingNumber = mService.getString(R.string.unknown);

        StringBuilder sb = new StringBuilder();

        sb.append(source).append(getPhoneLocalAndContactName(mService, incomingNumber));

        // Rewritten on every call, even while an announcement is under way, so a running loop
        // picks up the newer text.
        reportStr = sb.toString();

        // Only the first call per ring sets the count and schedules the start;
        // hadReportInComingCall stays true until the idle state.
        if (!hadReportInComingCall) {
            hadReportInComingCall = true;

            // Setting values map to counts: 1 gives Integer.MAX_VALUE, 2 gives 1 and 3 gives 3.
            // Any other value, including the default -1 when the setting is absent, gives 0, which
            // disables the local loop but not the voice-service path.
            switch (Config.getInstance().GInt("IncomingPromptAuto", -1)) {// 播报次数
                case 1:
                    reportInComingCallTime = Integer.MAX_VALUE;
                    break;
                case 2:
                    reportInComingCallTime = 1;
                    break;
                case 3:
                    reportInComingCallTime = 3;
                    break;
                default:
                    reportInComingCallTime = 0;
            }

            SpeakServiceForApp.stopSpeaking();
            // After 3000 ms, if the phone is still ringing, the text goes either to the voice
            // service by intent, regardless of the count, or to local repeated speech when the
            // count is positive.
            mHandler.postDelayed(() -> {
                // A ring that is answered or ends within the 3000 ms delay is never announced.
                if (getCurrentCallState() != TelephonyManager.CALL_STATE_RINGING) {
                    return;
                }
                // When the voice service is available, the text goes to it by intent and the local
                // loop is skipped.
                if (DMVoiceService.isVoiceAvailable(mService)) {
                    Intent intent = new Intent("com.elvator.dmvoice.incomingcall");
                    intent.setPackage("com.elvator.phoneapp.kc");
                    intent.putExtra("reportStr", reportStr);
                    mService.startService(intent);
                } else {
                    if (reportInComingCallTime > 0) {
                        isReportInComingCalling = true;

                        reportInComingCall();
                    }
                }
            }, 3000);
        }
    }

    /**
     * A non-empty contact name wins. Otherwise the location string goes before the number, or the
     * number stands alone when no location is found. Example: with no contact, the number "123" is
     * shorter than 4 characters, so the result is "[n1]123".
     */
    private String getPhoneLocalAndContactName(Context context, String phoneNumber) {
        String contactName = CommonUtils.getContactName(context, phoneNumber);
        if (contactName.length() > 0) {
            return "[n1]" + contactName;
        } else {
            String numberLocal = getPhoneNumberDetailedInfo(phoneNumber);
            if (numberLocal != null)
                return "[n1]" + numberLocal + phoneNumber;
            else
                return "[n1]" + phoneNumber;
        }
    }

    private boolean hadReportInComingCall;

    // 播报上一通电话的通话时长信息
    public boolean reportLastCallDuration(Context context) {
        // Returns false, speaking nothing, under the same two conditions that silence the
        // incoming-call announcement.
        if (!MyAccessibilityService.isServiceActive() || CommonUtils.isPackageInstalled(mService, "com.elvator.phonepackage.kc")) {
            return false;
        }

        boolean callRecorded = false;

        Cursor recentCall = queryLastCallLog(context, LAST_CALL_PROJECTION);

        if (recentCall != null && recentCall.getCount() > 0) {
            recentCall.moveToFirst();

            int callType = recentCall.getInt(recentCall.getColumnIndex(CallLog.Calls.TYPE)); // 电话类型
            long duration = recentCall.getLong(recentCall.getColumnIndex(CallLog.Calls.DURATION)); // 电话的持续时间
            long callTime = recentCall.getLong(recentCall.getColumnIndex(CallLog.Calls.DATE)); // 电话发生的时间

            // Skips zero-length calls, call types other than outgoing and incoming, and any row
            // whose DATE equals the last one spoken. The DATE check keeps a repeated idle
            // broadcast from announcing the same call twice.
            if (duration == 0 || (callType != CallLog.Calls.OUTGOING_TYPE
                    && callType != CallLog.Calls.INCOMING_TYPE) || callTime == lastCallRecord) {
                callRecorded = false;
            } else {
                lastCallRecord = callTime;

                // Example: 3725 seconds gives hours 1, min 2 (3725 % 3600 = 125, and 125 / 60 = 2)
                // and seconds 5. Parts equal to 0 are left out, so 3600 yields only the hours
                // part.
                long hours = duration / 3600;
                long min = duration % 3600 / 60;
                long seconds = duration % 60;

                reportString = mService.getString(R.string.call_duration_n2);

                if (hours > 0) {
                    reportString += hours + mService.getString(com.elvator.support.R.string.hours);
                }
                if (min > 0) {
                    reportString += min + mService.getString(com.elvator.support.R.string.min);
                }
                if (seconds > 0) {
                    reportString += seconds + mService.getString(com.elvator.support.R.string.seconds);
                }

                callRecorded = true;

                String model = CommonUtils.getDeviceModel();

                // When DeviceUtil.isCallState is true or the model string equals one of the two
                // listed, speech waits 1000 ms on mHandler; otherwise it starts at once.
                if (DeviceUtil.isCallState(context) || "TCL_TCL P728M_TCL_P728M".equals(model)
                        || "Xiaomi_2014501_2014501".equals(model)) {
                    mHandler.postDelayed(() -> SpeakServiceForApp.speakForScene(ScenceInVoiceType.InCall, reportString,
                            3, null), 1000);
                } else {
                    SpeakServiceForApp.speakForScene(ScenceInVoiceType.InCall, reportString,
                            3, null);
                }

            }
        }

        // Closed on every path that obtained a cursor, including the branch that skips the call.
        if (recentCall != null) {
            recentCall.close();
        }

        return callRecorded;
    }

    /**
     * DATE of the last call whose duration was spoken; 0 before the first.
     */
    private long lastCallRecord = 0;

    /**
     * Returns true only when it actually stopped a running loop. Zeroing the count makes any
     * already posted round end instead of speaking.
     */
    public boolean stopReportInComingCall() {
        if (isReportInComingCalling) {
            reportInComingCallTime = 0;
            isReportInComingCalling = false;

            SpeakServiceForApp.stopSpeaking();

            return true;
        }

        return false;
    }

    /**
     * Kept as a field so the delayed lambda reads the text when it runs, 1000 ms after it was
     * built.
     */
    private String reportString;

    private static final String[] LAST_CALL_PROJECTION = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.NUMBER
    };

    /**
     * Returns null when b_2.a returns false for READ_CALL_LOG, and the caller treats null as no
     * call. Both branches ask for a single row in the default order, newest first. From API 23 the
     * limit goes in a "limit" query parameter; before that, " LIMIT 1" is appended to the sort
     * order.
     */
    private Cursor queryLastCallLog(Context context, String[] projection) {
        if (!b_2.a(context, Manifest.permission.READ_CALL_LOG)) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri qUri = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(
                    "limit", "1").build();
            return contentResolver.query(qUri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        } else {
            String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 1";
            return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, sortOrder);
        }
    }

    private String getPhoneNumberDetailedInfo(String strPhoneNum) {

        if (strPhoneNum == null) {
            return null;
        }

        // A null number, or one with fewer than 4 characters, returns null, and the caller then
        // speaks the bare number.
        if (strPhoneNum.length() < 4) { // 最短的电话号
            return null;
        }

        return GetLocationByNumber.getLocation(strPhoneNum);
    }

}
