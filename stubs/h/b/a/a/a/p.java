/*
 * Stands in for the MQTT client library's exception under the obfuscated name the code uses. The
 * work is done by Eclipse Paho MQTT (org.eclipse.paho.client.mqttv3); this carries Paho's reason
 * code and cause.
 */
package h.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttException;

public class p extends MqttException {

    p(MqttException cause) {
        super(cause.getReasonCode(), cause.getCause());
    }
}
