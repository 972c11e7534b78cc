/*
 * Eagerly creates one shared pool of five NaverTtsStream clients; getClient accepts indexes 0 to
 * 4, and because each client's synthesize locks only that client, different indexes can synthesize
 * at the same time.
 */
package app.tts;

public class NaverTtsPool {
    private static NaverTtsPool instance = new NaverTtsPool();
    private final NaverTtsStream[] clients = new NaverTtsStream[5];

    private NaverTtsPool() {
        for(int i = 0; i < clients.length; i++) {
            clients[i] = new NaverTtsStream();
        }
    }

    public static NaverTtsPool getInstance() {
        return instance;
    }

    public NaverTtsStream getClient(int index) {
        return clients[index];
    }
}
