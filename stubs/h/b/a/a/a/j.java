/*
 * Stands in for the MQTT client library's callback under the obfuscated name the code uses. The
 * client (l) feeds it from Eclipse Paho's MqttCallback.
 */
package h.b.a.a.a;

public interface j {

    /** The connection to the server was lost. */
    void connectionLost(Throwable cause);

    /** A message arrived on a subscribed topic. */
    void messageArrived(String topic, q message) throws Exception;

    /** A published message has been delivered. */
    void deliveryComplete(d_2 token);
}
