/*
 * Handles a parsed operation code in one of two ways. The four mailbox operations open a
 * message-record screen in another package, each with its own invoke type. The three query
 * operations send an SMS whose text is a query label to the operator service number from
 * DeviceUtil2, through a service started with VoiceService authorization. A one-shot receiver
 * registered for that path turns the next incoming SMS into a PROMPT voice request. Exceptions
 * from any branch end in DeviceUtil2.searchAppInMarket and a null result.
 */
package com.elvator.dmvoice.skill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.support.Fusion;

/**
 * 查询相关的意图
 *
 */
public class MessageRecordSkill extends BaseIntent {

    /**
     * describe passes invoke type 2 to 5, one per mailbox operation. The NEW_TASK flag is needed
     * because the context comes from VoiceService rather than from an activity.
     */
    private void openMessageRecord(int invokeType) {
        Intent intent = new Intent("com.elvator.dmvoice.messagerecord");
        intent.setPackage("com.elvator.phonepackage");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("InvokeType", invokeType);
        final Context context = VoiceService.getContext();
        LaunchHelper.launchWithIntent(context, intent);
    }

    /**
     * Gives the label that becomes both the SMS body and the prefix of the no-SIM failure text,
     * for example "CHECKFLOW" gives 流量查询. describe only calls it after commandKind has returned 1,
     * so the null case is not reached there.
     */
    private String labelFor(String op) {
        if (op.equals("CHECKCALLS")) return "话费查询";
        if (op.equals("CHECKFLOW")) return "流量查询";
        if (op.equals("CHECKPACKAGE")) return "套餐查询";
        return null;
    }

    /** -1=未知 1=运营商短信查询 2=短信记录 */
    private int commandKind(String op) {
        // describe tests the mailbox names directly before this, so only kind 1 is consulted;
        // kinds 2 and -1 both fall through to a null result.
        if (op.equals("CHECKCALLS") || op.equals("CHECKFLOW") || op.equals("CHECKPACKAGE")) return 1;
        if (op.equals("INBOX") || op.equals("SENDBOX") || op.equals("ALLBOX") || op.equals("UNREADBOX")) return 2;
        return -1;
    }

    /**
     * Registered only in the query branch of describe, just before the SMS request is sent, so
     * that the operator's reply is captured.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A long SMS arrives as several PDUs. Each PDU is decoded and the bodies are
                    // appended in order, so the prompt speaks the whole message.
                    Object[] pdus = (Object[]) bundle.get("pdus"); // 短信的原始PDU数据
                    SmsMessage[] msg = new SmsMessage[pdus.length];
                    for (int i = 0; i < msg.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    StringBuffer content = new StringBuffer();
                    for (SmsMessage smsMessage : msg) { // 获取信息内容
                        content.append(smsMessage.getMessageBody());
                    }

                    VoiceRequestFactory.send(VoiceState.PROMPT, content.toString());
                }
            }

            // Unregisters itself after any broadcast, including one without extras, and clears the
            // field. Only the first delivery is handled.
            if (smsReceiver != null) {
                context.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }
    };

    @Override
    public String describe(Context context) {
        // A null operation returns null with no launch and no fallback.
        if (operation == null) {
            return null;
        }
        try {
            // 打开短信记录
            if (operation.equals("INBOX")) {
                try {
                    // On success this returns an empty colored string. If the launch throws,
                    // control falls through to the final return null after the fallback.
                    openMessageRecord(4);
                    return colorText("", "#1c98fd");
                } catch (Exception e) {
                    DeviceUtil2.searchAppInMarket("示例通话");
                }
            } else if (operation.equals("SENDBOX")) {
                try {
                    openMessageRecord(5);
                    return colorText("", "#1c98fd");
                } catch (Exception e) {
                    DeviceUtil2.searchAppInMarket("示例通话");
                }
            } else if (operation.equals("ALLBOX")) {
                try {
                    openMessageRecord(3);
                    return colorText("", "#1c98fd");
                } catch (Exception e) {
                    DeviceUtil2.searchAppInMarket("示例通话");
                }
            } else if (operation.equals("UNREADBOX")) {
                try {
                    openMessageRecord(2);
                    return colorText("", "#1c98fd");
                } catch (Exception e) {
                    DeviceUtil2.searchAppInMarket("示例通话");
                }
            } else if (commandKind(operation) == 1) {
                try {
                    // An empty service number leads to the failure text below instead of a send,
                    // for example "话费查询失败！请检查是否插入手机卡！".
                    String code = DeviceUtil2.getOperatorServiceNumber(context);
                    String label = labelFor(operation);
                    if (!Fusion.isEmpty(code)) {
                        // The receiver is registered before the send request so that a fast reply
                        // is not missed.
                        context.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                        Intent intent = new Intent("com.elvator.dmvoice.sendmessage");
                        intent.setPackage("com.elvator.phonepackage");
                        intent.putExtra("smsContent", label);
                        intent.putExtra("sendType", 0);
                        intent.putExtra("phoneNumber", code);
                        // When the service starts, this returns "请稍后" and the reply is spoken
                        // later by the receiver. When it does not start, the receiver is
                        // unregistered and the fallback runs.
                        if (VoiceService.getInstance().startServiceWithAuth(context, intent)) {
                            return colorText("请稍后", "#1c98fd");
                        } else {
                            if (smsReceiver != null) context.unregisterReceiver(smsReceiver);
                            DeviceUtil2.searchAppInMarket("示例通话");
                            return null;
                        }
                    } else {
                        return label + "失败！请检查是否插入手机卡！";
                    }
                } catch (Exception e) {
                    DeviceUtil2.searchAppInMarket("示例通话");
                }
            }
        } catch (Exception e) {
            // Catches exceptions thrown outside the inner try blocks, such as from the operation
            // comparisons themselves.
            DeviceUtil2.searchAppInMarket("示例通话");
        }
        return null;
    }

}
