/*
 * Stands in for OkHttp 3's Request under the obfuscated name the code uses. It wraps an
 * okhttp3.Request; its builder hands on to okhttp3.Request.Builder.
 */
package f;

import okhttp3.Request;

public final class g0 {

    final Request mRequest;

    private g0(Request request) {
        mRequest = request;
    }

    public static final class a_2 {

        private final Request.Builder mBuilder = new Request.Builder();

        public a_2() {
        }

        /** Sets the header, replacing any earlier value. */
        public a_2 a(String name, String value) {
            mBuilder.header(name, value);
            return this;
        }

        /** Makes the request a POST that sends the body. */
        public a_2 a(h0 body) {
            mBuilder.post(body.mBody);
            return this;
        }

        /** The address to send the request to. */
        public a_2 b(String url) {
            mBuilder.url(url);
            return this;
        }

        public g0 a() {
            return new g0(mBuilder.build());
        }
    }
}
