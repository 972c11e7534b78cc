/*
 * Part of the OkHttp 3 stand-ins under obfuscated names: lets the server-sent events stand-in in
 * f.o0 reach the OkHttp objects that f.d0 and f.g0 wrap. The code itself never calls it.
 */
package f;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class Internal {

    private Internal() {
    }

    public static OkHttpClient client(d0 client) {
        return client.mClient;
    }

    public static Request request(g0 request) {
        return request.mRequest;
    }
}
