/*
 * Stands in for OkHttp 3's Response under the obfuscated name the code uses. It wraps an
 * okhttp3.Response.
 */
package f;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class i0 implements Closeable {

    private final Response mResponse;

    i0(Response response) {
        mResponse = response;
    }

    /** Whether the status code is in the 200s. */
    public boolean u() {
        return mResponse.isSuccessful();
    }

    /** The response body, or null when there is none. */
    public Body p() {
        final ResponseBody body = mResponse.body();
        return body == null ? null : new Body(body);
    }

    @Override
    public void close() {
        mResponse.close();
    }

    /** The body of a response, readable once. */
    public static final class Body {

        private final ResponseBody mBody;

        Body(ResponseBody body) {
            mBody = body;
        }

        /** The whole body as text, decoded as its content type says (UTF-8 by default). */
        public String v() throws IOException {
            return mBody.string();
        }
    }
}
