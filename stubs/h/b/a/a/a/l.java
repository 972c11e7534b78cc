/*
 * Stands in for the MQTT client library's blocking client under the obfuscated name the code
 * uses. It hands every call on to an Eclipse Paho MqttClient.
 */
package h.b.a.a.a;

import h.b.a.a.a.a0.a_2;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class l {

    private final MqttClient mClient;

    public l(String serverUri, String clientId, a_2 persistence) throws p {
        try {
            mClient = new MqttClient(serverUri, clientId, persistence);
        } catch (MqttException e) {
            throw new p(e);
        }
    }

    /** Sets who hears about lost connections, arriving messages and deliveries. */
    public void a(final j callback) {
        if (callback == null) {
            mClient.setCallback(null);
            return;
        }
        mClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                final q received = new q();
                received.a(message.getPayload());
                received.setQos(message.getQos());
                received.setRetained(message.isRetained());
                callback.messageArrived(topic, received);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new d_2(token));
            }
        });
    }

    /** Connects to the server with the options, waiting until it is done. */
    public void a(n options) throws p {
        try {
            mClient.connect(options);
        } catch (MqttException e) {
            throw new p(e);
        }
    }

    /** Publishes the message to the topic, waiting until it is handed over. */
    public void a(String topic, q message) throws p {
        try {
            mClient.publish(topic, message);
        } catch (MqttException e) {
            throw new p(e);
        }
    }

    /** Whether the client is connected to the server. */
    public boolean b() {
        return mClient.isConnected();
    }
}
