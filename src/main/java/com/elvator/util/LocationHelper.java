/*
 * Requests a location through LocationClient and turns the result into a message that is shown and
 * copied. start hands the built-in listener to startLocation, which replaces any earlier client,
 * sets its options and starts it. The listener's callback builds the text with
 * buildLocationMessage, sends it as an orange PROMPT only when the phone has no call, and then
 * calls b() on the client. lastAddress lives on in the singleton across results, so a repeated
 * leading part of the address can be left out.
 */
package com.elvator.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.location.c_2;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;

import java.util.Iterator;
import java.util.List;

public class LocationHelper {
    private LocationClient locationClient = null;
    private String lastAddress = null;
    private final Context context;
    private final TelephonyManager telephonyManager;
    private static LocationHelper instance;

    private LocationHelper(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
        LocationClient.b(true);
    }

    public static LocationHelper getInstance(Context context) {
        // Only the first caller's context is kept; later calls ignore their argument and return
        // the same instance.
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    private String buildLocationMessage(BDLocation location) {
        StringBuffer buffer = new StringBuffer(256);
        // Only the four listed values add a fixed message here; any other value besides 61 and 161
        // leaves the buffer empty, so the method can return "".
        if (location.i() != 61 && location.i() != 161) {
            if (location.i() == 66) {
                buffer.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.i() == 167) {
                buffer.append("服务端网络定位失败");
            } else if (location.i() == 63) {
                buffer.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.i() == 62) {
                buffer.append("无法获取定位信息，请打开允许访问我的位置信息");
            }
        }

        String address = location.a();
        // The address part, the POI list and the clipboard step run only for values 61 and 161
        // with a non-null a().
        if(address != null && (location.i() == 61 || location.i() == 161)) {
            // A new address that begins with the remembered prefix loses that prefix: with
            // lastAddress "甲乙" and address "甲乙丙", only "丙" is added.
            if(lastAddress != null && address.startsWith(lastAddress)) {
                address = address.substring(lastAddress.length());
            } else {
                // Otherwise the prefix is rebuilt from e(), p() and c() of this result, and the
                // full address is used this time.
                lastAddress = location.e() + location.p() + location.c();
            }

            buffer.append("您的位置：");
            buffer.append(address);
            buffer.append("。");
            List<Poi> poiList = location.n();
            if(poiList != null && !poiList.isEmpty()) {
                buffer.append("附近：");
                // Every POI name is followed by "，", the last one included.
                Iterator iterator = poiList.iterator();
                while(iterator.hasNext()) {
                    Poi poi = (Poi)iterator.next();
                    buffer.append(poi.c());
                    buffer.append("，");
                }
            }
            String speechMsg = buffer.toString();
            // speak only copies the text to the clipboard when auto-copy is on; the same text is
            // also returned.
            NumberParser.speak(speechMsg);
        }

        return buffer.toString();
    }

    private final c_2 locationListener = new c_2() {
        @Override
        public void a(BDLocation location) {
            String msg = buildLocationMessage(location);
            // The message is still built and possibly copied during a call; only the PROMPT send
            // is skipped.
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) { //没有通话时
                VoiceRequestFactory.send(VoiceState.PROMPT, TextUtil.wrapColor(msg, "#ff8a00"));
            }
            locationClient.b();
        }
    };

    public void start() {
        startLocation(locationListener);
    }

    public void startLocation(c_2 listener) {
        // An existing client first gets b() and then b() with the new listener, and only then is
        // the field replaced by a new client.
        if (locationClient != null) {
            locationClient.b();
            locationClient.b(listener);
        }

        try {
            locationClient = new LocationClient(context);
            locationClient.a(listener);
            LocationClientOption option = new LocationClientOption();
            option.d(true);
            option.a("bd09ll");
            option.a(true);
            option.b(true);
            locationClient.a(option);
            locationClient.a();
        } catch (Exception e) {
            // A failure is only printed, so locationClient may hold a client that was created but
            // never started.
            e.printStackTrace();
        }
    }
}
