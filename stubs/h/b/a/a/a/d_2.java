/*
 * Stands in for the MQTT client library's delivery token under the obfuscated name the code uses.
 * It wraps the Eclipse Paho token of a published message.
 */
package h.b.a.a.a;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class d_2 {

    private final IMqttDeliveryToken mToken;

    d_2(IMqttDeliveryToken token) {
        mToken = token;
    }
}
