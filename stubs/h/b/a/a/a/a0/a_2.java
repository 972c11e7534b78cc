/*
 * Stands in for the MQTT client library's in-memory persistence under the obfuscated name the
 * code uses. It is Eclipse Paho's MemoryPersistence.
 */
package h.b.a.a.a.a0;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class a_2 extends MemoryPersistence {

    public a_2() {
        super();
    }
}
