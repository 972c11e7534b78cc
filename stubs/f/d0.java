/*
 * Stands in for OkHttp 3's OkHttpClient under the obfuscated name the code uses. It wraps an
 * okhttp3.OkHttpClient; its builder hands on to okhttp3.OkHttpClient.Builder.
 */
package f;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class d0 {

    final OkHttpClient mClient;

    private d0(OkHttpClient client) {
        mClient = client;
    }

    /** A call that will send the request. */
    public Call a(g0 request) {
        return new Call(mClient.newCall(request.mRequest));
    }

    /** One request, ready to be sent. */
    public static final class Call {

        private final okhttp3.Call mCall;

        Call(okhttp3.Call call) {
            mCall = call;
        }

        /** Sends the request and waits for the response. The caller must close it. */
        public i0 n() throws IOException {
            return new i0(mCall.execute());
        }
    }

    public static final class b_2 {

        private final OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();

        public b_2() {
        }

        /** How long to wait for a connection. */
        public b_2 a(long timeout, TimeUnit unit) {
            mBuilder.connectTimeout(timeout, unit);
            return this;
        }

        /** How long to wait for each read. */
        public b_2 b(long timeout, TimeUnit unit) {
            mBuilder.readTimeout(timeout, unit);
            return this;
        }

        /** How long to wait for each write. */
        public b_2 c(long timeout, TimeUnit unit) {
            mBuilder.writeTimeout(timeout, unit);
            return this;
        }

        public d0 a() {
            return new d0(mBuilder.build());
        }
    }
}
