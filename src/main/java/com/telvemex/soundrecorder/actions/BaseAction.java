/*
 * Base of the voice actions, and also the handler for the simple commands that have no subclass of
 * their own. perform switches on the action field. Most branches build a reply string and fall
 * through to one postDoneEvent at the end. Branches that reply with a colour, wait for a
 * broadcast, or hand off to another app return early. Subclasses override perform and reuse
 * getString and the post helpers. action must be set before perform, whose first log line
 * dereferences it.
 */
package com.telvemex.soundrecorder.actions;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.shortcut.ShortcutSender;
import com.elvator.dmvoice.skill.DeviceUtil2;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.lang.reflect.Method;
import java.util.List;

import lombok.Data;

@Data
public class BaseAction {
  /**
   * Command being performed. perform and subclasses such as AdjustVolumeAction branch on it.
   */
  protected Action action;
  /**
   * For the other action, perform uses this text as the reply.
   */
  protected String description;

  /**
   * Flashlight state comes from a ConfigManager flag, not from the camera hardware.
   */
  private static boolean isFlashLightEnable() {
    return ConfigManager.getInstance().getBoolean("com.elvator.phoneapp.flashlight.enable", false);
  }

  /**
   * getDataEnabled is looked up by reflection. Any failure, including a missing method, is logged
   * and treated as disabled.
   */
  private static boolean isDataNetworkEnabled(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      Method getDataEnabled = TelephonyManager.class.getMethod("getDataEnabled");
      return (Boolean) getDataEnabled.invoke(telephonyManager);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  protected String getString(int resId) {
    return VoiceService.getContext().getString(resId);
  }

  protected String getString(int resId, Object... args) {
    return VoiceService.getContext().getString(resId, args);
  }

  public void perform() {
    String str = null;
    Context context = VoiceService.getContext();
    Log.d("Util_", "进入perform:当前action:" + this.action.name() + "className:" + this.action.getActionClass());
    switch (action) {
      case quit:
        postDoneEvent(
            VoiceService.getContext()
                .getString(StringRes.canceled), "#00FFFF");
        return;

      case open_wifi:
      case close_wifi:
        // enable is true for the open variant. If the radio already matches, a coloured reply is
        // posted; otherwise a toggle goes through ShortcutSender and no reply is posted here.
        boolean enable = action == Action.open_wifi;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() == enable) {
          int resId = enable ? StringRes.wifi_already_on : StringRes.wifi_already_off;
          postDoneEvent(getString(resId), "#00cd91");
        } else {
          ShortcutSender.sendExtraString(context, "stFuntion", STFuntions.SWITCH_ONOFF_WLAN.name());
        }
        return;

      case open_data:
      case close_data:
        enable = action == Action.open_data;
        if (enable == isDataNetworkEnabled(context)) {
          // enable already equals the first reflective read, so this second read picks the
          // already-on or already-off message.
          int resId =
              isDataNetworkEnabled(context) ? StringRes.mobile_data_already_on : StringRes.mobile_data_already_off;
          postDoneEvent(TextUtil.wrapColor(getString(resId), "#00cd91"));
        } else {
          ShortcutSender.sendExtraInt(context, "ShortCutType", 31);
        }
        return;

      case open_bluetooth:
      case close_bluetooth:
        enable = action == Action.open_bluetooth;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth breaks out to the shared postDoneEvent with the no-adapter
        // message.
        if (bluetoothAdapter == null) {
          str = getString(StringRes.bluetooth_no_adapter);
          break;
        } else {
          if (bluetoothAdapter.isEnabled() == enable) {
            int resId = enable ? StringRes.bluetooth_already_on : StringRes.bluetooth_already_off;
            postDoneEvent(getString(resId), "#00cd91");
          } else {
            ShortcutSender.sendExtraString(context, "stFuntion", STFuntions.SWITCH_ONOFF_BLUETOOTH.name());
          }
        }
        return;

      case increase_volume:
      case decrease_volume:
        int delta = 1;
        if (action == Action.decrease_volume) {
          delta = -1;
        }
        AudioManager audioManager = (AudioManager) VoiceService.getContext().getSystemService(
            Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // On a 0-100 scale, step by tens
        int volume = Math.max(0, maxVolume >= 100 ? (streamVolume / 10 + delta) * 10 : streamVolume + delta);
        // Example on a 0 to 100 scale: a stream at 47 with increase gives (4+1)*10 = 50, reported
        // as 5, and decrease gives 30. If clamping leaves the value equal to the current one, the
        // max or min message is shown instead.
        volume = Math.min(maxVolume, volume);
        if (volume != streamVolume) {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
          str = getString(StringRes.media_volume_adjusted_to, maxVolume >= 100 ? volume / 10 : volume);
        } else {
          int resId = delta > 0 ? StringRes.media_volume_max : StringRes.media_volume_min;
          str = getString(resId);
        }

        break;

      case increase_ring_volume:
      case decrease_ring_volume:
        delta = 1;
        if (action == Action.decrease_ring_volume) {
          delta = -1;
        }
        audioManager = (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
        // ringVolume is the requested level and may lie outside the stream's range. Reading the
        // stream back after setting it lets the check below see whether the system applied exactly
        // that value.
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) + delta;
        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
        int currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // If the volume did not move, it was already at its limit
        if (currentRingVolume == ringVolume) {
          str = getString(StringRes.ring_volume_adjusted, currentRingVolume);
        } else {
          int resId = delta > 0 ? StringRes.ring_volume_max : StringRes.ring_volume_min;
          str = getString(resId);
        }
        break;

      case unread_call:
      case read_call:
        Intent intent = new Intent("com.elvator.dmvoice.callrecord");
        intent.setPackage("com.elvator.phonepackage.kc");
        // InvokeType is 3 for unread calls and 4 for read calls. The message branch below uses 2
        // and 3.
        intent.putExtra("InvokeType", action == Action.unread_call ? 3 : 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchHelper.launchWithIntent(context, intent);
        str = context.getString(StringRes.ok);
        break;

      case redial:
        // Only outgoing calls are fetched, newest _ID first.
        Cursor cursor =
            VoiceService.getContext()
                .getContentResolver()
                .query(
                    CallLog.Calls.CONTENT_URI,
                    new String[]{
                        CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                        CallLog.Calls.CACHED_NAME
                    },
                    CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE,
                    null, CallLog.Calls._ID + " desc");
        if (cursor != null && cursor.moveToFirst()) {
          do {
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            Long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            // The window is 0.5f*60*60*1000 = 1,800,000 ms, and gap is compared against it as a
            // float.
            Long gap = (System.currentTimeMillis()) - date;
            // Only redial an outgoing call made within the last half hour
            if (gap <= 0.5f * 60 * 60 * 1000) {
              // The cursor is closed before the launch attempts because every path inside this
              // branch returns.
              cursor.close();

              String[] listeningActions = new String[]{
                  "com.elvator.phonepackage.action.recallforvoice",
                  "com.elvator.phonepackage.forvoicecall"
              };
              // Tries each phone-app action in order and launches the first one that some activity
              // resolves. If none resolves, a market search opens on the last try and no reply is
              // posted.
              for (int i = 0; i < listeningActions.length; ++i) {
                intent = new Intent(listeningActions[i]);
                intent.setPackage("com.elvator.phonepackage.kc");
                intent.putExtra("PhoneNumber", number);
                intent.putExtra("slot", -1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> apps = context
                    .getPackageManager().queryIntentActivities(intent, 0);
                if (apps != null && !apps.isEmpty()) {
                  LaunchHelper.launchWithIntent(context, intent);
                  str = context.getString(StringRes.play_music_ok);
                  postDoneEvent(str, "#00FFFF");
                  return;
                } else if (i == (listeningActions.length - 1)) {
                  DeviceUtil2.searchAppInMarket(getString(StringRes.dm_communication));
                }
              }
              return;
            }
          } while (cursor.moveToNext());

          cursor.close();
        }
        // Reached when the query gave no cursor, no rows, or no outgoing call inside the window.
        str = context.getString(StringRes.un_redial_phone);
        break;

      case unread_message:
      case read_message:
        intent = new Intent("com.elvator.dmvoice.messagerecord");
        intent.setPackage("com.elvator.phonepackage.kc");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("InvokeType", action == Action.unread_message ? 2 : 3);
        LaunchHelper.launchWithIntent(VoiceService.getContext(), intent);
        str = context.getString(StringRes.ok);
        break;

      case view_phone_info:
        str = DeviceUtil2.getDeviceInfoText(context);
        break;

      case view_phone_battery:
        // The battery level is reported later as a PROMPT, and perform itself returns without a
        // reply. ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is called with the
        // last value as soon as it is registered. Example: level 45 with scale 50 reports 90.
        context.registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
              int level = intent.getIntExtra("level", 0);
              int scale = intent.getIntExtra("scale", 100);

              VoiceRequestFactory.send(
                  VoiceState.PROMPT, getString(StringRes.battery_level, level * 100 / scale));
            }
            try {
              // Removing itself after the first broadcast makes the receiver report only once.
              context.unregisterReceiver(this);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return;

      case view_phone_resolution:
        str = DeviceUtil2.getResolutionInfo(context);
        break;

      case view_phone_memory:
        str = DeviceUtil2.getMemoryInfoText(context);
        break;

      case view_phone_traffic:
        // An operator service number is needed to send the query SMS. Without one, the reply joins
        // the query text with a failure message.
        String serviceNumber = DeviceUtil2.getOperatorServiceNumber(context);
        String content = getString(StringRes.traffic_query);
        if (!Fusion.isEmpty(serviceNumber)) {
          // Read back the operator's reply SMS once it arrives
          BroadcastReceiver smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                  Object[] objs = (Object[]) extras.get("pdus");
                  // Each pdu is one segment of a possibly multipart SMS, and the bodies are joined
                  // in order into a single PROMPT.
                  SmsMessage[] messages = new SmsMessage[objs.length];
                  for (int i = 0; i < messages.length; i++) {
                    byte[] byte_content = (byte[]) objs[i];
                    messages[i] = SmsMessage.createFromPdu(byte_content);
                  }

                  StringBuffer text = new StringBuffer();

                  for (SmsMessage message : messages) {
                    text.append(message.getMessageBody());
                  }
                  VoiceRequestFactory.send(VoiceState.PROMPT, text.toString());
                }
              }
              // The receiver unregisters after the first SMS_RECEIVED broadcast, whether or not
              // that broadcast carried pdus.
              context.unregisterReceiver(this);
            }
          };
          // The receiver is registered before the request is sent, so a fast reply is not missed.
          context.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

          intent = new Intent("com.elvator.dmvoice.sendmessage");
          intent.setPackage("com.elvator.phonepackage.kc");
          intent.putExtra("smsContent", content);
          intent.putExtra("sendType", 0);
          intent.putExtra("phoneNumber", serviceNumber);
          // If the phone-app service could not be started, the receiver is removed so nothing
          // waits for a reply, and the market search opens instead.
          if (!VoiceService.getInstance().startServiceWithAuth(context, intent)) {
            context.unregisterReceiver(smsReceiver);
            DeviceUtil2.searchAppInMarket(getString(StringRes.dm_communication));
            return;
          } else {
            str = getString(StringRes.traffic_query_wait);
            postDoneEvent(str, "#1c98fd");
            return;
          }
        } else {
          str = content + getString(StringRes.traffic_query_failed);
        }

        break;

      case open_flashlight:
      case close_flashlight:
        enable = action == Action.open_flashlight;
        if (enable == isFlashLightEnable()) {
          // As with mobile data, the flag is read a second time to pick the already-on or
          // already-off message.
          int resId = isFlashLightEnable() ? StringRes.flashlight_already_on : StringRes.flashlight_already_off;
          str = TextUtil.wrapColor(getString(resId), "#00cd91");
        } else {
          // The toggle goes out as a ConfigManager command, and no reply is posted here.
          ConfigManager.getInstance().sendCommand(STFuntions.SWITCH_ONOFF_FLASHLIGHT.name(), null, null);
          return;
        }
        break;

      case pause_countdown:
      case continue_countdown:
      case end_countdown:
      case remaining_time:
        int commandType;
        // setType is 1 for pause, 2 for continue, 3 for end and 9 for remaining time. The service
        // is started, and no reply is posted here.
        if (action == Action.pause_countdown) {
          commandType = 1;
        } else if (action == Action.continue_countdown) {
          commandType = 2;
        } else if (action == Action.end_countdown) {
          commandType = 3;
        } else {
          commandType = 9;
        }
        intent = new Intent("com.elvator.dmvoice.countdown");
        intent.putExtra("setType", commandType);
        intent.setPackage("com.elvator.phoneapp.kc");
        VoiceService.getInstance().startServiceWithAuth(context, intent);
        return;

      case other:
        str = getDescription();
        break;

      // Actions with their own class reach this case, for example alarm_clock without a datetime,
      // and nothing is posted.
      default:
        return;
    }
    postDoneEvent(str);
  }


  /**
   * Compares the last screen recorded in ConfigManager against the KakaoTalk chat-room activity.
   * When nothing is recorded the stored value is null, so the result is false.
   */
  protected boolean isInChatRoom() {
    return TextUtils.equals("com.kakao.talk.activity.chatroom.ChatRoomHolderActivity",
        ConfigManager.getInstance().getString("com.elvator.phoneapp.lastscreen.screenname", null));
  }

  /**
   * Same check as isInChatRoom, but against the recorded package name.
   */
  protected boolean isInKakao() {
    return TextUtils.equals("com.kakao.talk",
        ConfigManager.getInstance().getString("com.elvator.phoneapp.lastscreen.packagename", null));
  }

  /**
   * Sends the text as the DONE state. The two-argument overload first wraps it in the given colour
   * with TextUtil.wrapColor.
   */
  protected void postDoneEvent(String text) {
    VoiceRequestFactory.send(VoiceState.DONE, text);
  }

  protected void postDoneEvent(String text, String color) {
    VoiceRequestFactory.send(VoiceState.DONE, TextUtil.wrapColor(text, color));
  }

  /**
   * Like postDoneEvent, but the caller chooses the state, for example PROMPT to report without
   * finishing.
   */
  protected void postRxEvent(VoiceState voiceState, String text) {
    VoiceRequestFactory.send(voiceState, text);
  }

  protected void postRxEvent(VoiceState voiceState, String text, String color) {
    VoiceRequestFactory.send(voiceState, TextUtil.wrapColor(text, color));
  }

}
