/*
 * Sends payment type and amount messages to a device-shadow update topic over MQTT, and mirrors
 * each one to an HTTP report endpoint. bind() and publishMessage() both call initMQTT() first.
 * initMQTT() connects lazily with the deviceId and password from ConfigManager, and reuses the
 * existing client while the device has not changed. The single shared instance holds the client
 * and the current topic, so every caller shares one connection. publishMessage() starts the
 * background HTTP post in report() before it tries MQTT, so the report goes out even when the
 * broker cannot be reached.
 */
package com.elvator.phoneapp.mqtt;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;
import com.elvator.support.net.HttpRequest;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttHelper {

    /**
     * Created eagerly; getInstance() always returns this object, although the public constructor
     * does not stop other instances from being made.
     */
    private static MqttHelper instance = new MqttHelper();
    public static final String TAG = "MQTT";

    /**
     * initMQTT() rewrites this to embed the configured deviceId, and it also serves as the record
     * of which device the current client belongs to.
     */
    String publishTopic = "$baidu/iot/shadow/your-device-id/update";
    final String serverUri = "tcp://your-instance-id.mqtt.iot.gz.baidubce.com:1883";

    /**
     * Payment type codes. publishMessage() compares only against WXPAY when it picks the report
     * label, so any other value gets the second label.
     */
    public static final String WXPAY = "0";
    public static final String ALIPAY = "1";

    /**
     * Null until initMQTT() first builds it; isConnect() checks for that.
     */
    private MqttClient client;

    public static MqttHelper getInstance() {
        return instance;
    }

    public MqttHelper() {

    }

    /**
     * These callbacks only log. A lost connection is not retried here; the next bind() or
     * publishMessage() reconnects through initMQTT().
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Log.d("MqttTask", "connectionLost: " + cause.getMessage());
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            Log.d("MqttTask", "messageArrived: " + new String(message.getPayload()));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.d("MqttTask", "deliveryComplete ");
        }
    };

    /**
     * Returns true only when connect() succeeded or an existing connection was reused. The same
     * deviceId with a live client returns at once. The same deviceId with a dropped client
     * reconnects that client. A new deviceId builds a client with id "app_" + deviceId. connect()
     * blocks the caller for up to the 20-second timeout, and any MqttException is printed and
     * turned into false.
     */
    private boolean initMQTT() {
        String deviceId = ConfigManager.getInstance().getString("deviceId", "");
        String password = ConfigManager.getInstance().getString("password", "");

        try {
            // On the first call client is null, so sameDevice is false and a client is always
            // built.
            boolean sameDevice = client != null && publishTopic.equals("$baidu/iot/shadow/" + deviceId + "/update");
            if (sameDevice && client.isConnected()) {
                return true;
            }
            publishTopic = "$baidu/iot/shadow/" + deviceId + "/update";
            if (!sameDevice) {
                client = new MqttClient(serverUri, "app_" + deviceId, new MemoryPersistence());
            }

            MqttConnectOptions clientOptions = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions or queued messages between
            // connections.
            clientOptions.setCleanSession(true);
            clientOptions.setUserName("your-instance-id/" + deviceId);
            clientOptions.setPassword(password.toCharArray());
            clientOptions.setConnectionTimeout(20);
            clientOptions.setKeepAliveInterval(20);
            // The callback is registered before connect(), so events from this connection are
            // logged.
            client.setCallback(mqttCallback);
            client.connect(clientOptions);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the ConfigManager values on the calling thread, then posts on a new thread with
     * 10-second connect and read timeouts, so it returns at once. A non-OK response is dropped and
     * any exception is swallowed, so a failed report leaves no log.
     */
    private void report(String content) {
        final String mobile = ConfigManager.getInstance().getString("mobile", "");
        final String deviceId = ConfigManager.getInstance().getString("deviceId", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest post = HttpRequest.post("http://push.example/api/speaker/report.do");
                    post.connectTimeout(10000).readTimeout(10000);
                    post.form("model", android.os.Build.MODEL);
                    // The configured deviceId is sent under the form name "vendor".
                    post.form("vendor", deviceId);
                    post.form("mobile", mobile);
                    post.form("content", content);
                    if (post.ok()) {
                        String response = post.body();
                        Log.d("TAG", response);
                    }
                } catch (Exception ignored) {

                }
            }
        }).start();
    }

    /**
     * Publishes the default Msg, with play type "0" and amount "0". Nothing is sent when
     * initMQTT() fails, and a publish error is only printed.
     */
    public void bind() {
        if (initMQTT()) {
            Log.d(TAG, "publishMessage: bind [1]");
            Msg msg = new Msg();
            Log.d(TAG, "publishMessage: bind " + JSON.toJSONString(msg));
            try {
                client.publish(publishTopic, msg.obtain());
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports only the current state and never starts a connection.
     */
    public boolean isConnect() {
        return client != null && client.isConnected();
    }

    public void publishMessage(String type, String amount) {
        // Reported before connecting. For example, type "0" with amount "12.5" sends the first
        // label, two spaces and "12.5".
        report((WXPAY.equals(type) ? "微信" : "支付宝") + "  " + amount);
        if (initMQTT()) {
            try {
                Msg msg = new Msg(type, amount);
                Log.d(TAG, "publishMessage: send " + msg.getRequestId());
                Log.d(TAG, "publishMessage: send " + JSON.toJSONString(msg));
                client.publish(publishTopic, msg.obtain());
            } catch (MqttException e) {
                // A failed publish sends a second report that carries the exception message in
                // place of the amount. A failed connect sends no second report, because initMQTT()
                // handles its own exception.
                report((WXPAY.equals(type) ? "微信" : "支付宝") + "  " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

}
