/*
 * Stands in for the MQTT client library's message under the obfuscated name the code uses. It is
 * an Eclipse Paho MqttMessage.
 */
package h.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class q extends MqttMessage {

    public q() {
        super();
    }

    /** Sets the bytes the message carries. */
    public void a(byte[] payload) {
        setPayload(payload);
    }

    /** The bytes the message carries. */
    public byte[] b() {
        return getPayload();
    }
}
