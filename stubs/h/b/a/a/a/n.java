/*
 * Stands in for the MQTT client library's connect options under the obfuscated name the code
 * uses. They are Eclipse Paho MqttConnectOptions.
 */
package h.b.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class n extends MqttConnectOptions {

    public n() {
        super();
    }

    /** Whether the server forgets this client's session state on connect. */
    public void a(boolean cleanSession) {
        setCleanSession(cleanSession);
    }

    /** The user name sent on connect. */
    public void a(String userName) {
        setUserName(userName);
    }

    /** The password sent on connect. */
    public void a(char[] password) {
        setPassword(password);
    }

    /** How long to wait for the connection, in seconds. */
    public void a(int connectionTimeoutSeconds) {
        setConnectionTimeout(connectionTimeoutSeconds);
    }

    /** How often to ping the server while idle, in seconds. */
    public void b(int keepAliveSeconds) {
        setKeepAliveInterval(keepAliveSeconds);
    }
}
